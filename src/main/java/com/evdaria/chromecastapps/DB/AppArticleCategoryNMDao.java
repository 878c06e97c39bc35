/*
 * findRelation looks up the link rows for one article and category pair, and an empty list means
 * none exist. insert adds a row, returns its row id and aborts on a constraint conflict.
 */
package com.evdaria.chromecastapps.DB;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/** Queries over APP_ARTICLE_CATEGORY_NM; AppArticleCategoryNMDao_Impl is their implementation. */
@Dao
public interface AppArticleCategoryNMDao {
    @Query("SELECT * FROM APP_ARTICLE_CATEGORY_NM WHERE APP_ARTICLEID=:appArticleId AND APP_CATEGORYID=:appCategoryId")
    List<AppArticleCategoryNM> findRelation(Long appArticleId, Long appCategoryId);

    @Insert
    long insert(AppArticleCategoryNM relation);
}
