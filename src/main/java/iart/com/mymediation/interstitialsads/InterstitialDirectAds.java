/*
 * Gives one campaign object the same interstitial contract as the network wrappers, without any
 * SDK. requestOne only sets is_ready and reports loaded, and show builds the whole screen in code.
 * The dialog's dismiss listener is the only source of onAdClosed, whether the close button, back
 * or destroy() dismisses the dialog.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import iart.com.mymediation.R;

import org.json.JSONObject;

/**
 * A house campaign from the config: {"title", "image", "url"}. It needs no network to be ready, so
 * a request reports loaded at once. show() puts the image and title on a full-screen dialog; a tap
 * on either opens the campaign url, and the close button (or back) closes the ad.
 */
public class InterstitialDirectAds extends InterstitialBase {

    private static String TAG = "InterstitialDirectAds";
    private JSONObject campaign;
    private boolean is_ready = false;
    private Dialog dialog;

    public InterstitialDirectAds(Activity activity, JSONObject campaign, Listener listener) {
        // The campaign url is handed to the base class in the unit id position.
        super(activity, campaign.optString("url"), listener);
        this.campaign = campaign;
    }

    @Override
    public void requestOne() {
        is_ready = true;
        mListener.onAdLoaded();
    }

    @Override
    public boolean isReady() {
        return is_ready;
    }

    @Override
    public void show() {
        Activity activity = getActivity();
        // is_ready is false after one show, so a second show() reports a failure without building
        // a second dialog.
        if (!is_ready || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            mListener.onAdFailedToLoad();
            return;
        }
        // Each campaign instance is shown once.
        is_ready = false;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        // A height of 0 with weight 1 gives the image all the space that the title and button
        // leave free.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Glide.with(activity).load(campaign.optString("image")).into(image);

        TextView title = new TextView(activity);
        title.setText(campaign.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        Button close = new Button(activity);
        close.setText(R.string.mym_close);
        layout.addView(close);

        View.OnClickListener open_campaign = v -> {
            mListener.onAdClicked();
            try {
                // A missing handler is only logged; the dialog stays open, and the click has
                // already been reported.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.optString("url"))));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        };
        image.setOnClickListener(open_campaign);
        title.setOnClickListener(open_campaign);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        // This listener fires for every dismissal, including the one in destroy(), so onAdClosed
        // arrives however the dialog goes away.
        dialog.setOnDismissListener(d -> mListener.onAdClosed());
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // onAdShowed is reported right after the dialog is asked to show, while the image may
        // still be loading through Glide.
        mListener.onAdShowed();
    }

    @Override
    public void destroy() {
        // Dismissing the dialog here triggers the dismiss listener, so a destroy during display
        // still reports onAdClosed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.destroy();
    }
}
