/*
 * Fetches posts from the blog server's RSS feed by building a feed URL and running it through a
 * FeedRequest. Each call makes a new request and caches nothing. The request downloads the feed,
 * cuts it into items and turns each item into AppArticleModel objects with the application's own
 * article parser. It then hands the whole list, or a failure, to the caller's listener. Requests
 * go to the shared thread pool, so several can run at once.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Asks the blog server's feed for posts that are not in the local database: one post by its slug,
 * or the posts related to a post. The request runs off the main thread and the listener hears the
 * answer on the main thread; the posts are not stored.
 */
public class ServerDataSyncAsync {
    private static final String TAG = "ServerDataSyncAsync";
    /**
     * Kept so each request can parse feed items with the application's article parser.
     */
    private UILApplication mApplication;
    private String domain;

    public interface GetPostsDataListener {
        void onGetPosts(List<AppArticleModel> articles);
        void onServerError();
    }

    public ServerDataSyncAsync(Application application, String domain) {
        this.mApplication = (UILApplication) application;
        this.domain = domain;
    }

    /**
     * An unknown slug answers an empty list.
     */
    public void loadArticleBySlug(String slug, GetPostsDataListener listener) {
        // The count of 1 keeps only the first post the feed returns for that name.
        new FeedRequest(mApplication, "http://" + domain + "/feed/?name=" + slug, 1, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * At most count posts sharing a category with the article, the article itself excluded.
     */
    public void loadArticlesAsyncRelated(int count, AppArticleModel article, GetPostsDataListener listener) {
        // Only the slug of the article's link is sent, so any category matching or exclusion is up
        // to the server. executeOnExecutor with the thread pool runs the request beside other
        // AsyncTasks instead of queuing it behind them.
        new FeedRequest(mApplication, "http://" + domain + "/feed/?related=" + Util.getSlug(article.getLink()), count, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so a running request holds no reference to the outer object, only to the application
     * and the listener.
     */
    private static class FeedRequest extends AsyncTask<Void, Void, List<AppArticleModel>> {
        private UILApplication mApplication;
        private String url;
        private int count;
        private GetPostsDataListener listener;

        FeedRequest(UILApplication app, String url, int count, GetPostsDataListener listener) {
            this.mApplication = app;
            this.url = url;
            this.count = count;
            this.listener = listener;
        }

        /**
         * Returns null on a failed request, which the listener hears as onServerError.
         */
        @Override
        protected List<AppArticleModel> doInBackground(Void... voids) {
            try {
                // The timeout is 10 seconds. Jsoup's get() throws on a timeout or an error status,
                // and the catch turns that into null.
                Document doc = Jsoup.connect(url).timeout(10000).get();
                List<AppArticleModel> articles = new ArrayList<>();
                for (Element item : doc.select("item")) {
                    // The cap is checked before each item. With count 3, the fourth item breaks
                    // the loop, and count 0 returns an empty list without parsing. If one item
                    // yields several articles, they are all added, so the list can end up longer
                    // than count.
                    if (articles.size() >= count) {
                        break;
                    }
                    // Each item is read on its own, as parseArticleData reads the whole document.
                    Document item_document = Jsoup.parse(item.outerHtml(), "", Parser.xmlParser());
                    for (AppArticle article : mApplication.parseArticleData(item_document)) {
                        // As the database's by-link query joins them, for the categories card.
                        article.categories = TextUtils.join(", ", item.select("category").eachText());
                        articles.add(new AppArticleModel(article));
                    }
                }
                return articles;
            } catch (Exception e) {
                // Any exception, a parse failure included, drops the whole result rather than
                // returning the posts read so far.
                Log.e(TAG, "Request to " + url + " failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AppArticleModel> articles) {
            // onPostExecute runs on the main thread, so both listener callbacks can touch views.
            if (articles == null) {
                listener.onServerError();
            } else {
                listener.onGetPosts(articles);
            }
        }
    }
}
