// Stand-in for Google Play services' com.google.android.gms.common.annotation.KeepForSdk: a marker
// annotation with no effect.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
