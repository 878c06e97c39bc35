// Stand-in for Google Play services' com.google.android.gms.cast.Cast: holds the callback that
// hears the messages the simulated receiver sends on a custom channel.
package com.google.android.gms.cast;

public final class Cast {

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
