// Stand-in for the Google Mobile Ads SDK's BaseAdView (Google Play services is not on these machines).
// A load is filled on the main looper with one plain placeholder banner that names its ad unit;
// destroy() drops a pending fill, the listener and the placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private static final String TAG = "BaseAdView";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always fills and never calls onAdFailedToLoad; an unset ad unit or size is allowed here,
     * whereas the Mobile Ads SDK throws IllegalStateException for it.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize + " " + adRequest);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                showPlaceholder();
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    private void showPlaceholder() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Placeholder ad: " + adUnitId);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
        int height = adSize == null ? LayoutParams.WRAP_CONTENT : (int) (adSize.getHeight() * density);
        addView(placeholder, new LayoutParams(width, height, Gravity.CENTER));
    }
}
