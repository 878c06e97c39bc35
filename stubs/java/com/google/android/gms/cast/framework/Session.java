// Stand-in for Google Play services' com.google.android.gms.cast.framework.Session: the base of a
// session with a receiver device.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
