// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome of a
// call to the cast stand-in; codes of 0 and below are success.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
