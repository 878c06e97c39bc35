/*
 * Holds process-wide state and helpers for the app: a static instance, per-category caches of list
 * items with native ad slots mixed in, purchase and paid-version flags kept in AsyncPreferences,
 * and the wiring for the Chromecast mini controller. onCreate stores the instance and the
 * notification id. Screens then call startActivityInitializations, or
 * ensureActivityInitializations, which creates the caches and the favorites manager, installs the
 * uncaught-exception filter and refreshes purchase state. Article lists are read from the Room
 * database by methods that refuse to run on the main thread. buildRecyclerViewItems turns them
 * into mixed article and ad lists, which are cached by category. Whether ads show depends on a
 * resource switch, the purchase flag, a stored start_ad flag and a 24-hour demo window.
 */
package com.evdaria.chromecastapps;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.AppArticleDao;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.billing.Billing;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UILApplication extends MultiDexApplication implements androidx.work.Configuration.Provider {

    /**
     * Supplies the WorkManager configuration: INFO as the minimum log level, plus handlers that
     * log initialization and scheduling failures under the app tag instead of letting them
     * propagate.
     */
    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .setInitializationExceptionHandler((androidx.core.util.Consumer<Throwable>) throwable -> {
                    // Manejar el error de inicialización sin crashear
                    android.util.Log.e("apps_guides", "WorkManager internal init error (handled)", throwable);
                })
                .setSchedulingExceptionHandler(throwable -> {
                    // Manejar cualquier error de scheduling
                    android.util.Log.e("apps_guides", "WorkManager scheduling error (handled)", throwable);
                })
                .build();
    }

    public static boolean HOME_INTERSTITIAL_SHOWED = false;
    public static final String NO_ADS_WELCOME_SHOWED = "noads_welcome_showed";
    public static final String USER_IP_COUNTRY = "user_ip_country";
    public static final String USER_IP_COUNTRY_NAME = "user_ip_country_name";
    public static final String PUSH_NOTIFICATION_SOURCE = "push_notification";
    public static final String NOTIFICATION_CHANNEL_ID_SUFFIX = "our_channel";
    public static String ENABLE_PUSH_NOTIFICATIONS = "true";
    public static final String SKU_PURCHASED = "sku_purchased";
    public static final String LICENCE_PURCHASED = "billing_licence_purchase";
    public static final String DEMO_24H = "demo_24h";
    public static final String TAG = "apps_guides";
    public static final int DB_VERSION_ORIGINAL = 1;
    public static final int DB_VERSION_JAN16 = 2;
    public static final int DB_VERSION_JAN18 = 3;
    public static final int DB_VERSION_ROOM = 4;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String ACTION_CAST_SETTINGS =
            "android.settings.CAST_SETTINGS";
    public static final String ACTION_WIFI_DISPLAY_SETTINGS =
            "android.settings.WIFI_DISPLAY_SETTINGS";
    /**
     * Guard for startActivityInitializations. It is static, so it stays set for the life of the
     * process no matter which activity triggered it.
     */
    private static boolean activityInitializationsExecuted = false;
    /**
     * Assigned in onCreate. All static helpers that use it (startActivityInitializations,
     * userAction, getContext) depend on onCreate having run first.
     */
    private static UILApplication instance;
    public ConsentInformation consentInformation;
    public static Billing mBilling;
    /**
     * Lazy copy of the stored country code. It stays null until a stored value exists, so each
     * call re-reads the preferences until then.
     */
    public static String user_ip_location = null;
    public static String user_country_name = null;
    /**
     * Makes showInternetIssueDialog show its dialog at most once per process.
     */
    public static boolean showed_internet_dialog = false;
    public static boolean is_network_advice_on = true;

    public static ChromecastManager chromecast_manager_instance;
    public static float startSecond = 0;
    public static JSONObject custom_settings;
    /**
     * Sum of the package name's character codes, set in onCreate. cancelNotifications uses it as
     * the notification id.
     */
    public Integer NOTIFICATION_ID;
    public boolean is_comming_from_notification = false;
    public boolean is_app_manually_opened = false;
    private int database_version = 0;
    public FavoritesManager favorites_manager;
    /**
     * Preference key that records a successful install-referrer read, so the read is not repeated.
     */
    private final String prefKey = "checkedInstallReferrer";
    /**
     * Single thread on which install-referrer connections are started, keeping that work off the
     * caller's thread.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Cached list items per category key. It stays null until startActivityInitializations creates
     * it, so the cache methods below need that call first.
     */
    private Map<String, List<Object>> mRecyclerViewItemsMap;
    private Map<String, RecyclerViewAdapter> mRecyclerViewAdaptersMap;
    /**
     * Per-category flag set when addRecyclerViewNewItemAndMarkAsUpdated prepends an article, so
     * readers can tell the cached list changed.
     */
    public Map<String, Boolean> mRecyclerViewItemsHasBeenUpdated;
    /**
     * The handler that was installed before handleGMSBugCrash replaced it. Exceptions the filter
     * does not swallow are forwarded to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    /**
     * Id of the thread that called handleGMSBugCrash. Crashes on that thread always skip the
     * filtering and reach the previous handler.
     */
    private long mUIThreadId;
    private ArrayList<Integer> usedCategoriesIds = new ArrayList<>();

    /**
     * Returns null in three cases: the manifest has no meta-data bundle, the key is absent, or the
     * package lookup fails. Otherwise it returns the string value.
     */
    public static String getMetadata(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle !=null)
                return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    public static void setStrictMode(@NonNull final Context application) {
    }

    private static Executor glidePreloadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Warms Glide's memory cache with the notification icon on a dedicated single-thread executor.
     * The blocking get() waits up to the 5-second timeout, and any failure, a timeout included, is
     * ignored.
     */
    private static void preloadGlide(@NonNull final Context context) {
        Runnable runnableGlideLoader = new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBuilder<Bitmap> glide = Glide
                            .with(context)
                            .asBitmap()
                            .priority(Priority.LOW)
                            .timeout(5000); //5 seconds timeout for downloading data.
                    glide.load(R.drawable.ic_notifications_png).submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get(); //--> will cache bitmap into memory cache.
                } catch(Exception e) {}
            }
        };
        glidePreloadExecutor.execute(runnableGlideLoader);
    }

    // Removes the WorkManager database and its journal files
    private static void deleteWorkManagerDb(Context context) {
        try {
            // The SQLite -wal and -shm companion files are removed separately because each one may
            // exist without the others. File.delete reports failure by returning false rather than
            // by throwing.
            File dbFile = context.getDatabasePath("androidx.work.workdb");
            if (dbFile.exists()) {
                dbFile.delete();
            }
            File walFile = new File(dbFile.getPath() + "-wal");
            if (walFile.exists()) {
                walFile.delete();
            }
            File shmFile = new File(dbFile.getPath() + "-shm");
            if (shmFile.exists()) {
                shmFile.delete();
            }
            Log.d("apps_guides", "Deleted corrupt WorkManager database files");
        } catch (Exception e) {
            Log.e("apps_guides", "Failed to delete WorkManager database", e);
        }
    }

    /**
     * Runs once per process. It needs instance to be set by onCreate. The flag is set before the
     * work, so if a step throws, a later call does not retry.
     */
    public static void startActivityInitializations() {
        if(activityInitializationsExecuted) {
            Log.d("apps_guides", "Activity initializations already executed, skipping");
            return;
        }

        Log.d("apps_guides", "Executing activity initializations for the first time");
        activityInitializationsExecuted = true;

        // Preferences are initialized first because setAsPayVersionIfRequired and checkBilling
        // write through AsyncPreferences.
        AsyncPreferences.getInstance(instance);
        preloadGlide(instance);

        instance.mRecyclerViewItemsMap = new HashMap<>();
        instance.mRecyclerViewAdaptersMap = new HashMap<>();
        instance.mRecyclerViewItemsHasBeenUpdated = new HashMap<>();
        instance.favorites_manager = new FavoritesManager(instance);
        // Must run on the UI thread, because the calling thread's id becomes the thread whose
        // crashes are never filtered.
        instance.handleGMSBugCrash();
        instance.setAsPayVersionIfRequired();
        instance.checkBilling();
    }

    /**
     * Safe to call from any screen entry point. It runs the initializations only if no caller has
     * run them yet in this process.
     */
    public static void ensureActivityInitializations() {
        if (!activityInitializationsExecuted) {
            Log.d("apps_guides", "Activity initializations not executed yet, running them now");
            startActivityInitializations();
        }
    }

    public static Application getContext() {
        return instance;
    }

    /**
     * Cached after the first non-null read. While nothing is stored it returns null and re-reads
     * the preferences on every call.
     */
    public static String getCurrentUserCountryName(Application application) {
        if(user_country_name == null) {
            user_country_name = AsyncPreferences.getInstance(application).getString(USER_IP_COUNTRY_NAME, null);
        }
        return user_country_name;
    }
    /**
     * Despite the name, the input is in seconds. For 3725: hours 3725/3600 = 1, minutes (3725 %
     * 3600)/60 = 2, seconds 3725 % 60 = 5, giving "01:02:05".
     */
    public static String getDateFromMillis(int seconds) {
        int hr = seconds/(60*60);
        int min = (seconds%(60*60))/60;
        int sec = seconds%60;

        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    /**
     * Converts using the display density and truncates through the int cast. At density 1.5, 3dp
     * gives 4.5 and returns 4.
     */
    public static int dipToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Fetches the articles whose package id appears in the editors_choices array, ordered as in
     * that array. It runs a database query, so it throws on the main thread.
     */
    private List<AppArticle> getEditorsChoicesArticles(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("This method is forbidden in UI thread");
        }

        List<String> editors_choices = Arrays.asList(getResources().getStringArray(R.array.editors_choices));
        List<AppArticle> articles = OurDatabase.getDatabase(this).appArticleDao().getArticlesFromPackageIdList(editors_choices);
        //Ordered by position in "editors choices" array
        Collections.sort(articles, new Comparator<AppArticle>() {
            @Override
            public int compare(AppArticle o1, AppArticle o2) {
                // Orders by each package's index in the array. For an array [b, a], article b has
                // index 0 and a has index 1, so b sorts first.
                return Arrays.asList(getResources().getStringArray(R.array.editors_choices)).indexOf(o1.packageId)-Arrays.asList(getResources().getStringArray(R.array.editors_choices)).indexOf(o2.packageId);
            }
        });

        return articles;
    }

    /**
     * Reads the favorite guids from the favorites manager and loads their articles. If the query
     * throws SQLiteException, the error is logged and an empty list is returned.
     */
    private List<AppArticle> getFavoritesArticles(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("This method is fobidden in UI thread");
        }

        List<String> my_list_ids;
        my_list_ids = favorites_manager.getGuids();
        OurDatabase db = OurDatabase.getDatabase(this);
        List<AppArticle> articles = new ArrayList<>();
        try {
            articles = db.appArticleDao().getArticlesFromGuidList(my_list_ids);
        } catch(SQLiteException e) {
            Log.e("apps_guides", e.getMessage());
        }

        return articles;
    }
    /**
     * Rewrites image URLs on the app's domains to point at a CDN. URLs on neither domain are
     * returned unchanged. A webp URL is built from a template that depends on the center-crop
     * setting.
     */
    public static String getImgCdn(Context c, String url, boolean return_as_webp) {
        String template = c.getString(R.string.resized_img_url);

        if(c.getString(R.string.center_crop_thumbnail).equals("true")) {
            template = c.getString(R.string.resized_croped_img_url);
        }

        String cdn;
        // The master domain is checked first, so a URL that contains both domain strings gets the
        // master CDN.
        if(url.contains(c.getString(R.string.app_domain_master)))
            cdn = c.getString(R.string.cdn_master);
        else if(url.contains(c.getString(R.string.app_domain)))
            cdn = c.getString(R.string.cdn_domain);
        else
            return url;

        // The greedy regex strips the scheme and host through the last occurrence of the app
        // domain, with a leading two- or three-character label dropped from that domain, so only
        // the path remains. This uses app_domain even when the master domain matched.
        String path = url.replaceAll("https?://(?:[a-z0-9]{2,3}\\.)?.*\\.?"+c.getString(R.string.app_domain).replaceAll("^[a-z0-9]{2,3}\\.", ""),"");

        if(return_as_webp) {
            // Base64.DEFAULT inserts line breaks in long output, and these are removed so the
            // encoded path fits in one URL segment.
            String base64path = Base64.encodeToString(path.getBytes(), Base64.DEFAULT).replace("\n","");
            return template.replace("%app_domain%", cdn).replace("%base64path%", base64path)+".webp";
        } else {
            // The non-webp form keeps the original path and only swaps the host for the CDN.
            return "https://"+cdn+path;
        }
    }
    public static String getImgResizedUrl(Context c, String url) {
        return getImgCdn(c, url, true);
    }
    /**
     * Adds up the character codes, so "ab" gives 97 + 98 = 195. Different strings with the same
     * characters in another order give the same value.
     */
    private int getIntUniqueIdentifier(String s) {
        int res = 0;
        for(int i = 0; i < s.toCharArray().length; i++)
        {
            char c = s.toCharArray()[i];
            res += c;
        }

        return res;
    }

    /**
     * Replaces the default uncaught-exception handler with a filter. Exceptions off the UI thread
     * whose top frame is in Google Play services are swallowed. They are recorded to Crashlytics
     * unless the message is null or contains "Results have already been set". Off-UI-thread
     * exceptions whose trace mentions onFilterTouchEventForSecurity are recorded and swallowed.
     * Everything else goes to the previous handler.
     */
    private void handleGMSBugCrash() {
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        mUIThreadId = Thread.currentThread().getId();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        // This empty branch means "not a Play services top frame, or on the UI
                        // thread", and control falls through to the next check.
                        if (ex == null || thread.getId() == mUIThreadId || ex.getStackTrace() == null || ex.getStackTrace().length <= 0 || !ex.getStackTrace()[0].toString().contains("com.google.android.gms")) {
                        } else if (ex.getMessage() == null || ex.getMessage().contains("Results have already been set")) {
                            return;
                        } else {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                            catch(Throwable t){
                                Log.d("apps_guides","Throwable in uncaughtException");
                            }
                                return;
                            }
                        // Searches the whole stack trace text, not only the top frame, for the
                        // touch-filter method name.
                        if (ex == null || thread.getId() == mUIThreadId || ex.getStackTrace() == null || ex.getStackTrace().length <= 0 || !Arrays.toString(ex.getStackTrace()).contains("onFilterTouchEventForSecurity")) {
                        } else {
                            try{
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                            catch(Throwable t){
                                Log.d("apps_guides","Throwable in uncaughtException");
                            }
                            return;
                        }
                        // Exceptions that reach this point keep their normal handling, which
                        // usually ends the process.
                        if (mDefaultExceptionHandler != null)
                        {
                            mDefaultExceptionHandler.uncaughtException(thread, ex);
                        }
                    }
                });
    }
    /**
     * The country list is split on commas and compared exactly, so " FR" with a leading space does
     * not match "FR". With no stored country, content is never treated as blocked.
     */
    public static boolean isContentLocationBlocked(String not_available_countries, Application application) {
        if(user_ip_location == null) {
            user_ip_location = AsyncPreferences.getInstance(application).getString(USER_IP_COUNTRY, null);
            if (user_ip_location == null) {
                return false;
            }
        }
        String[] countries = not_available_countries.split(",");
        for(String country: countries) {
            if(country.equals(user_ip_location)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Loads the URL into the view with a cross-fade and a 10-second timeout. The cloud-error
     * drawable is shown if the load fails.
     */
    public static void loadIcon(Context context, ImageView imageView, String URL) {
        String imageUrl = URL;
        Log.d("apps_guides", "Loading image "+imageUrl);
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_cloud_error_thumbnail);
        RequestBuilder builder = Glide.with(context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).timeout(10000);

        builder.apply(options).into(imageView);
    }
    /**
     * Consumes the purchase asynchronously through the shared Billing client. The outcome is only
     * logged and is not written to preferences.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        Billing.getInstance(this).billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(UILApplication.TAG, "Successfully consumed purchase: " + outToken);
            } else {
                Log.e(UILApplication.TAG, "Failed to consume purchase: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Runs only when the billing_enabled resource equals "true". After connecting, it syncs the
     * stored licence flag and product id with the purchases Play reports, then starts loading
     * products.
     */
    private void checkBilling(){
        if(getString(R.string.billing_enabled).equals("true")) {
            Billing billing = Billing.getInstance(this);
            billing.connect(new Billing.ClientConnected() {
                @Override
                public void onConnected() {
                    try {
                        Billing.getInstance(UILApplication.this).queryPruchases(new Billing.PurchasesResponseListener() {
                            @Override
                            public void onPurchased(List purchases) {
                                // A null or empty purchase list clears the licence flag and the
                                // stored product id.
                                if(purchases==null || purchases.isEmpty()){
                                    notPurchased();
                                    return;
                                }
                                AsyncPreferences.getInstance(UILApplication.this).putBoolean(LICENCE_PURCHASED, true);
                                // Only the first product of the first purchase is stored, however
                                // many purchases are returned.
                                String purchaseId = ((Purchase) purchases.get(0)).getProducts().get(0);
                                AsyncPreferences.getInstance(UILApplication.this).putString(SKU_PURCHASED, purchaseId);
                            }

                            @Override
                            public void notPurchased() {
                                AsyncPreferences.getInstance(UILApplication.this).putBoolean(LICENCE_PURCHASED, false);
                                AsyncPreferences.getInstance(UILApplication.this).putString(SKU_PURCHASED, "");
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "Error in billing query", e);
                    }
                    try{
                        // The load result is ignored here. Only an exception thrown by the call is
                        // logged.
                        billing.loadProducts(new Billing.ProductsLoadedListener() {
                            @Override
                            public void onLoadedOk() {
                            }
                        });
                    }
                    catch(Exception e){
                        Log.e(TAG, "Error in loading products", e);
                    }


                }
                @Override
                public void onError() {
                    Log.e(TAG, "Error connecting to billing service");
                }
            });
        }
    }
    /**
     * Returns false for an empty or null package id. Otherwise it checks membership in the
     * editors_choices array.
     */
    public boolean isEditorChoiced(AppArticleModel appData)
    {
        if(!TextUtils.isEmpty(appData.getPackageId())){
            return Arrays.asList(getResources().getStringArray(R.array.editors_choices)).contains(appData.getPackageId());
        }
        return false;
    }
    public boolean isEditorChoicedById(AppArticleModel appData)
    {
        // Compares the model's id written as a decimal string with the entries of
        // editors_choices_ids.
        return Arrays.asList(getResources().getStringArray(R.array.editors_choices_ids)).contains(Long.toString(appData.getId()));
    }
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code run during the superclass call can already reach
        // the instance.
        instance = this;
        NOTIFICATION_ID = getIntUniqueIdentifier(getPackageName());
        super.onCreate();
    }
    /**
     * The Chromecast manager is created only when a cast app id is configured. Otherwise
     * chromecast_manager_instance stays null.
     */
    public void onCreateforMobileActivities(){
        if(!getString(R.string.chromecast_videoscast_app_id).equals("")) {
            chromecast_manager_instance = ChromecastManager.getInstance(this);
        }
    }
    @Override
    public void onTerminate(){
        // The manager exists only after a mobile screen created it.
        if(!getString(R.string.chromecast_videoscast_app_id).equals("") && chromecast_manager_instance != null) {
            chromecast_manager_instance.terminate();
        }
        super.onTerminate();
    }
    /**
     * A version name starting with "P" marks the paid build. It sets paid, turns off start_ad and
     * marks the no-ads welcome as shown. Other builds leave these preferences untouched and never
     * reset them.
     */
    private void setAsPayVersionIfRequired() {
        boolean is_paid_version = false;
        String version_name = null;

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            version_name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version_name != null && version_name.startsWith("P")) {
            is_paid_version = true;
        } else {
            is_paid_version = false;
        }
        if(is_paid_version) {
            AsyncPreferences.getInstance(this).putBoolean("paid", true);
            AsyncPreferences.getInstance(this).putBoolean("start_ad", false);
            AsyncPreferences.getInstance(this).putBoolean(UILApplication.NO_ADS_WELCOME_SHOWED, true);
        }
    }
    /**
     * Wires the mini-controller views of the given activity to the cast session. The activity's
     * layout must contain all of the minicontroller ids, or findViewById returns null. Listeners
     * hold only a weak reference, so a destroyed activity makes each callback return early.
     */
    public static void startMiniController(Activity ac) {
        final WeakReference<Activity> activityRef = new WeakReference<>(ac);
        Activity tempActivity = ac;

        // No wiring at all happens when no cast app id is configured or when casting is reported
        // unavailable.
        if (tempActivity.getString(R.string.chromecast_videoscast_app_id).equals("") || !ChromecastManager.chromecast_available) {
            return;
        }

        // The old listener is removed so that a previous activity's callbacks no longer update
        // views.
        ChromecastManager.removeListener(); // Remove old listener first

        // Set click listeners for mini controller buttons
        tempActivity.findViewById(R.id.minicontroller_pause).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) return;
                ChromecastManager.sendCastPause();
            }
        });

        tempActivity.findViewById(R.id.minicontroller_resume).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) return;
                ChromecastManager.sendCastResume();
            }
        });

        tempActivity.findViewById(R.id.minicontroller_back_30s).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) return;
                ChromecastManager.sendCastBack(30);
            }
        });

        View.OnClickListener chromecastOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) return;
                ChromecastManager.startBigPlayer(activity);
            }
        };

        tempActivity.findViewById(R.id.minicontroller__expand).setOnClickListener(chromecastOnClickListener);
        tempActivity.findViewById(R.id.minicontroller_title).setOnClickListener(chromecastOnClickListener);

        // Initially hide the mini controller if not connected
        if (ChromecastManager.getInstance().getConnectionStatus() != ChromecastManager.CAST_CONNECTED) {
            tempActivity.findViewById(R.id.minicontroller__layout).setVisibility(View.GONE);
        }

        // Set Chromecast manager listener
        ChromecastManager.getInstance().setListener(new ChromecastManagerListener() {

            @Override
            public void onSessionStarted() {
                super.onSessionStarted();
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();
                Activity activity = activityRef.get();
                if (activity == null) return;
                activity.findViewById(R.id.minicontroller__layout).setVisibility(View.GONE);
            }

            @Override
            public void onContentPlaying(int assigned_number, int assigned_current_number) {
                super.onContentPlaying(assigned_number, assigned_current_number);

                Activity activity = activityRef.get();
                if (activity == null) return;

                TextView mini_title = activity.findViewById(R.id.minicontroller_title);
                mini_title.setText(ChromecastManager.getTitle());
                activity.findViewById(R.id.minicontroller__layout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_pause).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_resume).setVisibility(View.GONE);
            }

            @Override
            public void onContentEnded() {
                super.onContentEnded();

                Activity activity = activityRef.get();
                if (activity == null) return;
                activity.findViewById(R.id.minicontroller__layout).setVisibility(View.GONE);
            }

            @Override
            public void onContentPaused(int assigned_number, int assigned_current_number) {
                super.onContentPaused(assigned_number, assigned_current_number);
                Activity activity = activityRef.get();
                if (activity == null) return;

                TextView mini_title = activity.findViewById(R.id.minicontroller_title);
                mini_title.setText(ChromecastManager.getTitle());
                activity.findViewById(R.id.minicontroller__layout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.minicontroller_pause).setVisibility(View.GONE);
                activity.findViewById(R.id.minicontroller_resume).setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Logs the event and forwards it to UATracker using the application instance, so it needs
     * onCreate to have run.
     */
    public static void userAction(String category, String action){
        Log.d("apps_guides", "Tracking event: " + category + "-" + action);
        UATracker.getInstance(UILApplication.instance).trackAction(category,action);
    }
    /**
     * The static flag is set after show(), so later calls in this process return at once even
     * after the dialog is dismissed. Both listener callbacks do nothing.
     */
    public static void showInternetIssueDialog(final Activity ac) {
        if (showed_internet_dialog) {
            return;
        }
        CustomDialogs dialog = new CustomDialogs(ac, 8, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onOkBtnPressed() {

            }

            @Override
            public void onDismissBtnPressed() {

            }
        });
        dialog.setTitle(ac.getString(R.string.internet_issue_title));
        dialog.setBtnOkGone();
        dialog.setDismissMessage(ac.getString(R.string.continue_btn));
        dialog.show();
        UILApplication.showed_internet_dialog = true;
    }

    /**
     * Lazily creates the manager, so callers get one even before startActivityInitializations has
     * run.
     */
    public FavoritesManager getFavoritesManager(){
        if(favorites_manager==null){
            favorites_manager = new FavoritesManager(this);
        }
        return favorites_manager;
    }

    public void checkInstallReferrer() {
        // Attempt to get the referrer only once.
        boolean checkedReferrer = AsyncPreferences.getInstance(UILApplication.this).getBoolean(prefKey, false);
        if (checkedReferrer) {
            return;
        }

        // The client is built on the calling thread, and the connection is started on the
        // background executor.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        backgroundExecutor.execute(() -> getInstallReferrerFromClient(referrerClient));
    }
    /**
     * Reads the referrer once the connection is set up. The done flag is stored only after a
     * successful read, so unsupported, unavailable or failed reads are tried again on a later
     * checkInstallReferrer call.
     */
    void getInstallReferrerFromClient(final InstallReferrerClient referrerClient){

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established. Process the installReferrer below.
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }
                        trackInstallReferrer(response.getInstallReferrer());

                        AsyncPreferences.getInstance(UILApplication.this).putBoolean(prefKey, true);
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }
    /**
     * Posts to the main thread and passes the referrer to the analytics campaign receiver as an
     * INSTALL_REFERRER intent with a referrer extra, calling onReceive directly instead of
     * broadcasting.
     */
    private void trackInstallReferrer(final String referr) {
        Handler mainThread = new Handler(getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();

                Intent campaignIntent = new Intent("com.android.vending.INSTALL_REFERRER");
                campaignIntent.putExtra("referrer", referr);

                receiver.onReceive(getApplicationContext(), campaignIntent);
            }
        });
    }

    // Demo (24h) mode enabled
    public boolean isDemoModeEnabled() {
        long demoStartEpoch = AsyncPreferences.getInstance(this).getLong(DEMO_24H, 0);
        // The stored value is compared with the current epoch time in seconds. With the default 0
        // the difference is far above 86400, so demo mode is off. If demo started 3600 seconds
        // ago, 3600 <= 86400 and demo mode is on.
        boolean demoModeEnabled = (System.currentTimeMillis() / 1000) - demoStartEpoch <= 60 * 60 * 24;
        return demoModeEnabled;
    }

    // Ads enabled by default (hardcoded), ignoring preferences and all user stuff.
    public boolean areAdsEnabledByDefault() {
        boolean areAdsEnabled = getString(R.string.ads_enabled).equals("true");
        return areAdsEnabled;
    }

    // Ads enabled. either by default or by purchase, or demo mode
    public boolean areAdsEnabled() {
        boolean startedInPaidVersion = AsyncPreferences.getInstance(this).getBoolean(LICENCE_PURCHASED, false);
        boolean areAdsEnabled = AsyncPreferences.getInstance(this).getBoolean("start_ad", true);
        boolean areAdsHardcodedEnabled = areAdsEnabledByDefault();
        boolean demoModeEnabled = isDemoModeEnabled();
        // Ads show only when all four conditions hold: demo not active, no licence purchased,
        // start_ad not turned off, and the ads_enabled resource set to "true".
        return (!demoModeEnabled && !startedInPaidVersion && areAdsEnabled && areAdsHardcodedEnabled);
    }

    /**
     * Reloads the favorites in the background and updates the cached "my_list" entry.
     * getArticlesByCategory throws on the main thread, so dbOperation has to run off it.
     */
    protected void updateFavoriteItems(){
        new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener() {
            @Override
            public Object dbOperation() {
                super.dbOperation();
                return getArticlesByCategory("my_list");
            }

            @Override
            public void onExecuted(Object object) {
                super.onExecuted(object);
                List recyclerViewItems = (List) object;
                List<Object> cachedItems = mRecyclerViewItemsMap.get("my_list");

                // With no cached list, a fresh list with ad slots is stored. Otherwise the
                // existing list object is refilled in place with the plain articles, so anything
                // holding that reference sees the new contents.
                if(cachedItems == null) {
                    mRecyclerViewItemsMap.put("my_list", buildRecyclerViewItems(recyclerViewItems));
                }else{
                    cachedItems.clear();
                    cachedItems.addAll(recyclerViewItems);
                }
            }
        }).execute();
    }
    /**
     * Copies the articles and, when ads are enabled, inserts a NativeAdElem at first_ad_pos and
     * then every ads_gap positions. With 5 articles, first position 2 and gap 3: an ad goes in at
     * 2 (size 6), another at 5 (size 7), and at 8 the loop stops. The result is A0 A1 Ad A2 A3 Ad
     * A4.
     */
    public List<Object> buildRecyclerViewItems(List<AppArticle> articles){
        List<Object> recyclerViewItems = new ArrayList<>();
        for(int i = 0; i < articles.size(); i++) {
            recyclerViewItems.add(articles.get(i));
        }

        if(areAdsEnabled()) {
            int gap_between_ads = getResources().getInteger(R.integer.ads_gap);
            int pos_for_first_ad = getResources().getInteger(R.integer.first_ad_pos);

            int i = pos_for_first_ad;
            while(i <= recyclerViewItems.size()) {
                // An ad is inserted only before an existing item, so no ad is ever appended at the
                // very end. The loop ends only because i grows by ads_gap on each pass.
                if (recyclerViewItems.size() > i) {
                    if (!(recyclerViewItems.get(i) instanceof NativeAdElem)) {
                        recyclerViewItems.add(i, new NativeAdElem());
                    }
                }
                i = i+gap_between_ads;
            }
        }
        return recyclerViewItems;
    }

    /**
     * Returns the cached list for the category, building it on a miss. A miss queries the
     * database, so it must run off the main thread.
     */
    public List<Object> getRecyclerViewItemsByCategory(String category) {
        if(mRecyclerViewItemsMap.get(category)==null){
            List<AppArticle> articles = getArticlesByCategory(category);
            List<Object> recyclerViewItems = buildRecyclerViewItems(articles);
            mRecyclerViewItemsMap.put(category, recyclerViewItems);
        }
        return mRecyclerViewItemsMap.get(category);
    }

    /**
     * Does nothing when the category has not been cached yet. Otherwise it puts the article at the
     * top of the cached list, without adjusting ad positions, and marks the category as updated.
     */
    public void addRecyclerViewNewItemAndMarkAsUpdated(AppArticle article, String category){
        if(mRecyclerViewItemsMap.get(category)!=null){
            getRecyclerViewItemsByCategory(category).add(0,article);
            mRecyclerViewItemsHasBeenUpdated.put(category,true);
        }
    }
    /**
     * Replaces the map instead of clearing it, so lists already handed out keep their contents.
     * The next lookup rebuilds from the database.
     */
    public void resetRecylcerViewItems(){
        mRecyclerViewItemsMap = new HashMap<>();
    }
    public void resetRecyclerViewAdapters(){
        mRecyclerViewAdaptersMap = new HashMap<String, RecyclerViewAdapter>();
    }
    public void cancelNotifications() {
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
    }
    /**
     * Builds exactly one AppArticle from a parsed feed document, so the returned list always holds
     * a single item. jsoup's text() joins all matches, so two guid elements would be merged into
     * one space-separated value.
     */
    public List<AppArticle> parseArticleData(Document article_document){

        List<AppArticle> real_articles = new ArrayList<>();
        String guid_text = "";
        String pubDate_text = "";
        String author = "";
        String package_id = "";
        String thumbnail = "";
        String app_title = "";
        String not_available_countries = "";
        String rating = "";
        String version = "";
        String youtube_id = "";

        AppArticle article = new AppArticle();

        Elements guids = article_document.select("guid");
        guid_text = guids.text();
        pubDate_text = article_document.select("pubDate").text();

        article.guid = guid_text;
        article.pubDate = pubDate_text;
        // The feed date is parsed with English day and month names, then reformatted as
        // "yyyy-MM-dd HH:mm:ss.SSS". If parsing fails, the error is logged and article.date is
        // left unset.
        try {
            Date fullDate = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                    .parse(pubDate_text);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            article.date = sdf.format(fullDate);
        } catch (Exception e) {
            Log.e("AppArticle Saver", e.getMessage());
        }
        article.title = article_document.select("item").select("title").text();
        article.link = article_document.select("item").select("link").text();
        article.description = article_document.select("description").text();
        // jsoup's ns|tag selector syntax matches the namespaced content:encoded element, and
        // media|content below matches media:content.
        article.content = article_document.select("content|encoded").text();
        article.checked = true;
        author = article_document.select("author").text();
        article.author = author;
        package_id = article_document.select("package").text();
        article.packageId = package_id;
        thumbnail = article_document.select("media|content").attr("url");
        article.thumbnail = thumbnail;
        app_title = article_document.select("app_title").text();
        article.appTitle = app_title;
        not_available_countries = article_document.select("not_available_countries").text();
        article.notAvailableCountries = not_available_countries;
        rating = article_document.select("rating").text();
        article.rating = rating;
        version = article_document.select("version").text();
        article.version = version;
        youtube_id = article_document.select("youtube_id").text();
        article.youtubeId = youtube_id;
        // Local and playback fields start reset, and the article is marked as checked.
        article.isNew = false;
        article.disabled = false;
        article.totalSeconds = 0;
        article.playedSeconds = 0;
        real_articles.add(article);

        return real_articles;
    }
    /**
     * Returns the live list, not a copy. addCategoryid does not prevent duplicates.
     */
    public ArrayList<Integer> getUsedCategoriesIds() {
        return this.usedCategoriesIds;
    }
    public void addCategoryid(int categoryId) {
        this.usedCategoriesIds.add(categoryId);
    }
    public void cleanCategoriesIds() {
        this.usedCategoriesIds.clear();
    }
    /**
     * Dispatches on the key. "all", "editor_choices" and "my_list" are special cases, and any
     * other string is passed to the DAO as a category name. Every branch queries the database,
     * which is why it is refused on the main thread.
     */
    public List<AppArticle> getArticlesByCategory(String category){
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("This method is forbidden in UI thread");
        }
        List<AppArticle> data = null;
        OurDatabase db = OurDatabase.getDatabase(this);
        if(category.equals("all")){
            data = db.appArticleDao().getAllArticles();
        }else if(category.equals("editor_choices")) {
            data = getEditorsChoicesArticles();
        }
        else if(category.equals("my_list")) {
            data = getFavoritesArticles();
        }else {
            data = db.appArticleDao().getArticlesByCategory(category);
        }
        return data;
    }
    public List<AppArticle> getArticlesBySearchString(String query){
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("This method is fobidden in UI thread");
        }
        // The text is wrapped in % and uppercased, so "o'k" becomes "%O'K%". It is bound as a
        // parameter, so quotes stay as typed.

        query="%"+query+"%";
        // The text is uppercased with the device's default locale.
        query=query.toUpperCase();
        OurDatabase db = OurDatabase.getDatabase(this);
        return db.appArticleDao().getArticlesBySearchString(query);
    }
}
