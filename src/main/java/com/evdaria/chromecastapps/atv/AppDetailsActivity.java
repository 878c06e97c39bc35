/*
 * Shows the full detail page of one app article that arrives as a parcelable intent extra; without
 * that article the activity closes at once. buildScreen fills the header image and name and then
 * each card (review, rating, categories, country availability, extra metadata) before hiding the
 * loading overlay. When the article has a package id, two buttons open dialogs: one sends the TV
 * to the Play Store, the other shows a QR code for installing from a phone. Both first check the
 * user's country against the article's blocked list and show an "unavailable" dialog instead when
 * it matches. The dialog listeners reach the activity through weak references and check that it is
 * still alive.
 */
package com.evdaria.chromecastapps.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.WriterException;
import com.evdaria.chromecastapps.CustomDialogs;
import com.evdaria.chromecastapps.ExternalWeb;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppDetailsActivity extends LeanbackActivity {

    private static final String TAG = "AppDetailsActivity";
    /**
     * Alias for this activity, used to read strings inside dialog setup code.
     */
    final Context context = this;
    ProgressDialog mProgressDialog;
    public AppArticleModel article;
    public String link;
    private String movie_title = null;
    /**
     * Display name chosen in buildScreen; the header and every dialog title read it, so the
     * dialogs rely on buildScreen having run.
     */
    private String post_app_name = null;
    /**
     * Created in onCreate; the Play Store and unavailable-country listeners read the activity
     * through it.
     */
    WeakReference<AppDetailsActivity> weakReference;

    @SuppressWarnings("unchecked")
    private AppArticleModel getArticleFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) return null;

        Bundle extras = intent.getExtras();
        if (extras == null) return null;

        return extras.getParcelable("AppArticleModel");
    }

    /**
     * Reads the optional "link" extra; null under the same conditions as the article lookup.
     */
    private String getLinkFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) return null;

        Bundle extras = intent.getExtras();
        if (extras == null) return null;

        return extras.getString("link");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atv_app_full_deatils);
        weakReference = new WeakReference<>(this);

        link = this.getLinkFromIntent(getIntent());
        article = this.getArticleFromIntent(getIntent());

        // Every build method and dialog below dereferences article, so the screen is only built
        // when it is present.
        if (article == null) {
            this.finish();
        } else {
            buildScreen();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * True when at least one of version, author or package id is non-empty. equals is called on
     * each value, so none of them may be null here.
     */
    private boolean has_advanced_data(AppArticleModel model) {
        if (!model.getVersion().equals("")) return true;
        if (!model.getAuthor().equals("")) return true;
        if (!model.getPackageId().equals("")) return true;

        return false;
    }

    /**
     * Lists the non-empty fields one per line in the fixed order author, version, package id, each
     * as a label plus the quoted value; with only a version "1.2" the card shows the version label
     * followed by "1.2" in quotes.
     */
    private void buildAdvancedInfoCardview() {
        if (!this.has_advanced_data(article)) {
            findViewById(R.id.advanced_info_cardview).setVisibility(View.GONE);
        } else {
            List<String> advanced_elements = new ArrayList<>();
            if (!article.getAuthor().equals("")) {
                advanced_elements.add(getString(R.string.author) + " \"" + article.getAuthor()
                        + "\"");
            }
            if (!article.getVersion().equals("")) {
                advanced_elements.add(getString(R.string.version) + " \"" + article.getVersion()
                        + "\"");
            }
            if (!article.getPackageId().equals("")) {
                advanced_elements.add(
                        getString(R.string.package_id) + " \"" + article.getPackageId() + "\"");
            }

            ((TextView) findViewById(R.id.advanced_elements_tv)).setText(
                    TextUtils.join("\n", advanced_elements));
        }
    }

    private void buildCategoriesCardview() {
        // Upper-casing first makes the tag matching case-insensitive and also sets the shown case.
        // For example, "News, Slideshow, Sports" becomes "NEWS, SPORTS", and a list holding only
        // "slideshow" becomes an empty string.
        String categories_array = article.getCategories().toUpperCase();

        // The ", X" and "X, " forms are removed before the bare "X" so the separator goes with it.
        // For example, "news, slideshow" and "slideshow, news" both become "NEWS".
        categories_array = categories_array.replace(", SLIDESHOW", "");
        categories_array = categories_array.replace("SLIDESHOW, ", "");
        categories_array = categories_array.replace("SLIDESHOW", "");

        categories_array = categories_array.replace(", UNCATEGORIZED", "");
        categories_array = categories_array.replace("UNCATEGORIZED, ", "");
        categories_array = categories_array.replace("UNCATEGORIZED", "");

        ((TextView) findViewById(R.id.our_categories)).setText(categories_array);
    }

    private void buildCountriesAvailabilityCardview() {
        TextView countries_user_text = findViewById(R.id.countries_available_text);
        String app_name = article.getAppTitle();
        // Falls back to the post title when there is no app title; getAppTitle must not be null
        // here.
        if (app_name.equals("")) app_name = article.getTitle();

        // An empty blocked-country list means no restriction, so the "all countries" wording is
        // used.
        if (article.getNotAvailableCountries().equals("")) {
            // The app is available in all countries.
            countries_user_text.setText(
                    getString(R.string.all_countries).replace("%app_name%", app_name));
        } else {
            // The app is available in all countries but X.
            countries_user_text.setText(
                    getString(R.string.all_countries_less).replace("%app_name%", app_name)
                            .replace("%countries_not%", article.getNotAvailableCountries()));
        }
    }

    private void buildRatingCardview() {
        TextView rating_score_view = findViewById(R.id.rating_score_text);
        try {
            // Commas become dots so a decimal comma like "4,25" still parses.
            float rating = Float.parseFloat(article.getRating().replace(",", "."));
            // Doubles the value and rounds to one decimal: "4,25" gives 4.25, then 8.5, times 10
            // is 85, so 8.5; "3.33" gives 6.66, then 66.6 rounds to 67, so 6.7.
            float rating_score = Math.round((rating * 2) * 10) / 10f;

            String rating_text = getString(R.string.rating_score).replace("%rating%", String.valueOf(rating_score));
            rating_score_view.setText(rating_text);
        } catch (Exception e) {
            findViewById(R.id.our_rating_cardview).setVisibility(View.GONE);
        }
    }

    private void buildReviewCardview() {
        TextView headline_text_view = findViewById(R.id.headline_unfolded);
        TextView content_text_view = findViewById(R.id.content_html);

        // Visibility is decided by the app title, while the text shown is the article title.
        if (article.getAppTitle() == null || article.getAppTitle().equals("")) {
            headline_text_view.setVisibility(View.GONE);
        } else {
            headline_text_view.setText(article.getTitle());
        }

        String content = article.getContent();
        // Content wrapped in <pre><code> is shown as plain text. The tags are stripped, &gt;/&lt;
        // are unescaped, and a small size is used. Other content is rendered as HTML.
        if (content.startsWith("<pre><code>")) {
            content = content.replace("<pre>", "");
            content = content.replace("<code>", "");
            content = content.replace("</pre>", "");
            content = content.replace("</code>", "");
            content = content.replace("&gt;", ">");
            content = content.replace("&lt;", "<");
            content_text_view.setText(content);
            content_text_view.setTextSize(8);
        } else {
            // Everything else is passed through Util.extractText and then rendered as HTML in the
            // light font.
            content_text_view.setText(Html.fromHtml(Util.extractText(content)));
            content_text_view.setTypeface(
                    ResourcesCompat.getFont(this, R.font.family_light));
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    private void buildScreen() {
        Log.d("apps_guides", "Reporting new view to appindex: " + article.getLink());

        String app_uri =
                "android-app://" + getApplicationContext().getPackageName() + "/http/" + article
                        .getLink().replace("http://", "");
        Uri.parse(app_uri);

        // The thumbnail is forced to https before it goes through the image CDN helper; the same
        // URL is built again in each dialog.
        String image_url = UILApplication.getImgCdn(this,
                article.getThumbnail().replace("http:", "https:"), true);
        String app_name = "";
        // Name priority: app title, then package id. If both are empty, the article title is kept
        // in movie_title.
        if (article.getAppTitle() != null && !article.getAppTitle().equals("")) {
            app_name = article.getAppTitle();
        } else {
            app_name = article.getPackageId();
        }

        post_app_name = app_name;

        if (app_name.equals("")) {
            if (article.getTitle() != null) movie_title = article.getTitle();
        }

        ImageView background = findViewById(R.id.top_icon);
        // Glide loads the image asynchronously and cross-fades it into the header view.
        Glide.with(this).load(image_url).transition(DrawableTransitionOptions.withCrossFade())
                .into(background);

        ((TextView) findViewById(R.id.app_name)).setText(post_app_name);
        buildReviewCardview();
        buildRatingCardview();
        buildCategoriesCardview();
        buildCountriesAvailabilityCardview();
        buildAdvancedInfoCardview();
        buildUserActionsButtons();

        // The loading overlay is removed only after every card has been filled.
        findViewById(R.id.full_post_loading).setVisibility(View.GONE);
    }

    private void buildUserActionsButtons() {
        String package_id = article.getPackageId();
        final WeakReference<AppDetailsActivity> activityRef = new WeakReference<>(this);
        // Without a package id there is nothing to install, so both buttons keep no click
        // listener.
        if (package_id == null || package_id.equals("")) return;
        // The click listeners hold the activity weakly and ignore clicks once it has been
        // collected.
        findViewById(R.id.install_on_atv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailsActivity activity = activityRef.get();
                if (activity == null) return;
                activity.showDownloadModalActivity();
            }
        });

        findViewById(R.id.install_on_mobile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailsActivity activity = activityRef.get();
                if (activity == null) return;
                activity.showInstallMobileModalActivity();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for this instance rebuilds the screen from scratch by finishing it and
        // starting a fresh activity with that intent, instead of updating the current views.
        finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UILApplication) getApplication()).cancelNotifications();
        // Puts D-pad focus on the TV install button so the remote's select key acts on it
        // directly.
        findViewById(R.id.install_on_atv_btn).requestFocus();
    }


    public void showDownloadModalActivity() {
        // A null blocked-country list skips the check; a match shows the unavailable dialog
        // instead of the download one.
        if (article.getNotAvailableCountries() != null && UILApplication.isContentLocationBlocked(
                article.getNotAvailableCountries(), getApplication())) {
            UILApplication.userAction("atv_download_atv_unavailable_country_dialog",
                    article.getPackageId());
            showUnavailableAppModalActivity();
            return;
        }
        UILApplication.userAction("atv_download_atv_dialog_showed", article.getPackageId());
        String app_name = post_app_name;
        CustomDialogs gotoPlayDialog = new CustomDialogs(this,
                1, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onOkBtnPressed() {
                // Open Market/Play Store
                AppDetailsActivity activity = weakReference.get();
                // The dialog can outlive the activity, so the press is ignored once it is gone or
                // closing.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                UILApplication.userAction("atv_download_atv_dialog_accepted",
                        activity.article.getPackageId());
                try {
                    Uri marketUri = Uri.parse(
                            "market://details?id=" + activity.article.getPackageId());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // Tries the market: URI first; if no app handles it, the web Play Store page
                    // is opened instead.
                    try {
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException exc) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://play.google.com/store/apps/details?id=" +
                                        activity.article.getPackageId())));
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    AppDetailsActivity.showErrorDialog(activity);
                }
            }

            @Override
            public void onDismissBtnPressed() {
            }
        });

        String image_url = UILApplication.getImgCdn(this,
                article.getThumbnail().replace("http:", "https:"), true);

        gotoPlayDialog.setAtvDialogMode(true);
        gotoPlayDialog.setTitle(
                context.getString(R.string.downloading_appname).replace("%app_name%", app_name));
        gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE,
                R.id.background_icon, image_url);
        gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE,
                R.id.app_icon_goto, image_url);
        gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT,
                R.id.leaving_textview, context.getString(R.string.you_are_leaving));

        gotoPlayDialog.setPositiveButton(context.getString(R.string.yes_goto_play));
        gotoPlayDialog.setDismissMessage(context.getString(R.string.cancel));

        gotoPlayDialog.show();
    }

    /**
     * Static so the dialog listener can show it for the weakly held activity; it uses the platform
     * Material alert theme and shows the dialog at once.
     */
    protected static void showErrorDialog(Activity current_activity) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(current_activity,
                android.R.style.Theme_Material_Dialog_Alert);
        final WeakReference<Activity> activityRef = new WeakReference<>(current_activity);
        errorDialog.setTitle("Google Play Error")
                .setMessage("It is impossible to open Google Play. Contact your device manufacturer.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void showInstallMobileModalActivity() {
        // Same country gate as the TV download flow, logged under a separate action name.
        if (article.getNotAvailableCountries() != null && UILApplication.isContentLocationBlocked(
                article.getNotAvailableCountries(), getApplication())) {
            UILApplication.userAction("atv_download_mobile_unavailable_country_dialog",
                    article.getPackageId());
            showUnavailableAppModalActivity();
            return;
        }
        UILApplication.userAction("atv_download_mobile_qr_dialog_showed", article.getPackageId());
        String app_name = post_app_name;
        CustomDialogs gotoPlayDialog = new CustomDialogs(this,
                21,
                new CustomDialogs.CustomDialogsListener() {
                    @Override
                    public void onOkBtnPressed() {
                    }

                    @Override
                    public void onDismissBtnPressed() {
                    }
                });

        // A web Play Store URL is encoded because a phone camera scans it, not this device.
        String download_url =
                "http://play.google.com/store/apps/details?id=" + article.getPackageId();
        String image_url = UILApplication.getImgCdn(this,
                article.getThumbnail().replace("http:", "https:"), true);

        gotoPlayDialog.setAtvDialogMode(true);
        gotoPlayDialog.setTitle(
                context.getString(R.string.scar_qr_dialog_title).replace("%app_name%", app_name));
        gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE,
                R.id.app_icon,
                image_url);
        gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT,
                R.id.qr_download_info_text,
                context.getString(R.string.scan_qr_to_install));
        gotoPlayDialog.setDismissBtnGone();
        gotoPlayDialog.setBtnOkMessage(context.getString(R.string.close));
        // The dialog is only shown if the QR bitmap is built; on an encoding failure the error is
        // recorded and nothing appears.
        try {
            Bitmap qr = Util.generateQrCode(download_url);
            gotoPlayDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE,
                    R.id.qr_code, qr);
            gotoPlayDialog.show();
        } catch (WriterException wre) {
            FirebaseCrashlytics.getInstance().recordException(wre);
        }
    }

    /**
     * The title fills in the app name and the user's country name. OK opens a link from a string
     * resource in whatever app handles it, and falls back to the in-app ExternalWeb screen with
     * url and title extras.
     */
    private void showUnavailableAppModalActivity() {
        CustomDialogs lockedContentDialog = new CustomDialogs(this,
                2,
                new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onDismissBtnPressed() {
            }

            @Override
            public void onOkBtnPressed() {

                AppDetailsActivity activity = weakReference.get();
                // Ignores the press if the activity has been collected, destroyed or is finishing.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

                UILApplication.userAction("atv_Continue_Lockedcontent_Dialog_answer_yes",
                        activity.article.getPackageId());
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            activity.getString(R.string.expressVPNreferal))));
                } catch (ActivityNotFoundException exc) {
                    Intent webIntent = new Intent(activity, ExternalWeb.class);
                    webIntent.putExtra("url", activity.getString(R.string.expressVPNreferal));
                    webIntent.putExtra("title", activity.getString(R.string.learn_unblock_action));
                    activity.startActivity(webIntent);
                }
            }
        });
        lockedContentDialog.setTitle(
                context.getString(R.string.not_available_advice).replace("%app_name%",
                        post_app_name).replace("%country_name%",
                        UILApplication.getCurrentUserCountryName(getApplication())));

        String image_url = UILApplication.getImgCdn(this,
                article.getThumbnail().replace("http:", "https:"), true);
        lockedContentDialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE,
                R.id.app_icon_goto,
                image_url);
        // Only the OK button remains, so the dialog offers a single action.
        lockedContentDialog.setDismissBtnGone();
        lockedContentDialog.setBtnOkMessage(context.getString(R.string.btn_dismiss));

        lockedContentDialog.setAtvDialogMode(true);
        lockedContentDialog.show();
    }
}
