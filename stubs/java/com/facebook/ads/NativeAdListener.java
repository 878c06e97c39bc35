// Stand-in for Meta Audience Network's NativeAdListener (no registry serves the Audience Network SDK).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
