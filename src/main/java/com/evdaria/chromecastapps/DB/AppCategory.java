/*
 * A Room entity for a category: an auto-assigned ID and its NAME, which AppArticleDao matches and
 * concatenates.
 */
package com.evdaria.chromecastapps.DB;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A category name, stored in APP_CATEGORY. */
@Entity(tableName = "APP_CATEGORY")
public class AppCategory {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public Long id;
    @ColumnInfo(name = "NAME")
    public String name;
}
