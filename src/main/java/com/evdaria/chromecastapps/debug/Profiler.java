/*
 * Measures elapsed wall time with System.nanoTime and logs it under the "Profiler" log tag,
 * labelled with a name built from the constructor arguments. The constructor calls reset, which
 * sets both the start and the mark time. end reports seconds since the start, while each mark
 * reports seconds since the previous mark or reset and then moves the mark forward. So marks time
 * consecutive steps and end times the whole run.
 */
package com.evdaria.chromecastapps.debug;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class Profiler {
    @NonNull
    private static final String TAG = "Profiler";

    @Nullable
    private final String _fullTag;
    private long _startNano;
    private long _markNano;

    /**
     * @param tag        Common tag to use for the app profile
     */
    public Profiler(@NonNull String tag, @NonNull String... names) {
        // The label is the tag, a dot and the names joined with no separator, e.g. tag "App" with
        // names "load" and "Ui" gives "App.loadUi".
        _fullTag = tag.concat(".").concat(buildString(names));
        reset();
    }

    @NonNull
    private static String buildString(@NonNull String... strings) {
        String result;
        // A single name is used as is; with several they are concatenated in order.
        if (strings.length == 1) {
            result = strings[0];
        } else {
            StringBuilder sb = new StringBuilder();
            for (String s: strings) {
                sb.append(s);
            }
            result = sb.toString();
        }
        return result;
    }

    public double end() {
        double delta_s = 0;
        if (_fullTag != null) {
            long endNano = System.nanoTime();
            long deltaNano = endNano - _startNano;
            // Dividing nanoseconds by 1e9 gives seconds, e.g. 1,500,000,000 ns is logged as 1.500
            // with three decimals.
            delta_s = deltaNano / 1e9;
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
            Log.i(TAG, String.format(Locale.ENGLISH, "%s.end: %.3f", _fullTag, delta_s));
        }
        return delta_s;
    }

    public void mark(@NonNull String... names) {
        if (_fullTag != null) {
            long endNano = System.nanoTime();
            long deltaNano = endNano - _markNano;
            double delta_s = deltaNano / 1e9;
            String name = buildString(names);
            Log.i(TAG, String.format(Locale.ENGLISH, "%s.%s.mark: %.3f", _fullTag, name, delta_s));
            // The mark restarts here, after logging, so the next mark measures only the step that
            // follows.
            _markNano = System.nanoTime();
        }
    }

    public void reset() {
        _startNano = _markNano = System.nanoTime();
    }
}
