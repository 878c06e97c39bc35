/*
 * Shows one video's details on TV and launches playback for it. onCreate only reads the
 * AppArticleModel and link extras. onResume inflates the layout, loads the background and
 * thumbnail with Glide, fills in the title and description and focuses the play button, or
 * finishes when no article arrived. A click on the play button picks a player:
 * WatchUrlPlayerActivity when the article has a watch URL, otherwise the YouTube app, falling back
 * to YtPlaybackActivity when that launch throws.
 */
package com.evdaria.chromecastapps.atv;

import android.content.Intent;
import android.graphics.Point;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.youtube.player.YouTubeIntents;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.Util;
import com.evdaria.chromecastapps.WatchUrlPlayerActivity;

import java.lang.ref.WeakReference;

/*
 * Leanback details screen for a video.
 * It shows the video's background image, thumbnail, title and description plus a play button.
 */
public class VideoDetailsActivity extends LeanbackActivity implements View.OnClickListener {
    private static final int DETAIL_THUMB_HEIGHT = 425;
    private static final int DETAIL_THUMB_WIDTH = 300;
    private static final String TAG = "VideoDetailsFragment";

    public static final String SHARED_ELEMENT_NAME = "hero";

    public AppArticleModel article;
    private String link;
    private WeakReference<VideoDetailsActivity> weakReference;

    /**
     * Null when the intent, its extras or the "AppArticleModel" parcelable is absent; onResume
     * then finishes the activity.
     */
    private AppArticleModel getArticleFromIntent(Intent intent) {
        AppArticleModel article = null;

        if(intent != null) {
            if(intent.getExtras() != null) {
                Bundle b = intent.getExtras();
                if(b == null) return null;
                article = b.getParcelable("AppArticleModel");
            }
        }

        return article;
    }

    private String getLinkFromIntent(Intent intent) {
        String link = null;
        if(intent != null) {
            if(intent.getExtras() != null) {
                Bundle b = intent.getExtras();

                if(b == null) return null;
                link = b.getString("link");
            }
        }
        return link;
    }

    /**
     * A non-empty watch URL means the article's own thumbnail becomes the background. Otherwise
     * the YouTube id fills the "%video_id" placeholder of the youtube_image_path string, and with
     * no id nothing is loaded.
     */
    private void initializeBackground(AppArticleModel article) {
        String imgPath = "";

        if(article.getWatchUrl() != null  && !article.getWatchUrl().isEmpty()) {
            imgPath = article.getThumbnail().replace("http:", "https:");
        } else {
            String videoId = article.getYoutubeId();
            if(videoId == null || videoId.equals("")) return;
            imgPath = getString(R.string.youtube_image_path);
            imgPath = imgPath.replace("%video_id", videoId);
        }

        // Decoded at twice the screen size, e.g. 3840x2160 on a 1920x1080 display, then
        // center-cropped. On failure or after the 10 s timeout the default_background drawable
        // shows.
        RequestOptions requestOptions = new RequestOptions()
                .timeout(10000)
                .centerCrop()
                .override(screenSize()[0] * 2, screenSize()[1] * 2)
                .error(R.drawable.default_background);

        Glide.with(this)
                .asBitmap()
                .load(imgPath)
                .apply(requestOptions)
                .into((ImageView) findViewById(R.id.video_detail_background_image));

    }

    /**
     * Same http-to-https upgrade as the background, then the URL is passed through
     * UILApplication.getImgCdn before loading. Unlike the background, there is no error drawable.
     */
    private void loadThumbnail(AppArticleModel article){

        String imgThumb = article.getThumbnail().replace("http:", "https:");
        imgThumb = UILApplication.getImgCdn(VideoDetailsActivity.this, imgThumb, true);
        Glide.with(VideoDetailsActivity.this).asBitmap()
                .timeout(10000)
                .load(imgThumb)
                .into((ImageView) findViewById(R.id.videodetail_movie_thumb));

    }

    /**
     * Returns {width, height} in pixels of the default display as Display.getSize reports them;
     * initializeBackground calls it twice per load.
     */
    private int[] screenSize(){

        // Determine Screen Size
        Display display = getWindowManager().getDefaultDisplay();

        Point sizeWindow = new Point();
        display.getSize(sizeWindow);

        int[] size = {sizeWindow.x, sizeWindow.y};
        return size;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed Called");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the play button is handled; clicks on other views do nothing.
        if(view.getId() == R.id.video_detail_playmovie) {
            UILApplication.userAction("AndroidTV_playmovie", "");
            String watchUrl = article.getWatchUrl();
            // A null or empty watch URL falls through to YouTube playback.
            if (watchUrl != null && !watchUrl.isEmpty()) {
                // Starta WatchUrlPlayerActivity
                Intent intent = new Intent(this, WatchUrlPlayerActivity.class);
                intent.putExtra("watch_url", watchUrl);
                intent.putExtra("title", article.getTitle());
                startActivity(intent);
            } else {
                // Originální YouTube logika
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this, article.getYoutubeId(), true, true);
                // startActivity throws, for example ActivityNotFoundException, when no app handles
                // the YouTube intent; that is what switches to the embedded player.
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                    try {
                        Log.d("VideoDetailsActivity", "YouTube app not available, using embedded player");
                        Log.d("VideoDetailsActivity", "Article link: " + article.getLink());
                        Log.d("VideoDetailsActivity", "Article youtubeId: " + article.getYoutubeId());
                        UILApplication.startSecond = 0f;
                        intent = new Intent(this, YtPlaybackActivity.class);
                        intent.putExtra("link", article.getLink());
                        intent.putExtra("youtube_id", article.getYoutubeId());
                        startActivity(intent);
                    } catch (Throwable t) {
                        Log.e("VideoDetailsActivity", "Exception starting embedded player: " + t.getMessage(), t);
                        // If even the embedded player cannot start, the details screen closes.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        weakReference = new WeakReference<VideoDetailsActivity>(VideoDetailsActivity.this);

        // Only the extras are read here. The layout is set in onResume, so every resume rebuilds
        // it from the current article.
        link = getLinkFromIntent(getIntent());
        article = getArticleFromIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Finishes this instance and starts a new one with the incoming intent, so the new extras
        // go through onCreate instead of overwriting fields here.
        super.onNewIntent(intent);
        // Restart the activity with the new intent
        VideoDetailsActivity.this.finish();
        VideoDetailsActivity.this.startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when the extras lacked an article, e.g. when VideoAdActivity forwarded missing
        // data.
        if(article == null) {
            VideoDetailsActivity.this.finish();
            return;
        }
        // setContentView runs on each resume, so views and listeners are bound again every time
        // the screen returns.
        setContentView(R.layout.atv_videodetail);
        initializeBackground(article);
        loadThumbnail(article);

        ((TextView)findViewById(R.id.vide_deatail_movie_title)).setText(article.getTitle());
        TextView infoTextView = findViewById(R.id.video_deail_info);
        infoTextView.setTypeface(ResourcesCompat.getFont(this, R.font.family_light));
        // The content goes through Util.extractText and is then parsed as HTML into styled text.
        infoTextView.setText(Html.fromHtml(Util.extractText(article.getContent())));
        findViewById(R.id.video_detail_playmovie).setOnClickListener(this);
        // Focus goes to the play button so the remote's select key starts playback directly.
        findViewById(R.id.video_detail_playmovie).requestFocus();

    }

}
