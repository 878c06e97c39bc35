package com.evdaria.chromecastapps.onboarding;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.billing.BillingActivity;

/**
 * Welcome screen shown at the beginning of the onboarding flow.
 * Users can click to proceed from screen 1 to screen 2, and the button on screen 2 opens BillingActivity.
 */
public class OnBoardingWelcomeActivity extends AppCompatActivity {

    /**
     * Screen number 1 or 2. A missing extra means 1, and any value other than 1 is handled as
     * screen 2.
     */
    private static final String EXTRA_SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_welcome);

        // Set black status bar
        getWindow().setStatusBarColor(android.graphics.Color.BLACK);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .setAppearanceLightStatusBars(false);

        // Get screen number (1 or 2)
        final int screen = getIntent().getIntExtra(EXTRA_SCREEN, 1);

        // Update headline, subheadline and button text based on screen number
        TextView headline = findViewById(R.id.welcome_headline);
        TextView subheadline = findViewById(R.id.welcome_subheadline);
        TextView buttonText = findViewById(R.id.welcome_button_text);

        if (screen == 1) {
            headline.setText(R.string.welcome_headline_1);
            subheadline.setText(R.string.welcome_subheadline_1);
            buttonText.setText(R.string.welcome_button_1);
        } else {
            // screen == 2
            headline.setText(R.string.welcome_headline_2);
            subheadline.setText(R.string.welcome_subheadline_2);
            buttonText.setText(R.string.welcome_button_2);
        }

        // Setup video
        VideoView videoView = findViewById(R.id.welcome_videoview);

        // Don't request audio focus for the muted video
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The video is muted, so audio focus is not requested (API 26+ only).
            videoView.setAudioFocusRequest(android.media.AudioManager.AUDIOFOCUS_NONE);
        }

        // Select video resource based on screen number
        int videoResDrawable = (screen == 1)
                ? R.raw.animated_icon
                : R.raw.billing_video;
        // Loads the raw resource by id through an android.resource URI.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoResDrawable);
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();

        // Make video play in loop, with no audio
        final View videoFrame = findViewById(R.id.welcome_video_framelayout);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);

                // Scale to fill: resize video to cover frame with proper aspect ratio
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // If the frame is not laid out yet (size 0), the resize is skipped and the layout
                // size stays as it is.
                int frameWidth = videoFrame.getWidth();
                int frameHeight = videoFrame.getHeight();

                if (videoWidth > 0 && videoHeight > 0 && frameWidth > 0 && frameHeight > 0) {
                    // Calculate scale to fill (crop if needed)
                    float scaleX = (float) frameWidth / videoWidth;
                    float scaleY = (float) frameHeight / videoHeight;
                    // The larger scale covers the whole frame, and the overflow is cropped around
                    // the center. For example, a 640x360 video in a 1080x1920 frame gives scales
                    // 1.6875 and 5.333, so the video becomes 3413x1920 with its sides cropped.
                    float scale = Math.max(scaleX, scaleY);

                    int newWidth = (int) (videoWidth * scale);
                    int newHeight = (int) (videoHeight * scale);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
                    params.gravity = android.view.Gravity.CENTER;
                    videoView.setLayoutParams(params);
                }
            }
        });

        videoView.start();

        // Setup button click listener
        findViewById(R.id.btn_welcome_continue).setOnClickListener(v -> {
            if (screen == 1) {
                // Go to screen 2
                Intent nextScreenIntent = new Intent(this, OnBoardingWelcomeActivity.class);
                nextScreenIntent.putExtra(EXTRA_SCREEN, 2);
                startActivity(nextScreenIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                // Screen 2 - Mark welcome onboarding as completed and show purchases
                AsyncPreferences.getInstance(getApplication()).putBoolean("welcome_onboarding_completed", true);
                Intent billingIntent = new Intent(this, BillingActivity.class);
                startActivity(billingIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // Each screen finishes after starting the next, so Back does not return into the
            // welcome flow.
            finish();
        });
    }
}
