/*
 * Tests the application-level rules behind the post list without opening a screen: where
 * buildRecyclerViewItems places ad slots, how getArticlesByCategory serves the special lists and
 * real categories, what getArticlesBySearchString matches, and how a BlogPostsSynchronization run
 * merges a changed feed. Every test starts from TestSupport.freshStart and
 * ensureActivityInitializations, then syncs the stub feed into the database whenever it needs
 * stored posts. Database reads and the sync run through offMainThread, and the sync's outcome
 * comes back through its listener.
 */
package com.evdaria.chromecastapps;

import static com.evdaria.chromecastapps.TestSupport.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** The rules the post list rests on: ad slots, the special lists, the search pattern, the sync and its update flags. */
@RunWith(RobolectricTestRunner.class)
public class PostListRulesTest {
    private UILApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        UILApplication.ensureActivityInitializations();
        app = (UILApplication) RuntimeEnvironment.getApplication();
    }

    private boolean sync() throws Exception {
        // A one-element array lets the anonymous listener hand its result out; it is read only
        // after offMainThread returns, so a listener that was never called, or called later,
        // leaves false.
        final boolean[] ok = {false};
        offMainThread(() -> new BlogPostsSynchronization(app, app.getString(R.string.main_notifications_feed),
                false, false, false, new BlogPostsSynchronization.Listener() {
                    @Override
                    public void onSyncFinished(boolean result_ok) {
                        ok[0] = result_ok;
                    }
                }));
        return ok[0];
    }

    private List<String> titles(String category) throws Exception {
        List<String> titles = new ArrayList<>();
        for (AppArticle a : offMainThread(() -> app.getArticlesByCategory(category))) titles.add(a.title);
        return titles;
    }

    private List<String> found(String query) throws Exception {
        List<String> titles = new ArrayList<>();
        for (AppArticle a : offMainThread(() -> app.getArticlesBySearchString(query))) titles.add(a.title);
        return titles;
    }

    private static List<Integer> adPositions(List<Object> items) {
        List<Integer> positions = new ArrayList<>();
        // Collects the indexes of ad slots; with seven posts this gives [2, 6].
        for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof NativeAdElem) positions.add(i);
        return positions;
    }

    @Test
    public void adSlotsGoAtFirstAdPosThenEveryAdsGapOnlyWhileAdsAreOn() {
        List<AppArticle> posts = new ArrayList<>();
        for (int i = 0; i < 7; i++) posts.add(new AppArticle());
        // Trace for seven posts: indexes 0 and 1 are posts, 2 is a slot, 3 to 5 are posts, 6 is a
        // slot and 7 and 8 are posts, nine items in all; two posts give no slot because none would
        // have a post after it, while three posts get one at 2.
        assertEquals(Arrays.asList(2, 6), adPositions(app.buildRecyclerViewItems(posts)));
        assertEquals(Arrays.asList(), adPositions(app.buildRecyclerViewItems(posts.subList(0, 2))));
        assertEquals(Arrays.asList(2), adPositions(app.buildRecyclerViewItems(posts.subList(0, 3))));

        // Once the purchased-licence flag is stored, the same seven posts get no slot at all.
        AsyncPreferences.getInstance(app).putBoolean(UILApplication.LICENCE_PURCHASED, true);
        assertEquals(Arrays.asList(), adPositions(app.buildRecyclerViewItems(posts)));
    }

    @Test
    public void specialListsAndCategoriesReadTheDatabase() throws Exception {
        assertTrue(sync());
        // The editor_choices list comes back in this order, radio post first.
        assertEquals(Arrays.asList("Radio Stream Cast: live radio on the speakers",
                "Photo Frame Cast: your photos on the TV"), titles("editor_choices"));
        assertEquals(Arrays.asList("Radio Stream Cast: live radio on the speakers"), titles("Music"));
        // A category that no stored post carries yields an empty list rather than an error.
        assertEquals(Arrays.asList(), titles("Sports"));

        AppArticle quiz = offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao()
                .getArticleByLink("http://localhost:8765/party-quiz-tv/"));
        AppArticle gone = new AppArticle();
        // This favourite's guid matches no stored post, so my_list shows only the quiz post that
        // is actually in the database.
        gone.guid = "http://localhost:8765/?p=999";
        app.getFavoritesManager().addFavorites(new AppArticleModel(gone));
        app.getFavoritesManager().addFavorites(new AppArticleModel(quiz));
        assertEquals(Arrays.asList("Party Quiz TV: a quiz game for the whole family"), titles("my_list"));
    }

    @Test
    public void searchMatchesAnyCaseInTitleContentAuthorPackageAndKeepsQuotes() throws Exception {
        assertTrue(sync());
        // The query is matched whatever its case; only the radio post contains these words.
        assertEquals(Arrays.asList("Radio Stream Cast: live radio on the speakers"), found("LICENCES limit"));
        // Matches the cloud player through its package id, again ignoring case.
        assertEquals(Arrays.asList("Cloud Video Player: your videos from the cloud"), found("stubapps.CLOUD"));
        // Every stored post matches "team", all six of them.
        assertEquals(6, found("team").size());

        AppArticle quoted = new AppArticle();
        quoted.guid = "q";
        quoted.title = "Editor's pick of the week";
        quoted.disabled = false;
        // Inserted straight into the database, with no sync; the apostrophe in the query must
        // still match the stored title.
        offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao().insert(quoted));
        assertEquals(Arrays.asList("Editor's pick of the week"), found("editor's"));
    }

    @Test
    public void syncMergesByGuidJoinsAccentedCategoriesAndFlagsOnlyCachedLists() throws Exception {
        assertTrue(sync());
        // "all" holds the six feed posts plus two ad slots, eight items; this same list object is
        // checked again after the next sync.
        List<Object> all = offMainThread(() -> app.getRecyclerViewItemsByCategory("all"));
        assertEquals(8, all.size());

        // Serves the feed with one more post on top, whose category Músic carries an accent.
        ScreenPostsTest.serveFeedWith("<title>Karaoke Night on the TV</title>"
                + "<link>http://localhost:8765/karaoke-night/</link><guid>http://localhost:8765/?p=107</guid>"
                + "<pubDate>Tue, 03 Dec 2024 10:00:00 +0000</pubDate><category>Músic</category>");
        assertTrue(sync());
        // Seven stored posts means the six old ones were merged by guid, not duplicated, and the
        // new one was added.
        assertEquals(7, offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao().getAllArticles()).size());
        // The accented category joins Music, and the new post comes first there.
        assertEquals(Arrays.asList("Karaoke Night on the TV", "Radio Stream Cast: live radio on the speakers"), titles("Music"));
        // The list read before the sync grew in place to nine items, seven posts and two slots,
        // because the sync updates the cached "all" list and flags it; Music was never cached, so
        // it has no flag at all.
        assertEquals(9, all.size());
        assertEquals("Karaoke Night on the TV", ((AppArticle) all.get(0)).title);
        assertEquals(Boolean.TRUE, app.mRecyclerViewItemsHasBeenUpdated.get("all"));
        assertNull(app.mRecyclerViewItemsHasBeenUpdated.get("Music"));

        // With the server stopped, the sync reports failure and keeps the seven stored posts.
        StubServer.stop();
        assertFalse(sync());
        assertEquals(7, offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao().getAllArticles()).size());
    }
}
