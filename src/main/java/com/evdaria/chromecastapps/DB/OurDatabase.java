/*
 * Builds one Room database named apps_guides_db per process on first request and hands out its
 * three DAOs.
 */
package com.evdaria.chromecastapps.DB;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The app's Room database; OurDatabase_Impl is its implementation. */
@Database(entities = {AppArticle.class, AppArticleCategoryNM.class, AppCategory.class}, version = 4)
public abstract class OurDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "apps_guides_db";
    private static volatile OurDatabase instance;

    public abstract AppArticleDao appArticleDao();

    public abstract AppArticleCategoryNMDao appArticleCategoryNMDao();

    public abstract AppCategoryDao appCategoryDao();

    public static OurDatabase getDatabase(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads from building two databases.
        if (instance == null) {
            synchronized (OurDatabase.class) {
                if (instance == null) {
                    // With no migrations given, a schema version change drops and recreates the
                    // tables, so stored articles are lost at that point.
                    instance = Room.databaseBuilder(context.getApplicationContext(), OurDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
