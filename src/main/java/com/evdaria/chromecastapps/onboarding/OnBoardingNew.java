/*
 * Runs the phone launch screen. It cycles status text, reveals a Continue button after a delay and
 * starts background setup, then runs the consent form, ad initialisation and a start interstitial
 * before opening the next screen. onCreate sends TV devices to ATVOnBoarding; otherwise
 * loadAdditionalResources runs after the first frame. Unpaid users with ads enabled go through
 * consentMessage, then launchLoadInterstitials, then loadInterstitials; everyone else goes
 * straight to startApp. Every branch, including errors, ad failure, ad close or a Continue tap,
 * ends in startApp. startApp picks the welcome, type-selection or posts screen and finishes, or
 * waits for onResume while paused.
 */
package com.evdaria.chromecastapps.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.ChromecastTypeSelectionActivity;
import com.evdaria.chromecastapps.IpJsonDataParse;
import com.evdaria.chromecastapps.MyWorker;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenPosts;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.atv.ATVOnBoarding;

import iart.com.mymediation.MyMInterstitial;
import iart.com.mymediation.MyMNative;
import iart.com.mymediation.MyMediation;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.jsoup.Jsoup;

public class OnBoardingNew extends AppCompatActivity {

    private String TAG = "OnBoardingNew";
    /**
     * Set in onDestroy and checked by showInterstitial together with isDestroyed().
     */
    private Boolean is_destroyed = false;
    public MyMInterstitial mMyMInterstitial;
    /**
     * True between onPause and onResume; startApp defers while it is set, and the text cycle skips
     * updates.
     */
    private boolean is_paused = false;
    /**
     * Set by every startApp call, even one that returns early, so onResume can repeat the start.
     */
    private boolean start_app_requested = false;
    private boolean is_interstitial_showing;
    /**
     * Set on the first onPause and not cleared anywhere in this class, so after any pause
     * showInterstitial skips the ad and calls startApp.
     */
    private boolean interstitial_canceled = false;
    /**
     * Separate handlers let restartContinueButtonTimer clear only the button reveal while the text
     * cycle keeps running.
     */
    private Handler onboardingHandler = new Handler();
    private Handler buttonHandler = new Handler();
    private TextView preparingCatalogStatusText;
    private Button continueButton;
    /**
     * Index of the next copy to show; it wraps back to 0 after the last one.
     */
    private int currentOnboardingTextIndex = 0;
    private String[] onboardingCopies;
    /**
     * Compared with a difference of Unix times in seconds.
     */
    public static final int CAP_START_INTERSTITIAL = 10;

    //GDPR procedure for enable google ads, start interstitial and start app
    private void launchLoadInterstitials() {
        // Gives the Continue button a fresh delay counted from when consent finished.
        restartContinueButtonTimer();
        // The stored value is in seconds, and the default 0 makes the first run's difference huge,
        // so ads proceed.
        long last_run_ts = AsyncPreferences.getInstance(getApplication()).getLong("last_run_timestamp", 0L);
        long current_ts = System.currentTimeMillis() / 1000;
        // Example: stored 1000 and now 1008 gives 8, which is not above 10, so no ad; now 1011
        // gives 11, so the ad runs and 1011 is stored.
        long ts_diff = current_ts - last_run_ts;
        // ads only if more than CAP_START_INTERSTITIAL seconds passed since the last run
        boolean start_ad_procedure = ts_diff > CAP_START_INTERSTITIAL;

        // The timestamp is not updated here, so the window stays measured from the last run that
        // was allowed an ad.
        if (!start_ad_procedure){ //brutal: disables current ad showing procedure and try to open it in next run
            UILApplication.userAction("Ad_disabled_because_Onboarding_recreated", "");
        }
        else{ // force saving shared pref timestamp in case of next launch
            AsyncPreferences.getInstance(getApplication()).putLong("last_run_timestamp", current_ts);
        }


        Log.d(TAG, "Seconds from last onCreate: " + ts_diff);
        Log.d(TAG, "Starting myMediationParsing async");
        // The weak reference keeps the init callback from holding a closed activity, and each
        // callback checks that it is still alive.
        final WeakReference<Activity> activityRef = new WeakReference<>(OnBoardingNew.this);
        MyMediation.forceInitAdmob(this, new MyMediation.InitListener() {

            @Override
            public void onFailed() {
                Activity activity_new = null;
                activity_new = activityRef.get();
                if (activity_new != null && !activity_new.isDestroyed() && !activity_new.isFinishing()) {

                    Log.d(TAG, "Is not required to show Interstitial");
                    // On init failure no interstitial is tried and the app opens at once.
                    startApp();

                }
            }

            @Override
            public void onInitialized() {
                OnBoardingNew activity_new = null;
                activity_new = (OnBoardingNew) activityRef.get();
                if (activity_new != null && !activity_new.isDestroyed() && !activity_new.isFinishing()) {

                    // The resource flag, compared to the text "true", selects which native feed
                    // setup is requested; the placement names and counts are used as they stand.
                    if (getString(R.string.feed_ads_expanded).equals("true")) { //uses admob online to fill in feed
                        MyMNative.getInstance(UILApplication.getContext(), "FEED_NATIVE_EXPANDED_WITH_ADMOBBANNER", 2);
                    } else {
                        MyMNative.getInstance(UILApplication.getContext(), "native_feed", 1);
                    }
                    MyMNative.getInstance(UILApplication.getContext(), "dowload_dialog", 2);

                    String[] activity_names = {"ScreenPosts", "ScreenFullPost", "PlayingChromecastService", "MirroringActivity"};
                    // Registers a foreground-return ad for the listed activity names.
                    MyMediation.startMoveToForegroundAd(OnBoardingNew.this.getApplication(), activity_names, "move_foreground_ad");


                    // start_ad_procedure is captured from the enclosing method, so the 10-second
                    // cap computed above decides between loading an ad and opening the app.
                    if (start_ad_procedure) {
                        activity_new.loadInterstitials();
                    } else {
                        OnBoardingNew.this.startApp();
                    }

                }

            }
        });
    }

