/*
 * Reads the guid list from one preference string, changes it in memory and writes the whole array
 * back. Entries keep their insertion order and never repeat.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.util.Log;

import com.evdaria.chromecastapps.Models.AppArticleModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite posts, kept as a JSON array of guids in AsyncPreferences.
 */
public class FavoritesManager {
    private static final String TAG = "FavoritesManager";
    private static final String FAVORITES_KEY = "favorites_guids";
    private final Context context;

    public FavoritesManager(Context context) {
        // Holds the application context, so a manager kept around holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a fresh list. Unparsable stored text is logged, and the list then holds only the
     * entries read before the error, or none.
     */
    public synchronized List<String> getGuids() {
        List<String> guids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AsyncPreferences.getInstance(context).getString(FAVORITES_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                guids.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return guids;
    }

    public boolean isFavorite(AppArticleModel article) {
        return getGuids().contains(article.getGuid());
    }

    /**
     * synchronized keeps the read and the write of one change together for calls on the same
     * manager.
     */
    public synchronized void addFavorites(AppArticleModel article) {
        List<String> guids = getGuids();
        if (!guids.contains(article.getGuid())) {
            guids.add(article.getGuid());
            save(guids);
        }
    }

    public synchronized void removeFavorites(AppArticleModel article) {
        List<String> guids = getGuids();
        // Saves only when the guid was present.
        if (guids.remove(article.getGuid())) {
            save(guids);
        }
    }

    private void save(List<String> guids) {
        AsyncPreferences.getInstance(context).putString(FAVORITES_KEY, new JSONArray(guids).toString());
    }
}
