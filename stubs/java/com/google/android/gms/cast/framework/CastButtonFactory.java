// Stand-in for Google Play services' com.google.android.gms.cast.framework.CastButtonFactory: gives
// the app's route button (androidx.mediarouter, real) the selector for cast devices.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setRouteSelector(castSelector());
    }

    /** The menu item has to carry a MediaRouteActionProvider (app:actionProviderClass). */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setRouteSelector(castSelector());
        return item;
    }

    private static MediaRouteSelector castSelector() {
        // The category carries no receiver app ID, unlike the SDK, which builds it from the app's
        // cast options.
        return new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    }
}