    private void loadAdditionalResources() {
        // This runs from a posted runnable, so the activity may already be closing when it fires.
        if (isFinishing() || isDestroyed()) return;
        Log.d(TAG, "After rendering code");
        UILApplication.startActivityInitializations();
        // Check install referrer in background
        new Thread(() -> ((UILApplication) getApplication()).checkInstallReferrer()).start();
        Intent intent = getIntent();
        String src = intent.getStringExtra("source");
        // A "push_notification" source extra marks the application as opened from a notification.
        if (src != null && src.equals("push_notification")) {
            ((UILApplication) getApplicationContext()).is_comming_from_notification = true;
        }

        Boolean isPaid = AsyncPreferences.getInstance(getApplication()).getBoolean("paid", false);
        Log.d(TAG, "paid?:" + Boolean.toString(isPaid));

        // Firebase, IpJsonDataParse and custom settings initialization run off the main thread
        new Thread(() -> {
            try {
                FirebaseAnalytics.getInstance(OnBoardingNew.this);
                IpJsonDataParse.start(getApplication());
                // The custom settings JSON (affiliations) read by the post screens
                UILApplication.custom_settings = new JSONObject(Jsoup.connect(getString(R.string.custom_settings_json_url) + getPackageName()).ignoreContentType(true).execute().body());
            } catch (Exception e) {
                Log.e(TAG, "Error initializing Firebase or custom settings", e);
            }
        }).start();

        // launches periodic work of checking from new posts from server
        final int REPEAT_SEC = 360;
        // REPEAT_SEC is passed to the worker as the repeat interval for the new-content check.
        MyWorker.enqueueCheckNewContentWork(getApplication(), REPEAT_SEC);

        // Start cycling through onboarding text updates
        startOnboardingTextUpdates();

        // Activate fake "Continue"
        scheduleContinueButtonAppearance();


        // Only unpaid users with ads enabled see the consent flow; all others skip ad setup
        // entirely.
        if (!AsyncPreferences.getInstance(getApplication()).getBoolean("paid", false) && ((UILApplication) getApplication()).areAdsEnabled()) {//not paid and ads enabled
            consentMessage();
        } else {
            startApp();
        }
    }

    /**
     * Clears any pending reveal and hides the button before scheduling a new reveal, so the button
     * never appears early from an old timer.
     */
    private void restartContinueButtonTimer() {
        buttonHandler.removeCallbacksAndMessages(null);
        if (continueButton != null)
            continueButton.setVisibility(View.INVISIBLE);
        scheduleContinueButtonAppearance();
    }

