/*
 * Reads the post from the intent and shows its title and thumbnail with two choices. The phone
 * choice starts FullScreenPlayerActionBarActivity with the video id, icon and title. The
 * Chromecast choice hands the same three values to ChromecastManager and opens its big player.
 * Either choice closes this screen. A native ad is shown when ads are enabled and is released in
 * onDestroy.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.nativeads.NativeAdBuilder;

/**
 * Asks where the video post given in "article_data" plays: the phone's own player or the
 * Chromecast. The Chromecast choice is hidden while casting is unavailable.
 */
public class PlayerSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PlayerSelectionActivity";

    private AppArticleModel article;
    private NativeAdBuilder mNativeAdBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates the ChromecastManager when a receiver app id is configured.
        ((UILApplication) getApplication()).onCreateforMobileActivities();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_selection);

        // The caller must put an AppArticleModel under "article_data"; the title, thumbnail and
        // both choices read it.
        article = getIntent().getParcelableExtra("article_data");

        Toolbar toolbar = findViewById(R.id.player_selection_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.player_selection_title)).setText(article.getTitle());
        Glide.with(this).load(article.getThumbnail()).into((ImageView) findViewById(R.id.player_selection_thumbnail));

        findViewById(R.id.option1).setOnClickListener(this);
        findViewById(R.id.option2).setOnClickListener(this);
        // The flag is read only once, at creation, so the Chromecast choice stays hidden even if
        // casting becomes available while this screen is open.
        if (!ChromecastManager.chromecast_available) {
            findViewById(R.id.option2).setVisibility(View.GONE);
        }

        loadNativeAd();
    }

    private void loadNativeAd() {
        // Same unit as the download dialog, the app posts' counterpart of this screen. A failure
        // leaves the screen without an ad.
        if (((UILApplication) getApplication()).areAdsEnabled()) {
            try {
                // The placement name and the number are passed as given.
                mNativeAdBuilder = MyMNative.getInstance(getApplication(), "dowload_dialog", 2).getAd();
                View adView = mNativeAdBuilder.getAdView();
                // A View can have only one parent. A cached ad view still attached elsewhere would
                // make addView throw, so it is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ((ViewGroup) findViewById(R.id.player_selection_ad_placement)).addView(adView);
                // The container is made visible only after the ad view is in place, so a failure
                // above leaves it hidden.
                findViewById(R.id.player_selection_ad_container).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only option1 and option2 use this listener, so any other id means the Chromecast choice.
        if (view.getId() == R.id.option1) {
            UILApplication.userAction("player_selection", "phone");
            Intent intent = new Intent(this, FullScreenPlayerActionBarActivity.class);
            intent.putExtra("yt_id", article.getYoutubeId());
            intent.putExtra("post_icon_url", article.getThumbnail());
            intent.putExtra("post_title", article.getTitle());
            startActivity(intent);
        } else {
            UILApplication.userAction("player_selection", "chromecast");
            ChromecastManager.setChromecastPlayerData(article.getYoutubeId(), article.getThumbnail(), article.getTitle());
            ChromecastManager.startBigPlayer(this);
        }
        // Closing after either choice means Back from the player skips this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when ads are disabled or loading failed before the assignment.
        if (mNativeAdBuilder != null) {
            mNativeAdBuilder.destroy();
        }
    }
}
