/*
 * Shows the full detail page of one post, either an app or a video, and the actions the user can
 * take on it. onCreate takes the post as a parcelled AppArticleModel from the intent, or fetches
 * it by slug when the screen is opened from a deep link. buildScreen then fills the collapsing
 * header and runs the card builders in a fixed order; the related-posts strip arrives later from
 * an asynchronous request. Play, download and external-link actions go through playMovieClick and
 * the dialog methods, which check country blocking, affiliate links and cast state. Those methods
 * read article, post_app_name and movie_title, so buildScreen must have run first, and every
 * dialog shown is tracked so onDestroy can dismiss it.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenFullPost extends AppCompatActivity {

  private static final String TAG = "ScreenFullPost";

  /**
   * Values returned by getPostType. A post is VIDEO_POST when it has a non-empty watch URL or
   * YouTube id, and APP_POST otherwise.
   */
  public static final int VIDEO_POST = 1;
  public static final int APP_POST = 2;

  /**
   * Post URL taken from a deep link, which gets a trailing "/", or from the "link" extra. onCreate
   * uses it only to derive the slug when no parcelled article came with the intent.
   */
  public String link = null;
  /**
   * Created at the start of onCreate and cleared in onDestroy. Click and dialog callbacks reach
   * the activity through it and return early once it is gone, finishing or destroyed.
   */
  WeakReference<ScreenFullPost> weakReference;
  /**
   * The activity itself, held in a field so that anonymous listeners can use it where this would
   * mean the listener.
   */
  final Context context = this;
  /**
   * The post being shown. It stays null until the intent supplies it or the slug fetch answers,
   * and onDestroy sets it back to null. Nearly every build and action method dereferences it, so
   * they may run only while it is set.
   */
  public AppArticleModel article;
  private List<AppArticle> related_articles;
  ProgressDialog mProgressDialog;
  /**
   * Set in buildScreen to the app title, or to the package id when the title is empty. The
   * download and unavailable dialogs use it as the %app_name% value.
   */
  private String post_app_name;
  /**
   * Filled only when post_app_name ends up empty. The unavailable dialog then puts it into the
   * movie variant of its title.
   */
  private String movie_title;
  /**
   * Kept from onCreateOptionsMenu so the favorite and download helpers can reach its items.
   * onDestroy sets it to null.
   */
  private Menu menu;
  /**
   * Each CustomDialogs this screen shows is added here, so that onDestroy can dismiss the ones
   * still on screen.
   */
  private List<CustomDialogs> activeDialogs = new ArrayList<CustomDialogs>();
  private static List<AppArticle> category_articles;
  /**
   * Connectivity check started in onResume and terminated in onPause.
   */
  private CheckInternetAsync check_internet_instance;
  /**
   * Ad built by buildNativeAds and released in onDestroy.
   */
  private NativeAdBuilder native_ad;
  /**
   * Set when a play or download action leaves this screen. The next onResume clears it and fires
   * the satisfaction prompt once.
   */
  private boolean returnFromSatisfactionAction = false;


  /**
   * Preference key recording that the user closed the notification-permission message. It keeps
   * the message hidden on every later post.
   */
  public static final String DISMISSED_NOTIFI_PERMISSION_MESS = "Dismissed_Notifi_permission_mess";

  /**
   * Lists the author, version and package id that are not empty, one per line, each value in
   * quotes. With only a version present, the card shows a single line. equals is called on each
   * value directly.
   */
  private void buildAdvancedInfoCardview(){
    if(!has_advanced_data(article)){
      findViewById(R.id.advanced_info_cardview).setVisibility(View.GONE);
      return;
    }
    List<String> arrStringDetails = new ArrayList<>();
    if(!article.getAuthor().equals("")) {
      arrStringDetails.add(getString(R.string.author)+" \""+article.getAuthor()+"\"");
    }
    if(!article.getVersion().equals("")) {
      arrStringDetails.add(getString(R.string.version)+" \""+article.getVersion()+"\"");
    }
    if(!article.getPackageId().equals("")) {
      arrStringDetails.add(getString(R.string.package_id)+" \""+article.getPackageId()+"\"");
    }
    ((TextView) findViewById(R.id.advanced_elements_tv)).setText(TextUtils.join("\n",arrStringDetails));
  }

  private void buildCategoriesCardview(){
    // Uppercasing first lets the removals below match the category names whatever their original
    // case.
    String categories = article.getCategories().toUpperCase();
    // The ", X" and "X, " forms are removed before the bare names, so the separator goes with
    // them: "TOOLS, SLIDESHOW" and "SLIDESHOW, TOOLS" both become "TOOLS".
    categories = categories.replace(", SLIDESHOW", "");
    categories = categories.replace("SLIDESHOW, ", "");
    categories = categories.replace("SLIDESHOW", "");
    categories = categories.replace(", UNCATEGORIZED", "");
    categories = categories.replace("UNCATEGORIZED, ", "");
    categories = categories.replace("UNCATEGORIZED", "");
    ((TextView) findViewById(R.id.our_categories)).setText(categories);
  }

  private void buildCountriesAvailabilityCardview(){
    // The %app_name% placeholder gets the app title, or the post title when the app title is
    // empty. An empty blocked-countries value selects the "all countries" text; otherwise the list
    // itself fills %countries_not%.
    TextView tv = findViewById(R.id.countries_available_text);
    String app_name = article.getAppTitle();
    if (app_name.equals("")) {
      app_name = article.getTitle();
    }
    if(article.getNotAvailableCountries().equals("")){
      tv.setText(getString(R.string.all_countries).replace("%app_name%", app_name));
    }else {
      tv.setText(getString(R.string.all_countries_less).replace("%app_name%", app_name).replace("%countries_not%", article.getNotAvailableCountries()));
    }
  }

  private void buildEnableNotificationsTopMessage(){
    // The card starts hidden. It becomes visible only at the end of this method, and only when the
    // permission is missing and the user has not dismissed the message before.
    findViewById(R.id.grant_notif_permission_cardview).setVisibility(View.GONE);
    findViewById(R.id.dismiss_enable_notifications).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        findViewById(R.id.grant_notif_permission_cardview).setVisibility(View.GONE);
        // Persisting the flag stops the message from coming back on later posts, not just on this
        // one.
        AsyncPreferences.getInstance(getApplication()).putBoolean(DISMISSED_NOTIFI_PERMISSION_MESS, true);
      }
    });
    // Captured because inside the listener this would refer to the listener. The request's result
    // arrives in onRequestPermissionsResult.
    final ScreenFullPost screen = this;
    findViewById(R.id.ok_enable_notifications).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NotificationPermissions.getNotificationPermission(screen);
      }
    });
    if(!NotificationPermissions.isNotificationsGranted(this)
            && !AsyncPreferences.getInstance(getApplication()).getBoolean(DISMISSED_NOTIFI_PERMISSION_MESS, false)){
      findViewById(R.id.grant_notif_permission_cardview).setVisibility(View.VISIBLE);
    }
  }

  private void buildImagesCardview(){
    // The images come from the post's HTML content. With none, the card is hidden and the
    // thumbnail is not shown on its own.
    ArrayList<String> images = Util.extractImages(article.getContent());
    if(images.size() == 0){
      findViewById(R.id.images_cardview).setVisibility(View.GONE);
      return;
    }
    ViewGroup tl = (LinearLayout) findViewById(R.id.mygallery);
    final WeakReference<ScreenFullPost> weakSelf = new WeakReference<>(this);
    // The thumbnail is appended last and counted in the total. Three content images give four
    // tiles, labelled 1 to 4 of 4.
    images.add(article.getThumbnail());
    int loop_max = images.size();
    int current_loop = 1;
    for (final String image_url : images) {
      CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
      circularProgressDrawable.setStrokeWidth(5f);
      circularProgressDrawable.setCenterRadius(30f);
      circularProgressDrawable.start();
      ViewGroup rl = (ViewGroup) getLayoutInflater().inflate(R.layout.screen_posts_image, null);
      ImageView art_image = rl.findViewById(R.id.art_image);
      // Tiles load the resized URL for preview. The click below instead passes the CDN URL of the
      // unresized image to the full-size viewer.
      String image_url_resized = UILApplication.getImgResizedUrl(this, image_url);
      Glide.with(this)
          .load(image_url_resized)
          .apply(RequestOptions.fitCenterTransform())
          .transition(DrawableTransitionOptions.withCrossFade())
          .placeholder(circularProgressDrawable)
          .timeout(10000)
          .into(art_image);
      TextView art_label = rl.findViewById(R.id.art_label);
      art_label.setText(getString(R.string.image_index, current_loop, loop_max));
      View card = rl.findViewById(R.id.folderCard);
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(@NonNull final View view) {
          // The click can arrive after the activity is gone, so it is reached through a weak
          // reference and nothing happens if it has been collected.
          ScreenFullPost screen = weakSelf.get();
          if (screen == null) {
            return;
          }
          UATracker.getInstance(screen.getApplication()).trackAction("Screenshot", "OpenBig");
          Intent intent = new Intent(screen, LoadImage.class);
          intent.putExtra("image_url", UILApplication.getImgCdn(screen, image_url, false));
          screen.startActivity(intent);
          // Plays the zoom animation on entering the viewer, with no exit animation for this
          // screen.
          screen.overridePendingTransition(R.anim.zoom_enter, 0);
        }
      });
      tl.addView(rl);
      current_loop++;
    }
  }

  private void buildNativeAds(){
    // Does nothing when ads are disabled or the layout has no ad slot.
    if(!((UILApplication) getApplication()).areAdsEnabled()
            || findViewById(R.id.fullpost_native_ad_placement) == null){
      return;
    }
    NativeAdBuilder native_ad_mediation = MyMNative.getInstance(UILApplication.getContext(), "fullpost_advanced_detail", 2, 1).getAd();
    // Stored before the null check so that onDestroy can release whatever the mediation returned.
    native_ad = native_ad_mediation;
    View native_ad_view;
    if (native_ad_mediation != null && native_ad_mediation.getAdView() != null) {
      native_ad_view = native_ad_mediation.getAdView();
    }else{
      findViewById(R.id.fullpost_native_ad_placement_cardview).setVisibility(View.GONE);
      return;
    }
    FrameLayout fl = findViewById(R.id.fullpost_native_ad_placement);
    fl.addView(native_ad_view);
  }

  private void buildRatingCardview(){
    TextView tv = findViewById(R.id.rating_score_text);
    try{
      // A comma decimal is accepted. For an app post, "4,36" becomes 4.36, is doubled to 8.72, and
      // round(87.2)/10 gives "8.7". A video post keeps its rating as parsed.
      float rating_float = Float.parseFloat(article.getRating().replace(",","."));
      if(getPostType(article) == APP_POST) {
        rating_float = rating_float * 2f;
      }
      String rating = String.valueOf(Math.round(rating_float*10f)/10f);
      tv.setText(getString(R.string.rating_score).replace("%rating%",rating));
    }catch (Exception e){
      findViewById(R.id.our_rating_cardview).setVisibility(View.GONE);
    }
  }

  /**
   * Requests 6 posts related to this one and adds a tile for each when they arrive, which can be
   * after buildScreen has returned.
   */
  private void buildRelatedApps(){
    LinearLayout rl = findViewById(R.id.relatedapps);
    final WeakReference<Activity> weakSelf = new WeakReference<Activity>(this);
    ServerDataSyncAsync sync = new ServerDataSyncAsync(getApplication(),getString(R.string.cdn_domain));
    ServerDataSyncAsync.GetPostsDataListener getPostsListener = new ServerDataSyncAsync.GetPostsDataListener() {
      @Override
      public void onGetPosts(List<AppArticleModel> articles) {
        Activity context = weakSelf.get();
        // The answer can come back after the user has left, so views are touched only while the
        // activity is alive.
        if (context == null || context.isDestroyed() || context.isFinishing()) {
          return;
        }
        for (final AppArticleModel aamodel : articles) {
          CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
          circularProgressDrawable.setStrokeWidth(5f);
          circularProgressDrawable.setCenterRadius(30f);
          circularProgressDrawable.start();
          ViewGroup rl_elem = (ViewGroup) getLayoutInflater().inflate(R.layout.related_item, null);
          String appname = aamodel.getAppTitle();
          if (appname.equals("")) {
            appname = aamodel.getTitle();
          }

          ((TextView) rl_elem.findViewById(R.id.art_app_name)).setText(appname);

          // Reset before the check because the layout's default visibility is not relied on.
          rl_elem.findViewById(R.id.editor_choice_item_badge).setVisibility(View.GONE);
          if (((UILApplication) getApplication()).isEditorChoicedById(aamodel)) {
            rl_elem.findViewById(R.id.editor_choice_item_badge).setVisibility(View.VISIBLE);
          }

          ImageView art_image = rl_elem.findViewById(R.id.art_image);
          String image_url = UILApplication.getImgResizedUrl(context, aamodel.getThumbnail());
          Glide.with(context)
              .load(image_url)
              .apply(RequestOptions.fitCenterTransform())
              .transition(DrawableTransitionOptions.withCrossFade())
              .placeholder(circularProgressDrawable)
              .timeout(10000)
              .into(art_image);
          final String link = aamodel.getLink();
          // A tile opens a new ScreenFullPost carrying both the link and the model. That screen's
          // onCreate finds the model and builds at once, with no slug fetch.
          rl_elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Activity context = weakSelf.get();
              if (context == null){
                return;
              }
              UATracker.getInstance(context.getApplication()).trackAction("RelatedApp", "click");
              Intent i = new Intent(context, ScreenFullPost.class);
              i.putExtra("link", link);
              i.putExtra("AppArticleModel", aamodel);
              context.startActivity(i);
            }
          });
          rl.addView(rl_elem);

        }
      }

      @Override
      public void onServerError() {
        // On failure the related strip is simply left empty.
        Log.d(TAG, "Server error when show related");
        Activity context = weakSelf.get();
      }
    };
    sync.loadArticlesAsyncRelated(6, article, getPostsListener);
  }

  private void buildReviewCardview(){
    TextView headline = findViewById(R.id.headline_unfolded);
    TextView tv = findViewById(R.id.content_html);
    // Without an app title the collapsing toolbar already shows the post title, so the headline is
    // hidden. Otherwise the toolbar shows the app name and the headline shows the post title.
    if(article.getAppTitle() == null || article.getAppTitle().equals("")){
      headline.setVisibility(View.GONE);
    }else{
      headline.setText(article.getTitle());
    }
    String content_raw = article.getContent();
    // Content wrapped in <pre><code> is shown as plain text. The tags are stripped, &gt; and &lt;
    // are unescaped, http: is rewritten to https:, and the text is set at 8sp.
    if(content_raw.startsWith("<pre><code>")) {
      String content_with_html_notation = content_raw
              .replace("<pre>", "")
              .replace("<code>", "")
              .replace("</pre>", "")
              .replace("</code>", "")
              .replace("&gt;", ">")
              .replace("&lt;", "<")
              .replace("http:", "https:");
      tv.setText(content_with_html_notation);
      tv.setTextSize(8);
    }else {
      // Other content goes through Util.extractText and is rendered as HTML in the light font.
      String content_formated = Util.extractText(content_raw);
      tv.setText(Html.fromHtml(content_formated));
      tv.setTypeface(ResourcesCompat.getFont(this, R.font.family_light));
      // When the resource string is "true", all link kinds Linkify recognises in the text become
      // clickable. Otherwise only the anchors already in the HTML do.
      if (getString(R.string.autolinks_enabled).equals("true")) {
        BetterLinkMovementMethod.linkify(Linkify.ALL, tv)
            .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
              @Override
              public boolean onClick(TextView textView, String url) {
                showExternalLinkModalActivity(url);
                // Returning true marks the click as handled, so the URL opens only through the
                // confirmation dialog.
                return true;
              }
            });
      } else {
        BetterLinkMovementMethod.linkifyHtml(tv)
            .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
              @Override
              public boolean onClick(TextView textView, String url) {
                showExternalLinkModalActivity(url);
                return true;
              }
            });
      }
    }
  }

  /**
   * Fills the header, then the cards, then hides the loading view. onCreate calls it directly when
   * the intent carries the article, and rebuildScreen calls it after a deep-link fetch.
   */
  private void buildScreen() {
    final String TAG = "apps_guides";
    Log.d(TAG, "Reporting new view to appindex: " + article.toString());
    String endpoint = "android-app://" + getApplicationContext().getPackageName();
    Uri.parse(endpoint + "/http/" + article.getLink().replace("http://", ""));
    // post_app_name falls back to the package id. Only when both are empty is the post treated as
    // a movie for the unavailable-dialog title.
    if (article.getAppTitle() != null && !article.getAppTitle().equals("")) {
      post_app_name = article.getAppTitle();
    } else {
      post_app_name = article.getPackageId();
    }
    if (post_app_name.equals("") && article.getTitle() != null) {
      movie_title = article.getTitle();
    }

    CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
    collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(context, R.font.family_fatbold));
    collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(context, R.font.family_bold));

    // The collapsed title shows the post title when there is no app title, and the app name
    // otherwise.
    if (article.getAppTitle() == null || article.getAppTitle().equals("")) {
      collapsingToolbar.setTitle(article.getTitle());
    } else {
      collapsingToolbar.setTitle(post_app_name);
    }

    ImageView background_icon = findViewById(R.id.background_icon);
    ImageView top_icon = findViewById(R.id.top_icon);
    String image_path = "";

    findViewById(R.id.editor_choice_detail_badge).setVisibility(View.GONE);
    if (((UILApplication) getApplication()).isEditorChoicedById(article)) {
      findViewById(R.id.editor_choice_detail_badge).setVisibility(View.VISIBLE);
    }

    int post_type = getPostType(article);

    // Video header image: a post with a watch URL but no YouTube id uses its own thumbnail. In
    // every other video case the YouTube id is put into the %video_id placeholder of the
    // image-path template.
    if (post_type == VIDEO_POST) {
      boolean force_player = true;
      if (article.getWatchUrl() == null || article.getWatchUrl().equals("")) {
        force_player = false;
      }
      boolean has_youtube_id = true;
      if (article.getYoutubeId() == null || article.getYoutubeId().equals("")) {
        has_youtube_id = false;
      }
      if (force_player && !has_youtube_id) {
        image_path = UILApplication.getImgResizedUrl(getApplication(), article.getThumbnail());
      } else {
        image_path = getString(R.string.youtube_image_path)
            .replace("%video_id", article.getYoutubeId());
      }
      background_icon.setAlpha(1f);
      // A semi-transparent play icon sits over the header. Tapping it goes through playMovieClick,
      // the same path as the play card.
      top_icon.setImageResource(R.drawable.ic_play_semi_trans);
      top_icon.setVisibility(View.VISIBLE);
      top_icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ScreenFullPost context = weakReference.get();
          if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
          }
          context.playMovieClick();
        }
      });
    } else {
      // For apps the thumbnail fills both the small top icon and, below, the header background.
      image_path = UILApplication.getImgResizedUrl(getApplication(), article.getThumbnail());
      top_icon.setVisibility(View.VISIBLE);
      Glide.with(this)
          .load(image_path)
          .transition(DrawableTransitionOptions.withCrossFade())
          .timeout(10000)
          .into(top_icon);
    }

    final String fallback_image_path = getFallbackImage();
    // The header loads on a black placeholder, cropped to 600x400. If the main image fails, Glide
    // loads the fallback request, which is the first content image or the thumbnail.
    Glide
        .with(this)
        .load(image_path)
        .apply(new RequestOptions()
            .timeout(10000)
            .placeholder(new ColorDrawable(Color.BLACK))
            .centerCrop()
            .override(600, 400))
        .error(
            Glide.with(this)
                .load(fallback_image_path)
                .apply(new RequestOptions()
                    .centerCrop()
                    .timeout(10000)
                    .override(600, 400)))
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(background_icon);

    // All card builders read article, so it must be set before this point. buildRelatedApps only
    // starts a request, and its tiles appear later.
    buildNativeAds();
    buildReviewCardview();
    buildRatingCardview();
    buildImagesCardview();
    buildCategoriesCardview();
    buildCountriesAvailabilityCardview();
    buildAdvancedInfoCardview();
    buildRelatedApps();
    buildUserActionsButtons();
    buildEnableNotificationsTopMessage();

    // Hidden only after every synchronous builder has run. An exception in a builder leaves the
    // loading view up.
    findViewById(R.id.full_post_loading).setVisibility(View.GONE);
  }

  private void buildUserActionsButtons(){
    String packageId = article.getPackageId();
    final WeakReference<ScreenFullPost> weakSelf = new WeakReference<ScreenFullPost>(this);
    // The download card appears only when the post has a package id, and it opens the same
    // download flow as the toolbar action.
    if(packageId == null || packageId.equals("")){
      findViewById(R.id.download_cardview).setVisibility(View.GONE);
    }else {
      findViewById(R.id.download_cardview).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ScreenFullPost context = weakSelf.get();
          if (context == null){
            return;
          }
          context.showDownloadModalActivityForApps();
        }
      });
    }

    int post_type = getPostType(article);
    // The play card is hidden for app posts. For video posts with a watch URL its label changes to
    // "play now"; YouTube-only videos keep the layout's label.
    if(post_type != VIDEO_POST){
      findViewById(R.id.play_cardview).setVisibility(View.GONE);
      return;
    }

    if (article.getWatchUrl() != null && !article.getWatchUrl().equals("")) {
      TextView play_tv = findViewById(R.id.play_button_text);
      play_tv.setText(R.string.play_now);
    }

    findViewById(R.id.play_cardview).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ScreenFullPost context = weakSelf.get();
        if (context == null){
          return;
        }
        context.playMovieClick();
      }
    });

  }

  /**
   * Toggles favorite state and swaps the star icon to match. The app is then told to refresh its
   * favorite items, and the "my_list" view is marked as changed so it reloads.
   */
  private void favoriteArticle(MenuItem item) {
    UILApplication app = (UILApplication) getApplication();
    FavoritesManager favoritesManager = app.getFavoritesManager();
    if (favoritesManager.isFavorite(this.article)) {
      favoritesManager.removeFavorites(this.article);
      item.setIcon(getDrawable(R.drawable.ic_star_border_white_24dp));
    } else {
      favoritesManager.addFavorites(this.article);
      item.setIcon(getDrawable(R.drawable.ic_star_white_24dp));
    }
    app.updateFavoriteItems();
    app.mRecyclerViewItemsHasBeenUpdated.put("my_list", true);
  }

  private AppArticleModel getArticleFromIntent(Intent intent) {
    // A missing intent or missing extras yields null, which makes onCreate fall back to the link
    // or to the post list.
    if (intent == null || intent.getExtras() == null) {
      return null;
    }
    Bundle extras = intent.getExtras();
    if (extras == null) {
      return null;
    }
    return extras.getParcelable("AppArticleModel");
  }

  /**
   * Fallback for the header image: the first image in the content, or the thumbnail when the
   * content has no image. Either is returned at its resized URL.
   */
  private String getFallbackImage(){
    ArrayList<String> images_content = Util.extractImages(article.getContent());
    if(images_content.isEmpty()) {
      return UILApplication.getImgResizedUrl(getApplication(), article.getThumbnail());
    }
    return UILApplication.getImgResizedUrl(getApplication(), images_content.get(0));
  }

  private String getLinkFromIntent(Intent intent) {
    if (intent == null || intent.getExtras() == null) {
      return null;
    }
    Bundle extras = intent.getExtras();
    if (extras == null) {
      return null;
    }
    return extras.getString("link");
  }

  /**
   * A watch URL is checked first, then a YouTube id. Null and empty both count as missing, so a
   * post with neither is APP_POST.
   */
  public static int getPostType(AppArticleModel aamodel) {
    int post_type = APP_POST;
    if (aamodel.getWatchUrl() != null && !aamodel.getWatchUrl().equals("")) {
      post_type = VIDEO_POST;
    } else if (aamodel.getYoutubeId() != null && !aamodel.getYoutubeId().equals("")) {
      post_type = VIDEO_POST;
    }
    return post_type;
  }

  private boolean has_advanced_data(AppArticleModel aamodel){
    // True when at least one of version, author or package id is not empty.
    return !(aamodel.getVersion().equals("")
        && aamodel.getAuthor().equals("")
        && aamodel.getPackageId().equals("")
    );
  }

  /**
   * Used after the deep-link fetch. invalidateOptionsMenu makes onCreateOptionsMenu run again now
   * that article is set, so the menu appears.
   */
  static void rebuildScreen(ScreenFullPost screen) {
    screen.buildScreen();
    screen.invalidateOptionsMenu();
  }

  protected static void showErrorDialog(Activity activity) {
    // Shows a fixed-text alert with the system material dialog theme. It is used when no activity
    // can open a store or link intent.
    AlertDialog.Builder adb = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
    final WeakReference<Activity> weakSelf = new WeakReference<Activity>(activity);
    adb.setTitle("Google Play Error")
        .setMessage("It is impossible to open Google Play. Contact your device manufacturer.")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  private void showUnavailableAppModalActivity() {
    // Shown when the post is blocked in the user's country. Its OK button opens a configured
    // referral URL through an ACTION_VIEW intent.
    CustomDialogs cdialog = new CustomDialogs(this, 2, new CustomDialogs.CustomDialogsListener() {
      @Override
      public void onDismissBtnPressed() {
      }

      @Override
      public void onOkBtnPressed() {
        ScreenFullPost context = weakReference.get();
        if (context == null || context.isDestroyed() || context.isFinishing()) {
          return;
        }
        UILApplication.userAction("Continue_Lockedcontent_Dialog_answer_yes", article.getPackageId());

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.expressVPNreferal)));
        try {
          context.startActivity(i);
        } catch (android.content.ActivityNotFoundException e) {
          Intent intent = new Intent(context, ExternalWeb.class);
          intent.putExtra("url", getString(R.string.expressVPNreferal));
          intent.putExtra("title", getString(R.string.learn_unblock_action));
          context.startActivity(intent);
        }
      }
    });
    if(((UILApplication) getApplication()).areAdsEnabled()) {
      cdialog.setAdPlacement("vpn_dialog");
      cdialog.attachAd(true);
    }

    // An empty post_app_name selects the movie wording with movie_title. Either way the user's
    // current country name fills %country_name%.
    if (post_app_name.equals("")) {
      cdialog.setTitle(
          context.getString(R.string.movie_not_available_advice)
              .replace("%app_name%", movie_title)
              .replace("%country_name%", UILApplication.getCurrentUserCountryName(getApplication()))
      );
    } else {
      cdialog.setTitle(
          context.getString(R.string.not_available_advice)
              .replace("%app_name%", post_app_name)
              .replace("%country_name%", UILApplication.getCurrentUserCountryName(getApplication()))
      );
    }
    cdialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE, R.id.app_icon_goto, article.getThumbnail());
    cdialog.setDismissMessage(context.getString(R.string.btn_dismiss));
    // Tracked so that onDestroy can dismiss the dialog if the activity dies while it is showing.
    activeDialogs.add(cdialog);
    cdialog.show();
  }

  private void startFavoriteBehaviour() {
    // Favorites are shown only when the resource flag is "true". The filled star is set only for
    // posts already marked favorite, so the menu's own icon is used otherwise. This needs menu to
    // be inflated first.
    if (getString(R.string.is_favorites_enabled).equals("true")) {
      if (((UILApplication) getApplicationContext()).getFavoritesManager().isFavorite(this.article)) {
        menu.findItem(R.id.full_post_favorite_menu_item).setIcon(getDrawable(R.drawable.ic_star_white_24dp));
      }
    } else {
      menu.findItem(R.id.full_post_favorite_menu_item).setVisible(false);
    }
  }

  private void startToolbarDownloadBehaviour() {
    // Hides the toolbar download action unless the resource flag is exactly "true".
    if (!getString(R.string.is_download_enabled).equals("true")) {
      menu.findItem(R.id.full_post_download).setVisible(false);
    }
  }

  @Override
  public void onBackPressed(){ finish(); }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("apps_guides", "ScreenFullPost onCreate");
    UILApplication.ensureActivityInitializations();
    UILApplication.userAction("ScreenFullPost", "");
    weakReference = new WeakReference<>(this);
    ((UILApplication) getApplication()).onCreateforMobileActivities();
    super.onCreate(savedInstanceState);
    // Draws edge to edge behind the system bars so the collapsing header can extend under the
    // status bar.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    setContentView(R.layout.screen_full_post);
    Toolbar my_toolbar = (CustomizedToolbar) findViewById(R.id.full_post_toolbar);
    setSupportActionBar(my_toolbar);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    Uri data = this.getIntent().getData();
    if (data != null) {
      this.link = data.toString();
      this.link = this.link + (this.link.endsWith("/") ? "" : "/");
    } else {
      this.link = getLinkFromIntent(getIntent());
      article = getArticleFromIntent(getIntent());
    }

    // A parcelled article is shown at once, with no network request.
    if (article != null) {
      buildScreen();
      return;
    }

    // With neither an article nor a link there is nothing to show. The post list is started in a
    // cleared task and this screen finishes.
    if (this.link == null) {
      Intent i = new Intent(getApplicationContext(), ScreenPosts.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      getApplicationContext().startActivity(i);
      finish();
      return;
    }

    final ScreenFullPost screen = this;
    // The slug is the part of the link the server lookup uses. When it cannot be extracted, the
    // screen finishes with a network-error toast.
    final String slug = Util.getSlug(link);
    if (slug == null || slug.isEmpty()) {
      Log.d(TAG, "Failed to extract slug from link: " + link);
      Toast.makeText(getApplicationContext(), getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    ServerDataSyncAsync sync = new ServerDataSyncAsync(getApplication(), getString(R.string.cdn_domain));
    ServerDataSyncAsync.GetPostsDataListener getPostsListener = new ServerDataSyncAsync.GetPostsDataListener() {
      @Override
      public void onGetPosts(List<AppArticleModel> articles) {
        try {
          if (screen == null || screen.isFinishing() || screen.isDestroyed()) {
            return;
          }
          // Only the first result is used. An empty list throws here and takes the catch path:
          // toast, then finish.
          article = articles.get(0);
          ScreenFullPost.rebuildScreen(screen);
        } catch (Exception e) {
          Log.d(TAG, e.getMessage());
          Toast.makeText(getApplicationContext(), getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
          finish();
        }
      }

      @Override
      public void onServerError() {
        // A failed fetch closes the screen, because without an article nothing can be built.
        Log.d(TAG, "Request server error");
        Toast.makeText(getApplicationContext(), getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
        finish();
      }
    };
    sync.loadArticleBySlug(slug, getPostsListener);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
    // A deep link has no article until the slug fetch answers; rebuildScreen asks for the menu again.
    if (article == null) {
      return false;
    }
    // Inflate the menu; this adds items to the action bar if it is present.
    this.getMenuInflater().inflate(R.menu.full_post_toolbar_actions, menu);

    startFavoriteBehaviour();
    startToolbarDownloadBehaviour();
    // The cast button is hidden when no receiver id is configured or cast is unavailable.
    // Otherwise it is wired to the cast framework with a themed route dialog.
    if (getString(R.string.chromecast_videoscast_app_id).equals("")
            || !ChromecastManager.chromecast_available) {
      MenuItem mQMediaRouteMenu = menu.findItem(R.id.full_post_media_route_menu_item);
      if (null != mQMediaRouteMenu) {
        mQMediaRouteMenu.setVisible(false);
      }
    } else {
      MenuItem menuItem = CastButtonFactory.setUpMediaRouteButton(
          getApplicationContext(), menu, R.id.full_post_media_route_menu_item);
      MediaRouteButton mediaRouteButton = (MediaRouteButton) menuItem.getActionView();
      mediaRouteButton.setDialogFactory(new ThemeableMediaRouteDialogFactory());
    }
    return true;
  }

  @Override
  protected void onDestroy() {
    // Releases the ad and its slot, dismisses tracked dialogs, and drops the article and weak
    // reference before the framework tears the activity down.
    menu = null;
    if (native_ad != null) {
      native_ad.destroy();
      native_ad = null;
    }
    ViewGroup fl = findViewById(R.id.fullpost_native_ad_placement);
    if (fl != null) {
      fl.removeAllViews();
    }
    if (activeDialogs != null) {
      for (CustomDialogs customDialog : activeDialogs) {
        if (customDialog != null && customDialog.isShowing()) {
          customDialog.dismiss();
        }
      }
      activeDialogs.clear();
      activeDialogs = null;
    }
    article = null;
    if (weakReference != null) {
      weakReference.clear();
      weakReference = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // A new intent is not merged into this screen. The screen finishes and restarts with the new
    // intent, so onCreate reads the new link or article from scratch.
    super.onNewIntent(intent);
    finish();
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    // Favorite and download are handled here, and home (the up arrow) just finishes. Other items
    // go to the default handling.
    if (id == R.id.full_post_favorite_menu_item) {
      favoriteArticle(menuItem);
      return true;
    }
    if (id == R.id.full_post_download) {
      showDownloadModalActivityForApps();
      return true;
    }
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause() {
    // The connectivity check is stopped when the screen leaves the foreground and started again in
    // onResume.
    if (check_internet_instance != null) {
      check_internet_instance.terminate();
      check_internet_instance = null;
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // NotificationPermissions interprets the result. When permission is granted the prompt card is
    // hidden, and on denial it stays as it is.
    NotificationPermissions.requestPermissionsResulted(requestCode, permissions, grantResults, new NotificationPermissions.RequestPermissionResultCallback() {
      @Override
      public void onAllow() {
        findViewById(R.id.grant_notif_permission_cardview).setVisibility(View.GONE);
      }
      @Override
      public void onDeny() {
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    ((UILApplication) getApplication()).cancelNotifications();
    UILApplication.startMiniController(this);
    // The connectivity check runs only while the app has not yet shown its no-internet dialog.
    // Only a missing connection produces a visible result.
    if (!UILApplication.showed_internet_dialog) {
      final ScreenFullPost screen = this;
      check_internet_instance = new CheckInternetAsync(new CheckInternetAsync.CheckInternetListener() {
        @Override
        public void onInternetFound() {
          return;
        }

        @Override
        public void onInternetNotFound() {
          Activity activity = screen.weakReference.get();
          if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
          }
          UILApplication.showInternetIssueDialog(activity);
        }
      });
      check_internet_instance.execute();
    }
    // Reset before triggering, so the prompt fires once per action that left the screen and not on
    // every resume.
    if (returnFromSatisfactionAction) {
      returnFromSatisfactionAction = false;
      AppRaterCustomized.satisfactionTrigger(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * A post with a watch URL never reaches the country check below. It plays in
   * WatchUrlPlayerActivity unless a cast receiver id is configured and casting is usable. Any
   * connection status other than CAST_CONNECTED counts as not usable.
   */
  public void playMovieClick() {
    if (article.getWatchUrl() != null && !article.getWatchUrl().equals("")) {
      boolean no_chromecast_defined_app = getString(R.string.chromecast_videoscast_app_id).equals("");
      boolean chromecast_is_usable = ChromecastManager.chromecast_available;
      // Cast counts as usable only when it is available and the connection status is
      // CAST_CONNECTED.
      if (ChromecastManager.chromecast_available && ChromecastManager.getInstance(getApplication()).getConnectionStatus() != ChromecastManager.CAST_CONNECTED) {
        chromecast_is_usable = false;
      }
      // Set before either branch, so returning from the player or from cast triggers the
      // satisfaction prompt in onResume.
      returnFromSatisfactionAction = true;
      if (no_chromecast_defined_app || !chromecast_is_usable) {
        Intent intent = new Intent(this, WatchUrlPlayerActivity.class);
        intent.putExtra("watch_url", article.getWatchUrl());
        intent.putExtra("title", article.getTitle());
        startActivity(intent);
        return;
      }
      ChromecastManager.setChromecastPlayerData(article.getWatchUrl(), article.getThumbnail(), article.getTitle());
      ChromecastManager.startBigPlayer(this);
      return;
    }
    // Reached only without a watch URL. A post blocked in the user's country gets the unavailable
    // dialog instead of playback.
    if (article.getNotAvailableCountries() != null
            && UILApplication.isContentLocationBlocked(article.getNotAvailableCountries(), getApplication())) {
      showUnavailableAppModalActivity();
      return;
    }

    boolean no_chromecast_defined_app = getString(R.string.chromecast_videoscast_app_id).equals("");
    boolean chromecast_is_usable = ChromecastManager.chromecast_available;
    if (ChromecastManager.chromecast_available && ChromecastManager.getInstance(getApplication()).getConnectionStatus() != ChromecastManager.CAST_CONNECTED) {
      chromecast_is_usable = false;
    }
    boolean show_interstitial = ((UILApplication) getApplication()).areAdsEnabled();
    // The local selection path runs when no receiver id is configured, or when cast is not usable
    // and ads are enabled. For example, with a receiver id, cast connected and ads on, the
    // condition is false and the YouTube id is cast.
    if (no_chromecast_defined_app || (!chromecast_is_usable && show_interstitial)) {
      returnFromSatisfactionAction = true;
      // Video posts go to player selection with the whole article. App posts reaching this method
      // get the download flow instead.
      if (getPostType(article) == VIDEO_POST) {
        Intent i = new Intent(this, PlayerSelectionActivity.class);
        i.putExtra("article_data", article);
        startActivity(i);
        return;
      }
      showDownloadModalActivityForApps();
      return;
    }
    returnFromSatisfactionAction = true;
    ChromecastManager.setChromecastPlayerData(article.getYoutubeId(), article.getThumbnail(), article.getTitle());
    ChromecastManager.startBigPlayer(this);
  }

  public void showDownloadModalActivityForApps() {
		// Country blocking takes precedence over everything else: the click is recorded and the
		// unavailable dialog is shown.
		if (article.getNotAvailableCountries() != null && UILApplication.isContentLocationBlocked(article.getNotAvailableCountries(), getApplication())) {
			UILApplication.userAction("Click_Float_Download_Button", article.getPackageId());
			showUnavailableAppModalActivity();
			return;
    }

    // An entry under "affiliations" in the custom settings, keyed by package id, replaces the
    // store dialog with a direct ACTION_VIEW of that link. A JSON error skips to the dialog.
    if (UILApplication.custom_settings != null && article.getPackageId() != null && !article.getPackageId().equals("")) {
      try {
        if (UILApplication.custom_settings.has("affiliations")) {
          JSONObject affiliations = UILApplication.custom_settings.getJSONObject("affiliations");
          if (affiliations.has(article.getPackageId())) {
            String link = affiliations.getString(article.getPackageId());
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(link));
              startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
              showErrorDialog(this);
            }
            return;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    CustomDialogs cdialog = new CustomDialogs(this, 1, new CustomDialogs.CustomDialogsListener() {
      @Override
      public void onDismissBtnPressed() {
      }

      @Override
      public void onOkBtnPressed() {
        ScreenFullPost context = weakReference.get();
        if (context == null || context.isDestroyed() || context.isFinishing()) {
          return;
        }
        UILApplication.userAction("download_dialog_answer_yes", article.getPackageId());
        try {
          Uri playStoreProtocol = Uri.parse("market://details?id=" + article.getPackageId());
          Intent i = new Intent(Intent.ACTION_VIEW, playStoreProtocol);
          try {
            context.startActivity(i);
          } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + article.getPackageId())));
          }

        } catch (android.content.ActivityNotFoundException anfe) {
          ScreenFullPost.showErrorDialog(context);
        }
      }
    });

    if(((UILApplication) getApplication()).areAdsEnabled()) {
      cdialog.attachAd(true);
      cdialog.setAdPlacement("dowload_dialog");
    }

    String imagePath = UILApplication.getImgResizedUrl(this, article.getThumbnail());
    // Offers "don't ask again", tied to the OK button.
    cdialog.setDontAskAgainEnabled(true, CustomDialogs.BUTTON_OK);
    // The title uses post_app_name, so buildScreen must have run before this dialog is shown.
    cdialog.setTitle(context.getString(R.string.downloading_appname).replace("%app_name%", post_app_name));
    cdialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE, R.id.background_icon, imagePath);
    cdialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_IMAGE, R.id.app_icon_goto, imagePath);
    cdialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT, R.id.leaving_textview, context.getString(R.string.you_are_leaving));
    cdialog.setPositiveButton(context.getString(R.string.yes_goto_play));
    cdialog.setDismissMessage(context.getString(R.string.cancel));
    activeDialogs.add(cdialog);
    cdialog.show();

  }

  /**
   * Confirmation before leaving the app for a link tapped in the post body. OK opens the URL with
   * ACTION_VIEW and shows the error alert when no activity can handle it.
   */
  public void showExternalLinkModalActivity(final String url) {
    final ScreenFullPost context = this;
    CustomDialogs cdialog = new CustomDialogs(this, 7, new CustomDialogs.CustomDialogsListener() {
      @Override
      public void onDismissBtnPressed() {
      }

      @Override
      public void onOkBtnPressed() {
        // Reaches the activity through the weak reference, since the dialog can outlive it.
        ScreenFullPost context_ = context.weakReference.get();
        if (context_ == null || context_.isDestroyed() || context_.isFinishing()) {
          return;
        }
        UILApplication.userAction("external_link_dialog_answer_yes", url);
        try {
          context_.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException anfe) {
          ScreenFullPost.showErrorDialog(context_);
        }
      }
    });
    if(((UILApplication) getApplication()).areAdsEnabled()) {
      cdialog.attachAd(true);
    }
    // Offers "don't ask again" on the OK button, and the dialog is tracked in activeDialogs for
    // cleanup in onDestroy.
    cdialog.setDontAskAgainEnabled(true, CustomDialogs.BUTTON_OK);
    cdialog.setTitle(R.string.you_are_leaving_url);
    cdialog.setPositiveButton(context.getString(R.string.yes_goto_play));
    cdialog.setDismissMessage(context.getString(R.string.cancel));
    activeDialogs.add(cdialog);
    cdialog.show();
  }
}
