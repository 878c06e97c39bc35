/*
 * Tests ScreenPosts as a user meets it, built through Robolectric and driven by taps on tabs, the
 * search field and the rows. rows() binds every adapter position into a fresh view holder and
 * reads the title, marking a post with the new tag by "*" and an ad slot by AD; waitForRows polls
 * until that list equals the expected one, because syncs and queries finish later. Tests cover the
 * first sync, the tabs, search, opening a post and favouriting it, a feed changed by serveFeedWith
 * and a stopped stub server. serveFeedWith is package-visible because PostListRulesTest serves its
 * extra post with it too.
 */
package com.evdaria.chromecastapps;

import static com.evdaria.chromecastapps.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** The post list as a user meets it: ScreenPosts started as the onboarding starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPostsTest {
    /**
     * The stub feed newest first, with ad slots at 2 and 6; on a first open the three newest show
     * the new tag.
     */
    private static final List<String> ALL = Arrays.asList("Photo Frame Cast*", "Radio Stream Cast*", "AD",
            "Party Quiz TV*", "Cloud Video Player", "How to set up your Chromecast", "AD",
            "Five party games to play on the TV");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private static ScreenPosts open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenPosts.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(ScreenPosts.class, intent).setup().get();
    }

    /** Each row as the adapter binds it: the shown title (+ "*" with the new tag), or AD for an ad slot. */
    private static List<String> rows(ScreenPosts screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position reads every row, including rows the RecyclerView hasn't
            // laid out; a row without art_title counts as an ad slot.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.art_title);
            rows.add(title == null ? "AD" : title.getText()
                    + (holder.itemView.findViewById(R.id.newitem_tag).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    private static void waitForRows(ScreenPosts screen, List<String> expected) throws Exception {
        // Fails with the expected rows in its message if they never appear.
        runUntil("rows " + expected, () -> rows(screen).equals(expected));
    }

    private static void tapTab(ScreenPosts screen, String tag) {
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by tag, such as "my_list" or a category name; an unknown tag taps
            // nothing.
            if (tag.equals(tabs.getTabAt(i).getTag())) ((View) tabs.getTabAt(i).view).performClick();
        }
    }

    private static boolean shown(ScreenPosts screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openSyncsTheFeedAndShowsItNewestFirstWithAdSlots() throws Exception {
        ScreenPosts screen = open();
        waitForRows(screen, ALL);
    }

    @Test
    public void tabsShowEditorsChoicesFavouritesAndEachCategory() throws Exception {
        ScreenPosts screen = open();
        waitForRows(screen, ALL);
        tapTab(screen, "editor_choices");
        // Editor's choices come in their own order, not by date.
        waitForRows(screen, Arrays.asList("Radio Stream Cast*", "Photo Frame Cast*"));
        tapTab(screen, "Games");
        waitForRows(screen, Arrays.asList("Party Quiz TV*", "Five party games to play on the TV"));
        tapTab(screen, "my_list");
        waitForRows(screen, new ArrayList<>());
        // An empty my_list shows the empty-favourites message, which the next category tab hides
        // again.
        assertEquals(true, shown(screen, R.id.empty_favorites_list_message));
        tapTab(screen, "Tutorials");
        waitForRows(screen, Arrays.asList("How to set up your Chromecast"));
        assertEquals(false, shown(screen, R.id.empty_favorites_list_message));
    }

    @Test
    public void searchFindsAWordOfTitleOrContentInAnyCaseAndSaysWhenNothingMatches() throws Exception {
        ScreenPosts screen = open();
        waitForRows(screen, ALL);
        MenuItem item = ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        TextView field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // Each case is a query with its single expected row, or null when nothing matches: "qUIZ"
        // matches whatever the case, "slideshow" matches through the content, and a blank query
        // shows results_nofound.
        String[][] cases = {{"qUIZ", "Party Quiz TV*"}, {"  ", null}, {"slideshow", "Photo Frame Cast*"}, {"karaoke", null}};
        for (String[] c : cases) {
            field.setText(c[0]);
            // Submits the field as the keyboard's search key would.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitForRows(screen, c[1] == null ? new ArrayList<>() : Arrays.asList(c[1]));
            assertEquals(c[0], c[1] == null, shown(screen, R.id.results_nofound));
        }
        item.collapseActionView();
        // Collapsing the search brings back the full list.
        waitForRows(screen, ALL);
    }

    @Test
    public void aTapOpensThePostAndItsFavouriteShowsInMyListOnReturn() throws Exception {
        ActivityController<ScreenPosts> list = Robolectric.buildActivity(ScreenPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenPosts.class)).setup();
        ScreenPosts screen = list.get();
        waitForRows(screen, ALL);
        RecyclerView rv = screen.findViewById(R.id.recyclerview);
        // Position 1 in ALL is the radio post.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_card).performClick();
        runUntil("the post opens", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenFullPost.class.getName(), detail.getComponent().getClassName());
        AppArticleModel article = detail.getParcelableExtra("AppArticleModel");
        assertEquals("Radio Stream Cast: live radio on the speakers", article.getTitle());
        assertEquals("http://localhost:8765/radio-stream-cast/", detail.getStringExtra("link"));

        // The list stays stopped while the detail screen runs, so returning goes through restart
        // and resume.
        list.pause().stop();
        ActivityController<ScreenFullPost> post = Robolectric.buildActivity(ScreenFullPost.class, detail).setup();
        shadowOf(post.get()).clickMenuItem(R.id.full_post_favorite_menu_item);
        post.pause().stop().destroy();
        list.restart().resume();
        tapTab(screen, "my_list");
        // On return, my_list shows the new favourite.
        waitForRows(screen, Arrays.asList("Radio Stream Cast*"));
        assertEquals(false, shown(screen, R.id.empty_favorites_list_message));

        // Taken out of favourites from my_list: the list shows the change on return.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_card).performClick();
        runUntil("the post opens", () -> shadowOf(screen).peekNextStartedActivity() != null);
        list.pause().stop();
        post = Robolectric.buildActivity(ScreenFullPost.class, shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(post.get()).clickMenuItem(R.id.full_post_favorite_menu_item);
        post.pause().stop().destroy();
        list.restart().resume();
        // The change shows on return without leaving the tab.
        waitForRows(screen, new ArrayList<>());
        assertEquals(true, shown(screen, R.id.empty_favorites_list_message));
    }

    @Test
    public void aPostAddedToTheFeedShowsAfterTheNextSync() throws Exception {
        ActivityController<ScreenPosts> first = Robolectric.buildActivity(ScreenPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenPosts.class)).setup();
        waitForRows(first.get(), ALL);
        first.pause().stop();
        // An extra post with its own guid, category, package and app_title.
        serveFeedWith("<title>Karaoke Night on the TV</title><link>http://localhost:8765/karaoke-night/</link>"
                + "<guid isPermaLink=\"false\">http://localhost:8765/?p=107</guid>"
                + "<pubDate>Tue, 03 Dec 2024 10:00:00 +0000</pubDate><category>Games</category>"
                + "<package>com.stubapps.karaoke</package><app_title>Karaoke Night</app_title>");
        // The new post shows by its app title, on top; the expected rows keep the star only on the
        // three newest, so Party Quiz TV loses its star.
        List<String> expected = Arrays.asList("Karaoke Night*", "Photo Frame Cast*", "AD", "Radio Stream Cast*",
                "Party Quiz TV", "Cloud Video Player", "AD", "How to set up your Chromecast",
                "Five party games to play on the TV");

        // The new-content work syncs while the list is in the background; the list shows it on return.
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // The sync runs as the background work would, with the list stopped.
        TestSupport.offMainThread(() -> new BlogPostsSynchronization(app, app.getString(R.string.main_notifications_feed),
                false, false, false, new BlogPostsSynchronization.Listener()));
        first.restart().resume();
        waitForRows(first.get(), expected);
        tapTab(first.get(), "Games");
        // Three posts in Games now, so the tab gets a slot at 2, which its two posts earlier
        // didn't.
        waitForRows(first.get(), Arrays.asList("Karaoke Night*", "Party Quiz TV", "AD", "Five party games to play on the TV"));
    }

    /** Serves a copy of stubs/data whose feed has one more post on top. */
    static void serveFeedWith(String item) throws Exception {
        File data = Files.createTempDirectory("feed").toFile();
        Path from = Paths.get("stubs/data");
        // Files.walk yields each directory before its contents, so the tree is rebuilt in order;
        // the first path is stubs/data itself, which maps onto the existing temp directory, hence
        // REPLACE_EXISTING.
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        String feed = new String(Files.readAllBytes(new File(data, "feed.xml").toPath()), StandardCharsets.UTF_8);
        // Puts the given body in its own item ahead of the first existing one; the text is a regex
        // replacement string, so "$" or a backslash in it would be read specially.
        feed = feed.replaceFirst("<item>", "<item>" + item + "</item>\n<item>");
        Files.write(new File(data, "feed.xml").toPath(), feed.getBytes(StandardCharsets.UTF_8));
        // Later requests read the copied folder.
        StubServer.setDataDir(data);
    }

    @Test
    public void withTheServerDownTheListShowsWhatTheDatabaseHolds() throws Exception {
        ActivityController<ScreenPosts> first = Robolectric.buildActivity(ScreenPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenPosts.class)).setup();
        waitForRows(first.get(), ALL);
        // With the first screen destroyed and the server stopped, the new screen can only show
        // what the database holds.
        first.pause().stop().destroy();
        StubServer.stop();

        ScreenPosts screen = open();
        waitForRows(screen, ALL);
        tapTab(screen, "Videos");
        // The Videos tab is served from the database too: three posts with a slot at 2.
        waitForRows(screen, Arrays.asList("Cloud Video Player", "How to set up your Chromecast", "AD",
                "Five party games to play on the TV"));
    }
}
