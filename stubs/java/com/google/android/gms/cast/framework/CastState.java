// Stand-in for Google Play services' com.google.android.gms.cast.framework.CastState: the
// connection states CastContext reports.
package com.google.android.gms.cast.framework;

/**
 * Lacks the SDK's NO_DEVICES_AVAILABLE (1).
 */
public final class CastState {

    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;
}
