/*
 * Checks, under Robolectric, the app-wide rules the other features rely on: favourites kept by
 * guid in preferences, where native ad slots fall in a list of articles, the country block list,
 * and when ads are on given the licence, demo and start_ad flags. Every test begins with
 * TestSupport.freshStart so static state from an earlier test cannot leak in, and it writes
 * through the same AsyncPreferences instance the application reads.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the shared pieces the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {
    /**
     * JUnit makes a new instance for each test, so these fields always point at that test's
     * Robolectric application and its preferences.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final AsyncPreferences prefs = AsyncPreferences.getInstance(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /**
     * Only guid is set, because the favourites and ad-slot rules checked here read nothing else
     * from an article.
     */
    private static AppArticle article(String guid) {
        AppArticle article = new AppArticle();
        article.guid = guid;
        return article;
    }

    @Test
    public void favouritesToggleByGuidAndPersist() {
        AppArticleModel first = new AppArticleModel(article("g1"));
        AppArticleModel second = new AppArticleModel(article("g2"));
        FavoritesManager favorites = app.getFavoritesManager();
        assertFalse(favorites.isFavorite(first));

        // Adding the same article twice still leaves g1 in the list once, and later additions keep
        // their insertion order.
        favorites.addFavorites(first);
        favorites.addFavorites(first);
        favorites.addFavorites(second);
        assertEquals(Arrays.asList("g1", "g2"), favorites.getGuids());

        favorites.removeFavorites(first);
        assertFalse(favorites.isFavorite(first));
        // kept in the preferences: a new manager sees the same list
        assertEquals(Arrays.asList("g2"), new FavoritesManager(app).getGuids());
    }

    @Test
    public void adSlotsGoAtFirstPosThenEveryGapAndNeverAfterTheLast() {
        // first_ad_pos 2, ads_gap 4
        List<AppArticle> six = new ArrayList<>();
        for (int i = 0; i < 6; i++) six.add(article("g" + i));
        // With first_ad_pos 2 and ads_gap 4, six articles get ads at index 2 and 2+4=6, giving 8
        // items; the next slot, 10, would come after the last article, so no ad goes there.
        List<Object> items = app.buildRecyclerViewItems(six);
        assertEquals(8, items.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals("item " + i, i == 2 || i == 6, items.get(i) instanceof NativeAdElem);
        }
        // With two articles, the slot at index 2 would follow the last article, so no ad is added
        // and the size stays 2.
        assertEquals(2, app.buildRecyclerViewItems(six.subList(0, 2)).size());

        prefs.putBoolean(UILApplication.LICENCE_PURCHASED, true);
        // Once the licence is bought, the list comes back equal to the input, with no ad slots.
        assertEquals(six, app.buildRecyclerViewItems(six));
    }

    @Test
    public void contentIsBlockedOnlyInAListedCountry() {
        // While no country is stored, nothing is blocked, even for a listed country.
        assertFalse("country unknown", UILApplication.isContentLocationBlocked("ES,FR", app));
        prefs.putString(UILApplication.USER_IP_COUNTRY, "ES");
        assertTrue(UILApplication.isContentLocationBlocked("ES,FR", app));
        assertFalse(UILApplication.isContentLocationBlocked("US", app));
        // An empty list blocks nothing, even with ES stored.
        assertFalse(UILApplication.isContentLocationBlocked("", app));
    }

    @Test
    public void adsNeedNoLicenceNoDemoAndStartAd() {
        assertTrue(app.areAdsEnabled());

        // DEMO_24H holds seconds, so the current time is divided down from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // A demo started 60 s ago is inside its 24 h and turns ads off; one started 24 h plus 60 s
        // ago has ended.
        prefs.putLong(UILApplication.DEMO_24H, now - 60);
        assertFalse("demo running", app.areAdsEnabled());
        prefs.putLong(UILApplication.DEMO_24H, now - 24 * 60 * 60 - 60);
        assertTrue("demo over", app.areAdsEnabled());

        prefs.putBoolean("start_ad", false);
        assertFalse(app.areAdsEnabled());
        // start_ad is set back to true so that, in the last check, only the licence turns ads off.
        prefs.putBoolean("start_ad", true);

        prefs.putBoolean(UILApplication.LICENCE_PURCHASED, true);
        assertFalse(app.areAdsEnabled());
    }

    @Test
    public void aPaidBuildStartsPaidWithoutAds() throws Exception {
        // With version name P1.0, startActivityInitializations stores paid=true, and ads are then
        // off from the start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "P1.0";
        UILApplication.startActivityInitializations();
        assertTrue(prefs.getBoolean("paid", false));
        assertFalse(app.areAdsEnabled());
    }
}
