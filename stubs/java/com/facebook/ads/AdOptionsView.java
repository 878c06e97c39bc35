// Stand-in for Meta Audience Network's AdOptionsView (no registry serves the Audience Network SDK):
// the ad choices row of a native ad, here a plain LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, Ad nativeAd, NativeAdLayout nativeAdLayout) {
        // Ignores the ad and layout arguments and stays an empty row.
        super(context);
    }
}
