/*
 * Declares the article queries plus two helpers for running them off the main thread. List queries
 * hide rows with DISABLED = 1 and mostly sort by DATE, newest first. The updates and deletes
 * change flags, dates and duplicates, keyed by LINK, GUID or ID. A caller wraps DAO calls in an
 * AsyncListener, and AsyncRequest passes its dbOperation result back to onExecuted on the main
 * thread.
 */
package com.evdaria.chromecastapps.DB;

import android.os.AsyncTask;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Queries over APP_ARTICLE; AppArticleDao_Impl is their implementation. */
@Dao
public interface AppArticleDao {
    /**
     * REPLACE deletes a row that clashes on ID and inserts the new one. With a null ID there is no
     * clash.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(AppArticle article);

    @Query("SELECT * FROM APP_ARTICLE WHERE GUID=:guid_")
    List<AppArticle> findByGuid(String guid_);

    @Query("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 ORDER BY DATE DESC")
    List<AppArticle> getAllArticles();

    /**
     * The scalar subquery joins categories to the articles with the same LINK and concatenates
     * their names with ", " into CATEGORIES. It yields null when there are none.
     */
    @Query("SELECT APP_ARTICLE.*, (SELECT GROUP_CONCAT(APP_CATEGORY.NAME, ', ' ) FROM APP_CATEGORY JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID = APP_CATEGORY.ID) JOIN APP_ARTICLE ON (APP_ARTICLE.ID=APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID)  WHERE  LINK = :link) AS CATEGORIES FROM APP_ARTICLE WHERE LINK = :link")
    AppArticle getArticleByLink(String link);

    @Query("SELECT * FROM APP_ARTICLE WHERE YOUTUBE_ID = :youtubeId")
    AppArticle getArticleByYoutubeId(String youtubeId);

    @Query("SELECT APP_ARTICLE.* FROM APP_ARTICLE JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLEID = APP_ARTICLE.ID) JOIN APP_CATEGORY ON(APP_CATEGORYID = APP_CATEGORY.ID) WHERE (DISABLED!=1) AND  (APP_CATEGORY.NAME=:category)  ORDER BY DATE DESC")
    List<AppArticle> getArticlesByCategory(String category);

    /**
     * Only the columns are upper-cased, so the caller must pass an upper-case pattern with its own
     * wildcards; for example, "%PLAY%" matches a title "Player".
     */
    @Query("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND (UPPER(TITLE) LIKE :searchString OR UPPER(CONTENT) LIKE :searchString OR UPPER(AUTHOR) LIKE :searchString OR UPPER(PACKAGE_ID) LIKE :searchString OR UPPER(APP_TITLE) LIKE :searchString)")
    List<AppArticle> getArticlesBySearchString(String searchString);

    /**
     * An empty list expands to IN () and matches nothing, giving an empty result.
     */
    @Query("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND GUID in (:guidList) ORDER BY APP_TITLE ASC, TITLE ASC")
    List<AppArticle> getArticlesFromGuidList(List<String> guidList);

    @Query("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND ID in (:idList) ORDER BY APP_TITLE ASC, TITLE ASC")
    List<AppArticle> getArticlesFromIdList(List<Long> idList);

    @Query("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND PACKAGE_ID in (:packageIdList) ORDER BY DATE DESC")
    List<AppArticle> getArticlesFromPackageIdList(List<String> packageIdList);

    /**
     * Returns up to 10 articles in random order that are linked to any category of the article
     * with this LINK.
     */
    @Query("SELECT APP_ARTICLE.* FROM APP_ARTICLE JOIN APP_ARTICLE_CATEGORY_NM ON APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID=APP_ARTICLE.ID WHERE APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID IN (SELECT APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID FROM APP_ARTICLE_CATEGORY_NM JOIN  APP_ARTICLE ON (APP_ARTICLE.ID = APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID) WHERE LINK = :articleLink) ORDER BY RANDOM() LIMIT 10;")
    List<AppArticle> getRelatedArticles(String articleLink);

    /**
     * Setting DATE to datetime('now') sorts the article first in the DATE DESC lists and keeps it
     * among the rows removeNewTagsExcess spares.
     */
    @Query("UPDATE APP_ARTICLE SET IS_NEW = 1, DATE = datetime('now'), PUB_DATE = :pubDate WHERE LINK = :link")
    void updateAsNewArticle(String pubDate, String link);

    /**
     * Keeps IS_NEW only on the three latest rows by DATE, disabled rows included.
     */
    @Query("UPDATE APP_ARTICLE SET IS_NEW = 0 WHERE ID NOT IN (SELECT ID FROM APP_ARTICLE ORDER BY DATE  DESC LIMIT 3)")
    void removeNewTagsExcess();

    @Query("UPDATE APP_ARTICLE SET DISABLED=1 WHERE GUID=:guid")
    void markArticleAsDisabled(String guid);

    /**
     * Keeps the lowest rowid of each GUID group, and NULL GUIDs form one group too.
     */
    @Query("DELETE FROM APP_ARTICLE  WHERE rowid NOT IN (SELECT MIN(rowid) FROM APP_ARTICLE GROUP BY GUID)")
    void removeDuplicates();

    /** A database operation: dbOperation() runs off the main thread, onExecuted() on it. */
    class AsyncListener {
        public Object dbOperation() {
            return null;
        }

        public void onExecuted(Object result) {
        }
    }

    /** Runs its listener's dbOperation() in the background and hands the result to onExecuted(). */
    class AsyncRequest extends AsyncTask<Void, Void, Object> {
        private final AsyncListener listener;

        public AsyncRequest(AsyncListener listener) {
            this.listener = listener;
        }

        /**
         * A zero-argument overload, so a call to execute() picks it over AsyncTask's varargs
         * execute and runs the request on the shared pool in parallel.
         */
        public void execute() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return listener.dbOperation();
        }

        @Override
        protected void onPostExecute(Object result) {
            listener.onExecuted(result);
        }
    }
}
