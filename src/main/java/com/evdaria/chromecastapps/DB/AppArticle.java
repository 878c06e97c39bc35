/*
 * A Room entity for one APP_ARTICLE row, read and written through AppArticleDao.
 */
package com.evdaria.chromecastapps.DB;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One blog post, stored in APP_ARTICLE. Every column is nullable; the boxed types are the ones
 * AppArticleDao_Impl binds and reads.
 */
@Entity(tableName = "APP_ARTICLE")
public class AppArticle {
    /**
     * Null on a new object, so SQLite assigns the next row id on insert. The REPLACE insert in
     * AppArticleDao then always adds a row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public Long id;
    @ColumnInfo(name = "AUTHOR")
    public String author;
    @ColumnInfo(name = "CHECKED")
    public Boolean checked;
    @ColumnInfo(name = "CONTENT")
    public String content;
    /**
     * The ordering key for the DATE DESC lists. updateAsNewArticle sets it to the current SQLite
     * datetime text.
     */
    @ColumnInfo(name = "DATE")
    public String date;
    @ColumnInfo(name = "DESCRIPTION")
    public String description;
    /**
     * removeDuplicates keeps only the lowest-rowid row for each GUID, and FavoritesManager stores
     * this value.
     */
    @ColumnInfo(name = "GUID")
    public String guid;
    @ColumnInfo(name = "LINK")
    public String link;
    @ColumnInfo(name = "PACKAGE_ID")
    public String packageId;
    @ColumnInfo(name = "YOUTUBE_ID")
    public String youtubeId;
    @ColumnInfo(name = "PUB_DATE")
    public String pubDate;
    @ColumnInfo(name = "THUMBNAIL")
    public String thumbnail;
    @ColumnInfo(name = "TITLE")
    public String title;
    @ColumnInfo(name = "APP_TITLE")
    public String appTitle;
    @ColumnInfo(name = "NOT_AVAILABLE_COUNTRIES")
    public String notAvailableCountries;
    @ColumnInfo(name = "RATING")
    public String rating;
    @ColumnInfo(name = "VERSION")
    public String version;
    /**
     * removeNewTagsExcess clears it on all but the three rows with the latest DATE.
     */
    @ColumnInfo(name = "IS_NEW")
    public Boolean isNew;
    /**
     * A value of 1 hides the row from the list and search queries.
     */
    @ColumnInfo(name = "DISABLED")
    public Boolean disabled;
    @ColumnInfo(name = "PLAYED_SECONDS")
    public Integer playedSeconds;
    @ColumnInfo(name = "TOTAL_SECONDS")
    public Integer totalSeconds;
    /**
     * getArticleByLink fills it with the article's APP_CATEGORY names, joined by ", ".
     */
    @ColumnInfo(name = "CATEGORIES")
    public String categories;
    @ColumnInfo(name = "WATCH_URL")
    public String watchUrl;
}
