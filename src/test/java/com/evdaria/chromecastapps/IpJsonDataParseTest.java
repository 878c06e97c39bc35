/*
 * Runs IpJsonDataParse.start against the test server off the main thread, then checks the country
 * code stored in AsyncPreferences under USER_IP_COUNTRY and what UILApplication's country-name and
 * blocked-country helpers make of it.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IpJsonDataParseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void theGeoIpAnswerIsStoredForTheBlockedCountryRules() throws Exception {
        TestSupport.offMainThread(() -> { IpJsonDataParse.start(app); return null; });
        // The first answer stores code ES, which the name lookup turns into Spain and which a
        // blocked list containing ES matches.
        assertEquals("ES", AsyncPreferences.getInstance(app).getString(UILApplication.USER_IP_COUNTRY, null));
        assertEquals("Spain", UILApplication.getCurrentUserCountryName(app));
        assertTrue(UILApplication.isContentLocationBlocked("ES,FR", app));

        // an address the server does not know: no answer, the stored country stays
        File data = temp.newFolder();
        // setDataDir points the server at a folder whose geoip.csv has only this one row.
        Files.write(new File(data, "geoip.csv").toPath(), "10.0.2.2,US,United States\n".getBytes(StandardCharsets.UTF_8));
        StubServer.setDataDir(data);
        TestSupport.offMainThread(() -> { IpJsonDataParse.start(app); return null; });
        assertEquals("ES", AsyncPreferences.getInstance(app).getString(UILApplication.USER_IP_COUNTRY, null));
    }
}
