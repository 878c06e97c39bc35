// Stand-in for the Google IMA SDK's ImaSdkSettings (no registry serves the IMA SDK here): the
// placeholder ads need no settings.
package com.google.ads.interactivemedia.v3.api;

/**
 * Has none of the IMA SDK's setters.
 */
public class ImaSdkSettings {
}
