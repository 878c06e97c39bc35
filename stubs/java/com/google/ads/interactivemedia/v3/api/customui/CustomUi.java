// Stand-in for the Google IMA SDK's CustomUi (no registry serves the IMA SDK here): only the type.
package com.google.ads.interactivemedia.v3.api.customui;

public interface CustomUi {
}
