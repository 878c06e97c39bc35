/*
 * Builds the TV home screen from the local article database and keeps it fresh. onCreate installs
 * the browse fragment and calls loadRows, which reads categories and their posts on a background
 * task into an ordered map. showRows turns that map into rows. After the first read a feed sync
 * starts when needed; a successful sync records its time and reads the rows again without another
 * sync check. Card clicks go through openArticle, and every callback reaches the activity through
 * a weak reference, returning early once it is finishing or destroyed.
 */
package com.evdaria.chromecastapps.atv;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.BlogPostsSynchronization;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.AppArticleDao;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenFullPost;
import com.evdaria.chromecastapps.UILApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TV main screen: a leanback browse of the stored posts, one row per category, cards by
 * CardPresenter. The feed is synced first when the database is empty or the last sync is stale.
 */
public class TvBrowseActivity extends FragmentActivity {
    private static final String TAG = "TvBrowseActivity";
    /**
     * Preferences key for the time of the last successful sync, in epoch milliseconds; it is
     * written only after a sync succeeds.
     */
    private static final String LAST_SYNC = "atv_last_sync_timestamp";
    /**
     * One hour. A never-synced install reads lastSync as 0, so its age is the whole epoch time and
     * the first launch always syncs.
     */
    private static final long SYNC_MAX_AGE_MS = 60 * 60 * 1000;

    private BrowseSupportFragment mBrowseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_activity_tv);

        mBrowseFragment = new BrowseSupportFragment();
        mBrowseFragment.setTitle(getString(R.string.app_name));
        mBrowseFragment.setBrandColor(ContextCompat.getColor(this, R.color.fastlane_background));
        // Rows stay empty until the database read ends and showRows swaps in a new adapter.
        mBrowseFragment.setAdapter(new ArrayObjectAdapter(new ListRowPresenter()));
        // Weak, so the fragment's click listener can't keep a closed activity alive.
        final WeakReference<TvBrowseActivity> activityRef = new WeakReference<>(this);
        mBrowseFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                TvBrowseActivity activity = activityRef.get();
                if (activity == null) return;
                // Every card is an AppArticleModel, since showRows adds nothing else.
                activity.openArticle((AppArticleModel) item);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_browse_fragment, mBrowseFragment).commit();

        UILApplication.userAction("AndroidTV_browse", "");
        // true allows one sync check. The reread after a sync passes false, so a sync can't start
        // another one.
        loadRows(true);
    }

    /**
     * Reads the categories and their posts off the main thread, then shows them. With
     * syncIfNeeded, an empty database or a stale last sync starts a feed sync, after which the
     * rows are read again.
     */
    private void loadRows(final boolean syncIfNeeded) {
        final WeakReference<TvBrowseActivity> activityRef = new WeakReference<>(this);
        final UILApplication app = (UILApplication) getApplication();
        new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener() {
            @Override
            public Object dbOperation() {
                Map<String, List<AppArticleModel>> rows = new LinkedHashMap<>();
                OurDatabase db = OurDatabase.getDatabase(app);
                // Sorted by name and kept in a LinkedHashMap, so rows appear alphabetically. A
                // category with no posts gets no row.
                Cursor cursor = db.query("SELECT NAME FROM APP_CATEGORY ORDER BY NAME", null);
                try {
                    while (cursor.moveToNext()) {
                        List<AppArticleModel> models = new ArrayList<>();
                        // A post returned for several categories becomes a card in each of those
                        // rows.
                        for (AppArticle article : app.getArticlesByCategory(cursor.getString(0))) {
                            // Read by link so the model carries its categories for the details.
                            models.add(new AppArticleModel(db.appArticleDao().getArticleByLink(article.link)));
                        }
                        if (!models.isEmpty()) rows.put(cursor.getString(0), models);
                    }
                } finally {
                    // Closed in finally, so an exception from an article read still releases the
                    // cursor.
                    cursor.close();
                }
                return rows;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onExecuted(Object result) {
                TvBrowseActivity activity = activityRef.get();
                // The read can finish after the user left; then nothing is shown and no sync
                // starts.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                Map<String, List<AppArticleModel>> rows = (Map<String, List<AppArticleModel>>) result;
                activity.showRows(rows);
                // Reads 0 when no sync has ever succeeded.
                long lastSync = AsyncPreferences.getInstance(app).getLong(LAST_SYNC, 0);
                // Example: with rows stored and the last sync 30 minutes ago, the rows show and no
                // sync starts. At 61 minutes the stored rows show at once and a sync runs behind
                // them. An empty map syncs whatever the age.
                if (syncIfNeeded && (rows.isEmpty()
                        || System.currentTimeMillis() - lastSync > SYNC_MAX_AGE_MS)) {
                    // Passes along whether there was nothing to show, so a failed sync warns only
                    // then.
                    activity.syncFeed(rows.isEmpty());
                }
            }
        }).execute();
    }

    /**
     * A new adapter replaces the old one, so a reread after a sync rebuilds every row. Header ids
     * count from 0 in map order.
     */
    private void showRows(Map<String, List<AppArticleModel>> rows) {
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        long headerId = 0;
        for (Map.Entry<String, List<AppArticleModel>> entry : rows.entrySet()) {
            ArrayObjectAdapter cards = new ArrayObjectAdapter(new CardPresenter());
            cards.addAll(0, entry.getValue());
            rowsAdapter.add(new ListRow(new HeaderItem(headerId++, entry.getKey()), cards));
        }
        mBrowseFragment.setAdapter(rowsAdapter);
    }

    private void syncFeed(final boolean databaseEmpty) {
        Log.d(TAG, "Syncing feed, database empty: " + databaseEmpty);
        final WeakReference<TvBrowseActivity> activityRef = new WeakReference<>(this);
        // The listener holds the activity weakly, so a sync ending after it closed does nothing.
        new BlogPostsSynchronization((UILApplication) getApplication(),
                getString(R.string.main_notifications_feed), false, true, true,
                new BlogPostsSynchronization.Listener() {
                    @Override
                    public void onSyncFinished(boolean result_ok) {
                        TvBrowseActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                        if (result_ok) {
                            // The time is written only on success, so a failed sync is tried again
                            // on the next launch.
                            AsyncPreferences.getInstance(activity.getApplication())
                                    .putLong(LAST_SYNC, System.currentTimeMillis());
                            activity.loadRows(false);
                        } else if (databaseEmpty) {
                            // Nothing stored and nothing downloaded: tell the user why the
                            // screen stays empty.
                            UILApplication.showInternetIssueDialog(activity);
                        }
                    }
                });
    }

    /**
     * App posts open their details; video posts open the preroll when ads are on, else the video
     * details. Each gets the post and its link.
     */
    private void openArticle(AppArticleModel article) {
        // Used for every post that is not a video post.
        Class<?> screen = AppDetailsActivity.class;
        if (ScreenFullPost.getPostType(article) == ScreenFullPost.VIDEO_POST) {
            screen = ((UILApplication) getApplication()).areAdsEnabled()
                    ? VideoAdActivity.class : VideoDetailsActivity.class;
        }
        UILApplication.userAction("AndroidTV_open_post", article.getLink());
        Intent intent = new Intent(this, screen);
        intent.putExtra("AppArticleModel", article);
        intent.putExtra("link", article.getLink());
        startActivity(intent);
    }
}
