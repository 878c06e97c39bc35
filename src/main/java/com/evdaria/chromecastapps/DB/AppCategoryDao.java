/*
 * findByName returns every row with exactly that name, or an empty list if none. insert adds a row
 * and returns its row id.
 */
package com.evdaria.chromecastapps.DB;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/** Queries over APP_CATEGORY; AppCategoryDao_Impl is their implementation. */
@Dao
public interface AppCategoryDao {
    @Query("SELECT * FROM APP_CATEGORY WHERE NAME=:name")
    List<AppCategory> findByName(String name);

    @Insert
    long insert(AppCategory category);
}
