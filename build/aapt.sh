#!/usr/bin/env bash
# Compiles the app's res with the res of every unpacked AAR in one Debian aapt run, and puts the
# AARs' classes into target/classes. Called by maven-antrun-plugin: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"; gen="$target/generated-sources/r"; classes="$target/classes"
mkdir -p "$gen" "$classes" "$aars"
python3 "$base/build/public_xml.py"
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "$aars/$name" ] || unzip -qo "$file" -d "$aars/$name"
done
sargs=(-S "$base/src/main/res"); packages=()
for aar in "$aars"/*/; do
  aar=${aar%/}
  if [ ! -e "$aar/.prepared" ]; then
    # Debian's aapt is older than these resources: <id name="x"/> is spelled as an item, lStar is dropped.
    if [ -d "$aar/res" ]; then
      find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' \
        -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar">/d' -e '/<item name="lStar">/d' {} +
      find "$aar/res" -name '*.xml' -exec sed -i -e 's# android:lStar="[^"]*"##g' {} +
    fi
    [ -f "$aar/classes.jar" ] && (cd "$classes" && unzip -qo "$aar/classes.jar")
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar"); done
    touch "$aar/.prepared"
  fi
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && sargs+=(-S "$aar/res")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${sargs[@]}" \
  --custom-package iart.com.mymediation --extra-packages "$extra" \
  -F "$target/app.ap_" -J "$gen"
