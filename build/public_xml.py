#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that src/main/res defines to the id
that the given R.java names for it, so that aapt keeps R.java's values, and declares the ids that
layouts only create with @+id (Debian's aapt wants a pinned id declared in values). R.java gives
type 0x01 to anim, while this aapt aborts unless attr comes first: anim and attr (which no code
reads) are left unpinned. Runs before every aapt run (build/aapt.sh)."""
import os, re, sys

base = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(base, 'src/main/res')
r_java = open(os.path.join(base, 'src/main/java/com/evdaria/chromecastapps/R.java')).read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)private \1\(\)', r_java, re.S):
    if block.group(1) in ('styleable', 'anim', 'attr'):
        continue
    for name, value in re.findall(r'public static int (\w+)=(-?\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(value)

tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'bool': 'bool',
        'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'style': 'style',
        'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}
defined = set()
value_ids = set()
dotted = {}  # (type, R name) -> name as res writes it, e.g. style Theme_CustomStyle_TV -> Theme.CustomStyle.TV
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for file in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, file)
        if kind == 'values':
            if file == 'public.xml':
                continue
            text = open(path).read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                if tag == 'item':
                    continue
                if tag in tags:
                    defined.add((tags[tag], name.replace('.', '_')))
                    dotted[(tags[tag], name.replace('.', '_'))] = name
            for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                defined.add((typ, name))
                if typ == 'id':
                    value_ids.add(name)
            for name in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
                defined.add((name[1], name[0]))
        else:
            defined.add((kind, file.split('.')[0]))
            if file.endswith('.xml'):
                for name in re.findall(r'@\+id/(\w+)', open(path).read()):
                    defined.add(('id', name))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for typ, name in sorted(defined):
    if typ == 'id' and name not in value_ids and (typ, name) in ids:
        lines.append('    <item type="id" name="%s"/>' % name)
for (typ, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
    if (typ, name) in defined:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (typ, dotted.get((typ, name), name), value & 0xffffffff))
lines.append('</resources>')
text = '\n'.join(lines) + '\n'
out = os.path.join(res, 'values/public.xml')
if not os.path.exists(out) or open(out).read() != text:
    open(out, 'w').write(text)
missing = sorted(k for k in defined if k not in ids and k[0] != 'id')
if '-v' in sys.argv:
    print('defined but not in R.java:', missing)
