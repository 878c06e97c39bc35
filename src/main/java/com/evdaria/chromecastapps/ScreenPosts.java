/*
 * The post-list screen. onCreate builds the adapter and tabs, loads the "all" list and starts a
 * feed sync. Lists come from UILApplication caches through AppArticleDao.AsyncRequest. Each result
 * is checked against the category field, so a slower, older load cannot replace a newer one. All
 * listeners reach the screen through weakReference, which onDestroy clears, so late callbacks are
 * dropped. onResume applies pending list updates and checks the internet connection.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.AppArticleDao;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The main phone screen: the posts of one list (all, editor's choices, favourites or a category)
 * with native ad slots, a search in the app bar and the feed synced on open.
 */
public class ScreenPosts extends AppCompatActivity {

  private static final String TAG = "ScreenPosts";

  /**
   * Name of the list shown now, or "search" while results are shown; every async callback compares
   * against it.
   */
  private String category = "all";
  private RecyclerViewAdapter adapter;
  /**
   * Exists only between onResume and onPause.
   */
  private CheckInternetAsync check_internet_instance;
  /**
   * Lets the listeners reach the screen without holding it strongly. Once cleared, late callbacks
   * find null and stop.
   */
  private WeakReference<ScreenPosts> weakReference;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before any cached list is read.
    UILApplication.ensureActivityInitializations();
    UILApplication.userAction("ScreenPosts", "");
    weakReference = new WeakReference<>(this);
    ((UILApplication) getApplication()).onCreateforMobileActivities();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_posts_main);
    setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

    adapter = new RecyclerViewAdapter(this, new RecyclerViewAdapter.ItemClickListener() {
      @Override
      public void onItemClick(AppArticle article) {
        ScreenPosts screen = weakReference.get();
        if (screen != null) {
          screen.openPost(article);
        }
      }
    });
    RecyclerView rv = findViewById(R.id.recyclerview);
    rv.setLayoutManager(new LinearLayoutManager(this));
    rv.setAdapter(adapter);

    // Tabs: the three special lists, then the categories; each tab's tag is the list name that
    // getRecyclerViewItemsByCategory takes.
    TabLayout tabs = findViewById(R.id.sliding_tabs);
    tabs.addTab(tabs.newTab().setText(R.string.app_articles).setTag("all"));
    tabs.addTab(tabs.newTab().setText(R.string.editors_choices).setTag("editor_choices"));
    if (getString(R.string.is_favorites_enabled).equals("true")) {
      tabs.addTab(tabs.newTab().setText(R.string.add_my_list).setTag("my_list"));
    }
    for (String category_name : getResources().getStringArray(R.array.category_feeds)) {
      tabs.addTab(tabs.newTab().setText(category_name).setTag(category_name));
    }
    // The listener is added after the tabs, so the automatic selection of the first added tab
    // loads nothing. The explicit loadCategory below does that. Reselecting the current tab does
    // nothing.
    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        ScreenPosts screen = weakReference.get();
        if (screen != null) {
          UILApplication.userAction("ScreenPosts_tab", (String) tab.getTag());
          screen.loadCategory((String) tab.getTag());
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    // "all" is the tag of the first tab, which is the one selected.
    loadCategory(category);
    syncFeed();
  }

  private void syncFeed() {
    new BlogPostsSynchronization((UILApplication) getApplication(), getString(R.string.main_notifications_feed),
        false, true, true, new BlogPostsSynchronization.Listener() {
      @Override
      public void onSyncFinished(boolean result_ok) {
        Log.d(TAG, "Feed sync finished: " + result_ok);
        ScreenPosts screen = weakReference.get();
        // Also stops when the screen is still referenced but already finishing or destroyed.
        if (screen == null || screen.isFinishing() || screen.isDestroyed()) {
          return;
        }
        // The sync adds new posts only to the lists already cached, at their top and without
        // editor's choices, so every list is read again from the database.
        ((UILApplication) screen.getApplication()).resetRecylcerViewItems();
        // During a search the caches are still reset; the results stay on screen, and closing the
        // search reloads the tab.
        if (!screen.category.equals("search")) {
          screen.loadCategory(screen.category);
        }
      }
    });
  }

  private void applyUpdates() {
    // A list never marked has no entry; the null counts as not updated.
    if (Boolean.TRUE.equals(((UILApplication) getApplication()).mRecyclerViewItemsHasBeenUpdated.get(category))) {
      loadCategory(category);
    }
  }

  /**
   * Reads the list off the main thread and shows a copy, as the sync adds to the cached lists
   * from its own thread. A list marked in mRecyclerViewItemsHasBeenUpdated (posts synced, a
   * favourite toggled) is read again from the database, so new posts come in date order with
   * their ad slots.
   */
  void loadCategory(final String category_name) {
    category = category_name;
    final UILApplication app = (UILApplication) getApplication();
    // put returns the previous mark and clears it in the same step. true resets all cached lists
    // before the read, while null or false uses the cache as it is.
    if (Boolean.TRUE.equals(app.mRecyclerViewItemsHasBeenUpdated.put(category_name, false))) {
      app.resetRecylcerViewItems();
    }
    new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener() {
      @Override
      public Object dbOperation() {
        // Favourites are read fresh: the cached my_list is refilled asynchronously after a toggle.
        if (category_name.equals("my_list")) {
          // Built here on the background thread, including its ad slots.
          return app.buildRecyclerViewItems(app.getArticlesByCategory("my_list"));
        }
        return new ArrayList<>(app.getRecyclerViewItemsByCategory(category_name));
      }

      @Override
      public void onExecuted(Object result) {
        ScreenPosts screen = weakReference.get();
        // Drops stale results. For example, tapping "all" and then quickly "my_list" makes the
        // "all" result arrive while category is "my_list", and it is ignored.
        if (screen == null || screen.isDestroyed() || !category_name.equals(screen.category)) {
          return;
        }
        List<Object> items = (List<Object>) result;
        // The empty-favourites message shows only for an empty my_list; the no-results message is
        // always hidden here.
        screen.showItems(items, category_name.equals("my_list") && items.isEmpty(), false);
      }
    }).execute();
  }

  /**
   * Case-insensitive search in titles and contents; an empty query finds nothing.
   */
  void search(final String query) {
    UILApplication.userAction("Search", query);
    // Set first, so tab loads still running drop their results.
    category = "search";
    if (query.trim().isEmpty()) {
      // The no-results message shows right away, without a database call.
      showItems(new ArrayList<Object>(), false, true);
      return;
    }
    final UILApplication app = (UILApplication) getApplication();
    new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener() {
      @Override
      public Object dbOperation() {
        return app.getArticlesBySearchString(query.trim());
      }

      @Override
      public void onExecuted(Object result) {
        ScreenPosts screen = weakReference.get();
        // Dropped if the search was closed meanwhile and category is a tab name again.
        if (screen == null || screen.isDestroyed() || !screen.category.equals("search")) {
          return;
        }
        // Copied into a List<Object> for the adapter; search results have no ad slots.
        List<Object> items = new ArrayList<Object>((List<AppArticle>) result);
        screen.showItems(items, false, items.isEmpty());
      }
    }).execute();
  }

  private void showItems(List<Object> items, boolean empty_favorites, boolean no_results) {
    adapter.setItems(items);
    findViewById(R.id.empty_favorites_list_message).setVisibility(empty_favorites ? View.VISIBLE : View.GONE);
    findViewById(R.id.results_nofound).setVisibility(no_results ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens the post with its categories, which only the by-link query of the database joins in.
   */
  private void openPost(final AppArticle article) {
    UILApplication.userAction("ScreenPosts_open", article.link);
    new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener() {
      @Override
      public Object dbOperation() {
        AppArticle full = OurDatabase.getDatabase(getApplication()).appArticleDao().getArticleByLink(article.link);
        // If no row matches the link, the article from the list is used as it is.
        return full == null ? article : full;
      }

      @Override
      public void onExecuted(Object result) {
        ScreenPosts screen = weakReference.get();
        if (screen == null || screen.isFinishing() || screen.isDestroyed()) {
          return;
        }
        Intent i = new Intent(screen, ScreenFullPost.class);
        i.putExtra("AppArticleModel", new AppArticleModel((AppArticle) result));
        i.putExtra("link", article.link);
        screen.startActivity(i);
      }
    }).execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.screenposts_appbar_actions, menu);
    MenuItem search_item = menu.findItem(R.id.action_search);
    SearchView search_view = (SearchView) search_item.getActionView();
    // The keyboard's search key goes straight to search(): SearchView submits no empty query, and
    // an empty search should say it found nothing.
    ((TextView) search_view.findViewById(androidx.appcompat.R.id.search_src_text)).setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ScreenPosts screen = weakReference.get();
        if (screen != null) {
          screen.search(v.getText().toString());
        }
        // Returning true consumes every editor action, so SearchView's own submit does not run a
        // second search.
        return true;
      }
    });
    // Closing the search goes back to the selected tab.
    search_item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // true lets the search field expand.
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        ScreenPosts screen = weakReference.get();
        if (screen != null) {
          TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
          // Reloads the selected tab's list, which also moves category away from "search".
          screen.loadCategory((String) tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        }
        return true;
      }
    });
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((UILApplication) getApplication()).cancelNotifications();
    UILApplication.startMiniController(this);
    // Picks up marks set while this screen was in the background, such as a favourite toggled
    // elsewhere.
    applyUpdates();
    // Skipped while the static flag is set.
    if (!UILApplication.showed_internet_dialog) {
      check_internet_instance = new CheckInternetAsync(new CheckInternetAsync.CheckInternetListener() {
        @Override
        public void onInternetFound() {
        }

        @Override
        public void onInternetNotFound() {
          Activity activity = weakReference.get();
          if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
          }
          UILApplication.showInternetIssueDialog(activity);
        }
      });
      check_internet_instance.execute();
    }
  }

  @Override
  protected void onPause() {
    if (check_internet_instance != null) {
      // Stopped in onPause so that a late result cannot open the dialog over another screen; the
      // next onResume starts a new check.
      check_internet_instance.terminate();
      check_internet_instance = null;
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Releases the native ads the adapter obtained.
    adapter.destroy();
    // Any callback still pending now gets null and returns.
    weakReference.clear();
    super.onDestroy();
  }
}
