/*
 * A Room entity for a many-to-many link row, holding one article ID and one category ID per row.
 * The article queries join through it.
 */
package com.evdaria.chromecastapps.DB;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The link between an article and one of its categories, stored in APP_ARTICLE_CATEGORY_NM. */
@Entity(tableName = "APP_ARTICLE_CATEGORY_NM")
public class AppArticleCategoryNM {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public Long id;
    @ColumnInfo(name = "APP_ARTICLEID")
    public Long appArticleid;
    @ColumnInfo(name = "APP_CATEGORYID")
    public Long appCategoryid;
}
