// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the result
// code GoogleApiAvailability answers (Play services is not on these machines).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
