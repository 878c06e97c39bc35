// Stand-in for the Google IMA SDK's AdPeriodInfo (no registry serves the IMA SDK here): only the type.
package com.google.ads.interactivemedia.v3.api;

public interface AdPeriodInfo {
}