    private void scheduleContinueButtonAppearance() {
        continueButton = findViewById(R.id.ob_continue_button);
        final boolean isDebugMode = Debug.isDebuggerConnected();
        // The button appears after 2 s while a debugger is attached, otherwise after 15 s.
        final long timeToShowButton = isDebugMode ? 2000L : 15000L;
        if (continueButton != null) {
            continueButton.setVisibility(View.INVISIBLE);
            // A tap shows the interstitial if one is loaded and allowed; otherwise
            // showInterstitial opens the app.
            continueButton.setOnClickListener(v -> showInterstitial());
        }
        if (continueButton != null) {
            buttonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A reveal that fires while paused still sets the button visible, so it is
                    // there when the user returns.
                    if (!isFinishing() && !isDestroyed()) {
                        continueButton.setVisibility(View.VISIBLE);
                    }
                }
            }, timeToShowButton);
        }
    }

    private void startOnboardingTextUpdates() {
        preparingCatalogStatusText = findViewById(R.id.preparing_catalog_status_text);
        onboardingCopies = getResources().getStringArray(R.array.onboarding_copies);

        // Show first text immediately
        updateOnboardingText();

        // Schedule subsequent updates with Runnable that can be cancelled
        final long CYCLE_TIME = 4000L;
        // The runnable reposts itself until the screen closes. While paused it skips the text
        // update, so the cycle goes on when the screen resumes.
        onboardingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if (!is_paused) updateOnboardingText();
                    // The repost sits inside the check, so the loop stops once the activity is
                    // finishing; onDestroy also clears the handler.
                    onboardingHandler.postDelayed(this, CYCLE_TIME);
                }
            }
        }, CYCLE_TIME);
    }

    private void updateOnboardingText() {
        // With an empty or missing array nothing is shown and the index stays 0, which also avoids
        // a modulo by zero.
        if (onboardingCopies != null && onboardingCopies.length > 0) {
            String text = onboardingCopies[currentOnboardingTextIndex];
            if (preparingCatalogStatusText != null) {
                preparingCatalogStatusText.setText(text);
            }
            // Example: length 3 and index 2 give (2+1)%3 = 0.
            currentOnboardingTextIndex = (currentOnboardingTextIndex + 1) % onboardingCopies.length;
        }
    }

    //Requests consent information, shows the consent form if required, then loads interstitials
    protected void consentMessage() {
        ConsentRequestParameters.Builder params_builder = new ConsentRequestParameters.Builder();
        // Debug settings apply only with a debugger attached; they force the EEA geography so the
        // form can appear, and list test device IDs.
        if (Debug.isDebuggerConnected()) {
            ConsentDebugSettings consent_debug_settings = new ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("E59BEB0C8E6EE5E01ABF7DDB8D4F80A1")
                    .addTestDeviceHashedId("095417E644EDB499EC5FAB3EB923ECD7")
                    .build();
            params_builder.setConsentDebugSettings(consent_debug_settings);
        }
        // Requests are marked as not under the age of consent.
        ConsentRequestParameters params = params_builder.setTagForUnderAgeOfConsent(false).build();

        ConsentInformation consentInformation = ((UILApplication) getApplication()).consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The form is shown only if required, and this callback runs either way, with
                    // a null error when there was no failure.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            OnBoardingNew.this,
                            formError -> {
                                // Errors are logged, and ad setup still goes ahead.
                                if (formError != null) {
                                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

                                    launchLoadInterstitials();
                                    return;
                                }

                                if (((UILApplication) getApplication()).consentInformation.canRequestAds()) {
                                    launchLoadInterstitials();

                                } else {
                                    // When ads cannot be requested, "start_ad" is stored as false
                                    // before the same ad setup runs.
                                    AsyncPreferences.getInstance(getApplication()).putBoolean("start_ad", false);
                                    launchLoadInterstitials();
                                }
                            });
                },
                formError -> {
                    // Handle the error.
                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

                    // A failed consent update also continues into ad setup, so the screen never
                    // stalls here.
                    launchLoadInterstitials();

                });
    }


    protected void loadInterstitials() {
        // Ad loaded leads to showInterstitial, load failure to startApp, and ad closed clears the
        // showing flag and calls startApp.
        mMyMInterstitial = new MyMInterstitial(this, "post_splash", new MyMInterstitial.Listener() {
            @Override
            public void onAdLoaded() {
                // The load can finish after the screen has closed; such late results are ignored.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                Log.d(TAG, "Interstitial ad Loaded");
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                Log.d(TAG, "Interstitial ad load failed");
                startApp();
            }

            @Override
            public void onAdClosed() {
                is_interstitial_showing = false;
                startApp();
            }


            @Override
            public void onRewardedEarned() {

            }

        });
        // Starts the load; the result arrives only through the listener above.
        mMyMInterstitial.requestOne();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TV devices get ATVOnBoarding, and this activity finishes before any layout, ad or text
        // logic runs.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            startActivity(new Intent(this, ATVOnBoarding.class));
            finish();
            return;
        }

        // Edge-to-edge and set initial layout
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.onboarding_new);

        // Post content loading to next frame to allow the view to be measured/drawn first
        final View contentView = findViewById(android.R.id.content);
        // Posting to the content view defers setup until the view is attached, so the first draw
        // is not held up.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                loadAdditionalResources();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_destroyed = true;
        // Releases the interstitial and clears both handlers so no pending callback or ad touches
        // the destroyed activity.
        if (mMyMInterstitial != null) {
            mMyMInterstitial.destroy();
            mMyMInterstitial = null;
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(null);
        }
        onboardingHandler.removeCallbacksAndMessages(null);
        buttonHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        is_paused = true;
        interstitial_canceled = true; //to avoid opening app without interaction
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_paused = false;
        // startApp sets the flag before checking the pause, so a start that was deferred while
        // paused runs here.
        if (start_app_requested) {
            startApp();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        ((UILApplication) getApplication()).cancelNotifications();
    }

    protected void showInterstitial() {
        if (is_destroyed || isFinishing() || isDestroyed()) {
            return;
        }
        // All four conditions must hold, e.g. a Continue tap before the ad loads, or after any
        // pause, opens the app instead.
        if (mMyMInterstitial != null && mMyMInterstitial.isLoaded() && ((UILApplication) getApplication()).areAdsEnabled() && !interstitial_canceled) {
            // The white overlay is shown as the ad opens.
            findViewById(R.id.white_over_layer).setVisibility(View.VISIBLE);

            UILApplication.userAction("ShowAppOpenInterstitial", "");

            is_interstitial_showing = true;
            mMyMInterstitial.show();
        } else {
            startApp();
        }
    }


    /**
     * These static helpers give same-package code access to private state and methods of an
     * instance.
     */
    static String getTag(OnBoardingNew instance) {
        return instance.TAG;
    }

    static Button getContinueButton(OnBoardingNew instance) {
        return instance.continueButton;
    }

    static boolean isPaused(OnBoardingNew instance) {
        return instance.is_paused;
    }

    static void setInterstitialShowing(OnBoardingNew instance, boolean showing) {
        instance.is_interstitial_showing = showing;

    }

    static Handler getOnboardingHandler(OnBoardingNew instance) {
        return instance.onboardingHandler;
    }

    static void runLoadAdditionalResources(OnBoardingNew instance) {
        instance.loadAdditionalResources();
    }

    static void runUpdateOnboardingText(OnBoardingNew instance) {
        instance.updateOnboardingText();
    }

    protected void startApp() {

        // while paused, the start is repeated from onResume
        start_app_requested = true;
        if (is_paused) {
            return;
        }

        Intent intent;

        // Check if welcome onboarding should be shown
        boolean showWelcome = getString(R.string.show_welcome_onboarding).equals("true");
        boolean welcomeCompleted = AsyncPreferences.getInstance(getApplication())
                .getBoolean("welcome_onboarding_completed", false);

        if (showWelcome && !welcomeCompleted) {
            // Show welcome onboarding screen 1
            intent = new Intent(getApplicationContext(), OnBoardingWelcomeActivity.class);
            intent.putExtra("screen", 1);
        } else {
            // Check if Chromecast type selection should be shown
            boolean showTypeSelection = getResources().getString(R.string.show_chromecast_type_selection).equals("true");
            boolean typeSelectionCompleted = AsyncPreferences.getInstance(getApplication())
                    .getBoolean("chromecast_type_selection_completed", false);

            if (showTypeSelection && !typeSelectionCompleted) {
                // Show the Chromecast type selection screen
                intent = new Intent(getApplicationContext(), ChromecastTypeSelectionActivity.class);
            } else {
                // Go directly to main app
                intent = new Intent(getApplicationContext(), ScreenPosts.class);
            }
        }

        // NEW_TASK is needed when starting from the application context, and CLEAR_TASK removes
        // this screen and anything under it from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);

        // Apply slide transition if starting onboarding
        if (showWelcome && !welcomeCompleted) {
            // The slide animation is applied only when entering the welcome flow.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        finish();

    }
}
