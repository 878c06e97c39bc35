/*
 * Sends an AppArticleModel through a full Intent parcel round trip: the intent is written to a
 * Parcel, rewound and rebuilt, and its extras are read back with the model's class loader. Id,
 * guid and title must survive, and every string field left null on the AppArticle must arrive as
 * an empty string.
 */
package com.evdaria.chromecastapps.Models;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.evdaria.chromecastapps.DB.AppArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppArticleModelTest {

    @Test
    public void missingStringsArriveEmptyThroughAnIntentParcel() {
        AppArticle stored = new AppArticle();
        stored.id = 42L;
        stored.guid = "g42";
        stored.title = "A post";

        Intent intent = new Intent().putExtra("AppArticleModel", new AppArticleModel(stored));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Sets the loader the extras use to find AppArticleModel when they are unparcelled.
        received.setExtrasClassLoader(AppArticleModel.class.getClassLoader());
        AppArticleModel model = received.getParcelableExtra("AppArticleModel");
        parcel.recycle();

        assertEquals(42L, model.getId());
        assertEquals("g42", model.getGuid());
        assertEquals("A post", model.getTitle());
        for (String missing : new String[]{model.getLink(), model.getContent(), model.getThumbnail(), model.getAppTitle(),
                model.getNotAvailableCountries(), model.getPackageId(), model.getAuthor(), model.getVersion(),
                model.getRating(), model.getYoutubeId(), model.getWatchUrl(), model.getCategories()}) {
            assertEquals("", missing);
        }
        // A new AppArticle's unset id reads as 0 through the model.
        assertEquals(0L, new AppArticleModel(new AppArticle()).getId());
    }
}
