/*
 * Pins the rules of Util's helpers: the slug taken from a post link, images and text pulled from
 * post HTML, the QR bitmap size, and GDPR judged by the mobile network's country. The tests do not
 * call TestSupport.freshStart; only the GDPR check touches the application, through a telephony
 * shadow.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void slugIsTheLastPathSegmentOfAPostLink() {
        // A trailing slash is ignored, and a year segment before the slug does not change the
        // result.
        assertEquals("best-cast-app", Util.getSlug("http://localhost:8765/best-cast-app/"));
        assertEquals("best-cast-app", Util.getSlug("http://localhost:8765/2024/best-cast-app"));
        // A link with no path, and text that is not a URL, both give null rather than an empty
        // string.
        assertNull(Util.getSlug("http://localhost:8765/"));
        assertNull(Util.getSlug("not a url"));
    }

    @Test
    public void imagesSkipBadgesAndTextKeepsParagraphsAndLinks() {
        // Two of the four images are badges, one known by its file name and one by its alt text;
        // only shot1 and shot2 remain, in document order.
        String html = "<p>Intro <a href=\"http://x/\">link</a></p><p>&nbsp;</p>"
                + "<img src=\"http://x/shot1.png\"><img src=\"http://x/play-badge.png\">"
                + "<img alt=\"play_badge\" src=\"http://x/b.png\"><img src=\"http://x/shot2.png\">";

        List<String> images = Util.extractImages(html);
        assertEquals(2, images.size());
        assertEquals("http://x/shot1.png", images.get(0));
        assertEquals("http://x/shot2.png", images.get(1));

        String text = Util.extractText(html);
        assertTrue(text.contains("<a href=\"http://x/\">link</a>"));
        assertFalse(text.contains("<img"));
        // Splitting on "<p>" gives one more piece than there are paragraphs, so exactly one is
        // kept and the paragraph holding only &nbsp; is dropped.
        assertEquals(1, text.split("<p>").length - 1);
    }

    @Test
    public void qrCodeIsA256SquareBitmap() throws Exception {
        Bitmap qr = Util.generateQrCode("https://play.google.com/store/apps/details?id=x");
        assertEquals(256, qr.getWidth());
        assertEquals(256, qr.getHeight());
    }

    @Test
    public void aBritishMobileNetworkIsSubjectToGdpr() {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric telephony shadow reports the network country as "gb".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        assertTrue(Util.isSubjectToGDPR(app));
    }
}
