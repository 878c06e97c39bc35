/*
 * Shows a screen where the user picks a Chromecast kind from three radio options before moving on
 * to ScreenPosts. Continue stays disabled until a choice is made. Clicking it saves the choice and
 * a completed flag to preferences, logs the event and starts ScreenPosts in a fresh task. A native
 * ad is shown when the application has ads enabled, and pressing back closes the whole app.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.nativeads.NativeAdBuilder;

public class ChromecastTypeSelectionActivity extends AppCompatActivity {
    private static final String TAG = "ChromecastTypeSelection";
    
    // Chromecast types
    private static final String CHROMECAST_TYPE_CLASSIC = "classic";
    /**
     * These strings are stored as the preference value and appended to event names, for example
     * type_selected_android_tv.
     */
    private static final String CHROMECAST_TYPE_ANDROID_TV = "android_tv";
    private static final String CHROMECAST_TYPE_SMART_TV = "smart_tv";
    
    // UI components
    private RadioGroup chromecastTypeRadioGroup;
    private Button continueButton;
    
    // Native ad
    private NativeAdBuilder mNativeAdBuilder;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        
        // Edge-to-edge is turned on before the layout is set, so setupWindowInsets has to pad the
        // content itself.
        setContentView(R.layout.activity_chromecast_type_selection);
        
        // initViews must run first because the later setup steps use the radio group and button it
        // looks up.
        initViews();
        setupWindowInsets();
        setupClickListeners();
        setupBackPressedHandler();
        loadNativeAd();
    }
    
    
    private void initViews() {
        chromecastTypeRadioGroup = findViewById(R.id.radio_group_chromecast_type);
        continueButton = findViewById(R.id.chromecast_type_button);
        // Disable the continue button initially until a selection is made
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.5f);
    }
    
    
    private void setupWindowInsets() {
        // Pad the content view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, windowInsets) -> {
            // Only the top and bottom follow the system bars; left and right padding are kept, and
            // the insets are returned unconsumed so child views still receive them.
            int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            view.setPadding(view.getPaddingLeft(), topInset, view.getPaddingRight(), bottomInset);
            return windowInsets;
        });
    }
    
    private void setupClickListeners() {
        // Radio group selection
        chromecastTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Enable the continue button once a selection is made
            continueButton.setEnabled(true);
            continueButton.setAlpha(1.0f);
            
            // Fires on every change of selection, not only the final one, for example
            // type_selected_smart_tv.
            UILApplication.userAction("chromecast_selection", 
                    "type_selected_" + getSelectedChromecastType(checkedId));
        });
        
        // Continue button
        continueButton.setOnClickListener(v -> onContinueClicked());
    }
    
    private void setupBackPressedHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity(); // Close the app completely when back is pressed from the first screen
            }
        });
    }
    
    private void loadNativeAd() {
        // Runs only when ads are enabled; any exception while building or attaching the ad is
        // swallowed, so the screen still works without an ad.
        if (((UILApplication) getApplication()).areAdsEnabled()) {
            try {
                ViewGroup adContainer = findViewById(R.id.chromecast_type_native_ad_container);
                
                mNativeAdBuilder = MyMNative.getInstance(getApplication(), "SELECT_CHROMECAST_NATIVE_EXPANDED", 2).getAd();
                
                // Detach the ad view from any previous parent
                if (mNativeAdBuilder.getAdView().getParent() != null) {
                    ((ViewGroup) mNativeAdBuilder.getAdView().getParent()).removeView(mNativeAdBuilder.getAdView());
                }
                
                // addView throws if the view still has a parent, which is why it is detached
                // first; that and any other exception here is caught below.
                adContainer.addView(mNativeAdBuilder.getAdView());
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Get the selected Chromecast type as a string
     * @return Chromecast type string
     */
    private String getSelectedChromecastType(int checkedId) {
        // An unknown or unchecked id, such as -1 from getCheckedRadioButtonId when nothing is
        // selected, maps to the empty string.
        if (checkedId == R.id.radio_chromecast_classic) {
            return CHROMECAST_TYPE_CLASSIC;
        } else if (checkedId == R.id.radio_chromecast_android_tv) {
            return CHROMECAST_TYPE_ANDROID_TV;
        } else if (checkedId == R.id.radio_smart_tv) {
            return CHROMECAST_TYPE_SMART_TV;
        }
        return "";
    }
    
    private void onContinueClicked() {
        // Continue is enabled only after a check change, so a type is normally selected by the
        // time this runs.
        String selectedType = getSelectedChromecastType(chromecastTypeRadioGroup.getCheckedRadioButtonId());
        
        // Save the selected Chromecast type to preferences
        AsyncPreferences.getInstance(getApplication()).putString("chromecast_type_preference", selectedType);
        
        // Mark chromecast type selection as completed
        AsyncPreferences.getInstance(getApplication()).putBoolean("chromecast_type_selection_completed", true);
        
        UILApplication.userAction("chromecast_selection", "selection_completed_" + selectedType);
        
        // Navigate to the main screen
        Intent intent = new Intent(getApplicationContext(), ScreenPosts.class);
        // These flags clear the existing task so that back from ScreenPosts does not return here,
        // and finish() ends this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The builder stays null when ads are off or when loading threw before assignment.
        if (mNativeAdBuilder != null) {
            mNativeAdBuilder.destroy();
        }
        
        // Clear the window insets listener
        View view = findViewById(android.R.id.content);
        if (view != null) {
            // Removing the lambda drops its hold on this activity's views.
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
        }
    }
}
