/*
 * Checks the Room DAO rules on an in-memory OurDatabase, built new for each test with main-thread
 * queries allowed so every call runs inline. Helpers insert articles and link them to categories
 * by name through the article–category relation table, creating a category or relation only when
 * absent. The tests cover lookup by guid, linking once, hiding disabled rows from lists and
 * search, and trimming the new tag to the three newest posts.
 */
package com.evdaria.chromecastapps.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    private OurDatabase db;
    private AppArticleDao articles;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), OurDatabase.class)
                .allowMainThreadQueries().build();
        articles = db.appArticleDao();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Inserts a row marked new, with a link built from the guid, and keeps the returned row id
     * that link needs for the relation.
     */
    private AppArticle article(String guid, String title, String date, boolean disabled) {
        AppArticle article = new AppArticle();
        article.guid = guid;
        article.title = title;
        article.link = "http://localhost/" + guid + "/";
        article.date = date;
        article.isNew = true;
        article.disabled = disabled;
        article.id = articles.insert(article);
        return article;
    }

    private void link(AppArticle article, String categoryName) {
        List<AppCategory> found = db.appCategoryDao().findByName(categoryName);
        // Reuses the first category with this name, or else inserts one and stores its new id.
        AppCategory category = found.isEmpty() ? new AppCategory() : found.get(0);
        if (found.isEmpty()) {
            category.name = categoryName;
            category.id = db.appCategoryDao().insert(category);
        }
        // The relation is inserted only when none exists, so linking twice leaves one row.
        if (db.appArticleCategoryNMDao().findRelation(article.id, category.id).isEmpty()) {
            AppArticleCategoryNM relation = new AppArticleCategoryNM();
            relation.appArticleid = article.id;
            relation.appCategoryid = category.id;
            db.appArticleCategoryNMDao().insert(relation);
        }
    }

    @Test
    public void articleIsFoundByGuidAndItsCategoryIsLinkedOnce() {
        AppArticle stored = article("g1", "Casting tips", "2024-01-01 10:00:00.000", false);
        link(stored, "Apps");
        link(stored, "Apps");

        List<AppArticle> found = articles.findByGuid("g1");
        assertEquals(1, found.size());
        assertEquals("Casting tips", found.get(0).title);
        assertEquals(1, db.appCategoryDao().findByName("Apps").size());
        assertEquals(1, db.appArticleCategoryNMDao()
                .findRelation(stored.id, db.appCategoryDao().findByName("Apps").get(0).id).size());
        // Read by link, the article reports its category names in categories; with one link that
        // is just "Apps".
        assertEquals("Apps", articles.getArticleByLink(stored.link).categories);
    }

    @Test
    public void categoryListAndSearchSkipDisabledRows() {
        AppArticle shown = article("a", "Movie player", "2024-01-02 10:00:00.000", false);
        AppArticle hidden = article("b", "Movie maker", "2024-01-01 10:00:00.000", false);
        link(shown, "Video");
        link(hidden, "Video");
        // Disabled by guid after both were linked, so the relation rows remain but the queries
        // leave the article out.
        articles.markArticleAsDisabled("b");

        List<AppArticle> inCategory = articles.getArticlesByCategory("Video");
        assertEquals(1, inCategory.size());
        assertEquals("a", inCategory.get(0).guid);
        // The caller supplies the LIKE wildcards; both titles contain "Movie", so the count of 1
        // comes from excluding the disabled row.
        List<AppArticle> searched = articles.getArticlesBySearchString("%MOVIE%");
        assertEquals(1, searched.size());
        assertEquals("a", searched.get(0).guid);
        assertEquals(1, articles.getAllArticles().size());
    }

    @Test
    public void onlyTheThreeNewestKeepTheNewTag() {
        for (int day = 1; day <= 5; day++) {
            // Days 1 to 5 build increasing date strings, so n5 is the newest and n1 the oldest.
            article("n" + day, "Post " + day, "2024-01-0" + day + " 10:00:00.000", false);
        }
        articles.removeNewTagsExcess();

        List<String> stillNew = new ArrayList<>();
        for (AppArticle article : articles.getAllArticles()) {
            if (article.isNew) stillNew.add(article.guid);
        }
        // Five rows were new; removeNewTagsExcess keeps the flag on the three newest by date and
        // clears it on n1 and n2.
        assertEquals(3, stillNew.size());
        assertTrue(stillNew.containsAll(java.util.Arrays.asList("n5", "n4", "n3")));
    }
}
