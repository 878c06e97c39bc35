/*
 * Downloads an RSS feed with Jsoup and stores each item as an AppArticle row, linking it to
 * AppCategory rows through AppArticleCategoryNM rows. The constructor starts the work at once,
 * either on an AsyncTask or on the caller's thread. In both cases the path is syncArticles, then
 * downloadAndParseRemoteData, then updateAppArticles. The listener gets onDataFetched and then
 * onSyncFinished. In async mode onDataFetched runs on the worker thread and onSyncFinished runs on
 * the main thread.
 */
package com.evdaria.chromecastapps;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.AppArticleCategoryNM;
import com.evdaria.chromecastapps.DB.AppCategory;
import com.evdaria.chromecastapps.DB.OurDatabase;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class BlogPostsSynchronization {
    /**
     * Cleared by destroy. A running AsyncSynchronization keeps the reference it was given and
     * still calls back.
     */
    private Listener listener;

    /**
     * Both callbacks have empty bodies, so a caller overrides only the ones it needs.
     */
    public static class Listener {
        public void onDataFetched(List<AppArticle> fetchedAppArticles) {}
        public void onSyncFinished(boolean result_ok) {}
    }

    private static class AsyncSynchronization extends AsyncTask<Void, Void, Boolean> {
        private UILApplication mApplication;
        private boolean quick_mode = false;
        private boolean mark_new_articles_as_checked = false;
        private String url;
        private Listener listener;

        public AsyncSynchronization(UILApplication app, String url, Boolean quick_mode, Boolean mark_new_articles_as_checked, Listener listener) {
            this.mApplication = app;
            this.url = url;
            this.quick_mode = quick_mode;
            this.listener = listener;
            this.mark_new_articles_as_checked = mark_new_articles_as_checked;
        }

        /**
         * Runs off the main thread, so onDataFetched is delivered from this worker thread too.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            return syncArticles(mApplication, url, quick_mode, mark_new_articles_as_checked, listener);
        }

        /**
         * AsyncTask calls this on the main thread, which makes it the point to update the UI after
         * a sync.
         */
        @Override
        protected void onPostExecute(Boolean result_ok) {
            if (listener != null) {
                listener.onSyncFinished(result_ok);
            }
        }
    }

    /**
     * In synchronous mode the network and database work blocks the calling thread. The listener is
     * then used without a null check, so callers must pass one.
     */
    public BlogPostsSynchronization(UILApplication app, String url, Boolean quick_mode, Boolean run_async, Boolean mark_new_articles_as_checked, Listener listener) {
        this.listener = listener;
        if (run_async) {
            new AsyncSynchronization(app, url, quick_mode, mark_new_articles_as_checked, this.listener).execute();
        } else {
            boolean result_ok;
            if (syncArticles(app, url, quick_mode, mark_new_articles_as_checked, this.listener)) {
                result_ok = true;
            } else {
                result_ok = false;
            }
            this.listener.onSyncFinished(result_ok);
        }
    }

    static boolean syncArticles(UILApplication app, String url, Boolean quick_mode, Boolean mark_new_articles_as_checked, Listener listener) {
        return downloadAndParseRemoteData(app, url, quick_mode, mark_new_articles_as_checked, listener);
    }

    /**
     * Returns false only when the download or parsing fails. A null url, or a page without a
     * channel tag, still returns true, but no articles reach onDataFetched.
     */
    private static boolean downloadAndParseRemoteData(UILApplication app, String url, Boolean quick_mode,
                                                      Boolean mark_new_articles_as_checked, Listener listener) {
        Document doc = null;
        List<AppArticle> fetchedAppArticles = null;
        boolean new_articles_added = false;
        if(url != null) {
            try {
                // Quick mode makes a single 5-second attempt. Network errors leave doc null, which
                // returns false below. Any other exception goes to the outer catch and is recorded
                // in Crashlytics.
                if(quick_mode) {
                    try
                    {
                        doc = Jsoup.connect(url).timeout(5000).get();
                    } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
                        doc = null;
                    }
                } else {
                    // Full mode allows up to three 60-second attempts. A timeout or socket error
                    // on the first attempt leads to a second. A timeout on the second leads to a
                    // third, but a socket error on the second returns false. Any failure on the
                    // third returns false. An unknown host on the first attempt gives up at once.
                    try
                    {
                        doc = Jsoup.connect(url).timeout(60000).get();
                    } catch (SocketTimeoutException | SocketException e1) {
                        // Retry the download after a network failure
                        try {
                            doc = Jsoup.connect(url).timeout(60000).get();
                        } catch (SocketTimeoutException e2) {
                            try {
                                doc = Jsoup.connect(url).timeout(60000).get();
                            } catch (Exception e3) {
                                return false;
                            }
                        } catch (SocketException e2) {
                            return false;
                        }
                    } catch (UnknownHostException e1) {
                        return false;
                    }
                }
                // Only quick mode can reach this point with a null document.
                if(doc == null) {
                    return false;
                }
                try {
                    String docString = doc.toString();
                    // A body without a channel element is taken as not being a feed and is skipped
                    // without error.
                    if (docString.contains("<channel>")) {
                        fetchedAppArticles = updateAppArticles(app, doc, mark_new_articles_as_checked);
                        new_articles_added = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (SQLiteException sqliteEx) {
                FirebaseCrashlytics.getInstance().recordException(sqliteEx);
                return false;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("PostsFragment", e.toString());
                return false;
            }
        }

        if(new_articles_added && fetchedAppArticles!=null && listener!=null) {
            listener.onDataFetched(fetchedAppArticles);
        }

        return true;
    }

    /**
     * Builds the list handed to onDataFetched, in feed order. The list includes unchanged articles
     * that are already stored, not only the ones that were inserted.
     */
    private static List<AppArticle> updateAppArticles(UILApplication application, Document doc, Boolean mark_new_as_checked) {
        List<AppArticle> fetchedAppArticles = new ArrayList<>();
        Elements articles = doc.select("item");
        for (Element article : articles) {
            // Each item is parsed again on its own with the XML parser, so the selectors below
            // find only that item's child elements.
            Document document = Jsoup.parse(article.outerHtml(), "", Parser.xmlParser());
            String guid = document.select("guid").text();
            String remotePubDate = document.select("pubDate").text();
            OurDatabase database = OurDatabase.getDatabase(application);
            AppArticle appArticle;
            List<AppArticle> appArticlesFound =
                    database.appArticleDao().findByGuid(guid);
            // Articles are matched by guid. If the stored pubDate equals the feed's, the stored
            // row is reused as it is. That skips field updates, isNew, and category linking for
            // that article.
            if(appArticlesFound.size()==0) {
                appArticle = new AppArticle();
            } else {
                appArticle = appArticlesFound.get(0);
                if(appArticle.pubDate.equals(remotePubDate)) {
                    fetchedAppArticles.add(appArticle);
                    continue;
                }
            }
            // For a known guid with a changed pubDate, the loaded row keeps its id and is refilled
            // and inserted again.
            appArticle.guid = guid;
            appArticle.pubDate = remotePubDate;
            // Converts a string such as weekday, day, English month name, year, time and zone
            // offset into year-month-day hour:minute:second.millis in the device's default time
            // zone. If parsing fails, the error is only logged and date keeps its previous value.
            try {
                SimpleDateFormat format =
                        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date date = format.parse(remotePubDate);
                SimpleDateFormat ourFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                appArticle.date = ourFormat.format(date);
            } catch (Exception e) {
                Log.e("AppArticle Saver", e.getMessage());
            }
            /* Article Fields */
            appArticle.title = document.select("item").select("title").text();
            appArticle.link = document.select("item").select("link").text();
            appArticle.description = document.select("description").text();
            appArticle.content = document.select("content|encoded").text();
            // Applied to updated articles as well as new ones, so a changed pubDate can reset the
            // checked state.
            appArticle.checked = mark_new_as_checked;
            /* Article Extra Fields */
            appArticle.author = document.select("author").text();
            appArticle.packageId = document.select("package").text();
            // The thumbnail comes from the url attribute of the media:content element, not from
            // its text.
            appArticle.thumbnail = document.select("media|content").attr("url");
            appArticle.appTitle = document.select("app_title").text();
            appArticle.notAvailableCountries = document.select("not_available_countries").text();
            appArticle.rating = document.select("rating").text();
            appArticle.version = document.select("version").text();
            appArticle.youtubeId = document.select("youtube_id").text();
            /* Special internal fields */
            appArticle.isNew = true;
            appArticle.disabled = false;
            appArticle.playedSeconds = 0;
            appArticle.totalSeconds = 0;

            // Perform the insert
            Long appArticleId = database.appArticleDao().insert(appArticle);
            appArticle.id = appArticleId;
            // Adds the article to the "all" list first, then to each of its category lists in the
            // loop below.
            application.addRecyclerViewNewItemAndMarkAsUpdated(appArticle, "all");
            Elements categories = document.select("category");
            for (Element category : categories) {
                String category_name = category.text();
                // Accents are removed so that names differing only in accents share one category.
                // NFD splits "é" into "e" plus a combining mark, and the regex drops the mark, so
                // "Música" becomes "Musica".
                category_name = Normalizer.normalize(category_name, Normalizer.Form.NFD);
                category_name = category_name.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                AppCategory appCategory;
                List<AppCategory> appCategories =
                        database.appCategoryDao().findByName(category_name);
                if(appCategories.size()==0) {
                    appCategory = new AppCategory();
                    appCategory.name = category_name;

                    // Perform the insert
                    Long appCategoryId = database.appCategoryDao().insert(appCategory);
                    appCategory.id = appCategoryId;
                } else {
                    appCategory = appCategories.get(0);
                }
                // The link row is inserted only if this article and category are not already
                // linked, so syncing the same item twice creates no duplicate.
                List<AppArticleCategoryNM> appArticleCategories =
                        database.appArticleCategoryNMDao().findRelation(
                                appArticle.id, appCategory.id);
                if(appArticleCategories.size()==0) {
                    AppArticleCategoryNM appArticleCategory = new AppArticleCategoryNM();
                    appArticleCategory.appArticleid = appArticle.id;
                    appArticleCategory.appCategoryid = appCategory.id;

                    // Perform the insert
                    Long appArticleCategoryId = database.appArticleCategoryNMDao().insert(appArticleCategory);
                    appArticleCategory.id = appArticleCategoryId;
                }
                // Runs for every category, including ones that were already linked.
                application.addRecyclerViewNewItemAndMarkAsUpdated(appArticle, category_name);
            }
            fetchedAppArticles.add(appArticle);
        }
        // Runs once after the loop, even when the feed had no items.
        OurDatabase.getDatabase(application).appArticleDao().removeNewTagsExcess();
        return fetchedAppArticles;
    }

    /**
     * Only the listener is cleared, so a later synchronous call or a running task is not stopped
     * by this.
     */
    public void destroy() {
        listener = null;
    }

}
