// Stand-in for Google Play services' com.google.android.gms.cast.CastDevice: the one simulated
// receiver device of the cast stand-in.
package com.google.android.gms.cast;

public class CastDevice {

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
