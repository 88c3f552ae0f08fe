/*
 * Drives TraceMusicManager against a local API server, with a listener proxy that notes each usage
 * callback. The tests cover account requests and credentials that outlive a restart, the staging
 * switch by user name prefix, value lookups answered by the server, the credit balance and its low
 * warning, the skip limit and event purge, and how settings reach listeners and request headers. A
 * restart is simulated with TestSupport.newManager, which clears the singletons so the next
 * manager reads only what was saved in preferences and the database.
 */
package com.galbevel.tracemusic.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.TrackEvent;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import musicapi.MusicApiServer;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerAccountTest {

    /**
     * The value the "env" preference is expected to hold after a login whose user name carries the
     * staging prefix.
     */
    private static final String STAGING = "http://stagingapi.music.example/DavinciAPI/ContentService/davinci";

    private MusicApiServer server;
    private TraceMusicManager manager;
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        server = MusicApiServer.start();
        manager = TestSupport.newManager(server.getBaseUrl());
        // Registered once per test on the first manager; managers made later by newManager do not
        // have this listener.
        manager.addUsageListener(calls.as(UsageListener.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerLoginAndLogoutAreSavedForTheNextStart() throws Exception {
        long unknown = manager.login(LoginType.Local, "ann@example.com", "secret1", "key");
        // Logging in before the account exists fails for that request with code 101.
        assertArrayEquals(new Object[]{unknown, 101}, calls.await("onRequestFailed"));
        long register = manager.register(LoginType.Local, "ann@example.com", "secret1", "27820000001", null);
        assertEquals(register, calls.await("onAccountRequestCompleted")[0]);

        // the login screen saves what was typed, then logs in with it
        manager.setLoginType(LoginType.Local);
        manager.setUsername("ann@example.com");
        manager.setPassword("secret1");
        manager.setSessionKey("key");
        manager.saveCredentials();
        long login = manager.resubmitCredentials();
        Object[] loggedIn = calls.await("onLoginCompleted");
        assertEquals(login, loggedIn[0]);
        assertTrue(manager.isLoggedIn());
        assertEquals(loggedIn[1], manager.getUserId());

        // the password is kept for the run, not saved
        TraceMusicManager restarted = TestSupport.newManager(server.getBaseUrl());
        assertEquals(List.of(loggedIn[1], manager.getCurrentUser().getAccessToken(), LoginType.Local,
                "ann@example.com", "", "key"), List.of(restarted.getUserId(),
                restarted.getCurrentUser().getAccessToken(), restarted.getLoginType(), restarted.getUsername(),
                restarted.getPassword(), restarted.getSessionKey()));

        restarted.logout();
        assertFalse(restarted.isLoggedIn());
        // The logout is saved too: after another restart the user is still logged out, but the
        // user name is kept.
        restarted = TestSupport.newManager(server.getBaseUrl());
        assertFalse(restarted.isLoggedIn());
        assertEquals("ann@example.com", restarted.getUsername());
        assertEquals("", restarted.getPassword());
    }

    @Test
    public void stagingUserNamesSwitchTheEnvironmentAndClearDataOnlyOnAChange() {
        manager.seedTestData();
        // The "-STG-" prefix switches to staging, saves the staging URL, and wipes the album
        // seeded just before.
        manager.login(LoginType.Local, "-STG-ann@example.com", "secret1", "key");
        assertTrue(manager.isStagingEnvironment());
        assertEquals(STAGING, RuntimeEnvironment.getApplication().getSharedPreferences("userprefs", Context.MODE_PRIVATE)
                .getString("env", null));
        assertNull(manager.getSyncClient().getAlbum(1));

        manager.seedTestData();
        // The prefix is matched regardless of case; since the environment does not change, the
        // seeded album survives.
        manager.login(LoginType.Local, "-stg-ann@example.com", "secret1", "key");
        assertTrue(manager.isStagingEnvironment());
        assertNotNull(manager.getSyncClient().getAlbum(1));

        // A plain user name switches back to production, and that change clears the data again.
        manager.login(LoginType.Local, "ann@example.com", "secret1", "key");
        assertFalse(manager.isStagingEnvironment());
        assertNull(manager.getSyncClient().getAlbum(1));
    }

    @Test
    public void valueRequestsTellTheServersValues() {
        long userId = Calls.login(manager, "ann@example.com");
        // Each getter returns a request id and its value arrives later through onValueLoaded, in
        // an order that is not fixed.
        long[] asked = {manager.getTrackCredits(userId), manager.getTrackPlayCount(101), manager.getChartCount(11),
                manager.getDiaryCount(31), manager.getPlaylistCount(41), manager.getRewardCount(61),
                manager.getStreamCount("41"), manager.getExpiryTime(userId), manager.getServerTime()};
        long unknownChart = manager.getChartCount(99);
        long details = manager.submitRegistration("27820000001", "Ann");

        TestSupport.await(() -> calls.of("onValueLoaded").size() == 9 && !calls.of("onAccountDetails").isEmpty());
        long[] values = new long[asked.length];
        for (Object[] loaded : calls.of("onValueLoaded")) {
            for (int i = 0; i < asked.length; i++) {
                // Each loaded value goes to the slot whose request id matches; the other slots
                // keep what they already have.
                values[i] = asked[i] == (Long) loaded[0] ? (Long) loaded[1] : values[i];
            }
        }
        long now = System.currentTimeMillis();
        assertArrayEquals(new long[]{0, 0, 3, 2, 2, 600, 0}, Arrays.copyOf(values, 7));
        // The expiry is more than 29 days ahead of now, and the server time is within one minute
        // of the local clock.
        assertTrue(values[7] > now + 29L * 24 * 3600 * 1000 && Math.abs(values[8] - now) < 60000);
        // Asking for the count of chart 99 fails with code 1722, and the reply names the request
        // that failed.
        assertArrayEquals(new Object[]{unknownChart, 1722}, calls.await("onRequestFailed"));
        assertArrayEquals(new Object[]{details, "Ann", "27820000001"}, calls.await("onAccountDetails"));
    }

    @Test
    public void creditsAreSavedWarnOnceBelow3600AndGatePlay() throws Exception {
        assertFalse(manager.canPlay());
        Calls.login(manager, "ann@example.com");
        // a new account is active, with no credits and not unlimited
        assertFalse(manager.canPlay());

        manager.setCredits(4000);
        assertTrue(manager.canPlay());
        // From 4000, using 300 leaves 3700, which is still above 3600, so no warning yet.
        manager.consumeCredits(300);
        assertTrue(calls.of("onCreditsLow").isEmpty());
        manager.consumeCredits(200);
        // Using 200 leaves 3500, below 3600, which gives one warning carrying 3500; the next drop
        // to 3400 does not warn again.
        manager.consumeCredits(100);
        assertEquals(1, calls.of("onCreditsLow").size());
        assertEquals(3500L, calls.of("onCreditsLow").get(0)[0]);
        TraceMusicManager restarted = TestSupport.newManager(server.getBaseUrl());
        // The restarted manager reads 3400, so each consumption is saved.
        assertEquals(3400, restarted.getCurrentUser().getCredits());
        restarted.consumeCredits(3400);
        assertFalse(restarted.canPlay());
    }

    @Test
    public void skipsAreLimitedWithinTheHourAndOldEventsPurged() {
        long day = 24 * 3600 * 1000L;
        // Two older skips, 16 and 14 days old, and one "Played" event are written straight into
        // the event table.
        manager.getSyncClient().addEvent(new TrackEvent(0, "TrackSkipped", new Date(System.currentTimeMillis() - 16 * day)));
        manager.getSyncClient().addEvent(new TrackEvent(0, "TrackSkipped", new Date(System.currentTimeMillis() - 14 * day)));
        // other events are not skips
        manager.getSyncClient().addEvent(new TrackEvent(0, "Played", new Date()));
        for (int i = 0; i < 5; i++) {
            manager.recordSkip();
        }
        assertTrue(manager.isSkipAllowed());
        assertEquals(0, manager.getSkipInterval());

        // The sixth skip in the hour uses up the allowance, and the wait until the next one is
        // just under 3600 seconds.
        manager.recordSkip();
        // at most 6 skips within the hour: the sixth is the last allowed
        assertFalse(manager.isSkipAllowed());
        long wait = manager.getSkipInterval();
        assertTrue(wait > 3590 && wait <= 3600);
        // A seventh skip is still recorded even though none is allowed.
        manager.recordSkip();

        // the 16 day old skip was purged, the 14 day old one kept
        assertEquals(8, manager.getSyncClient().queryEvents(0, "TrackSkipped", 20 * day / 1000).getCount());
    }

    @Test
    public void settingsAreToldAndGoIntoTheRequestHeaders() {
        manager.addPreferenceListener(calls.as(PreferenceListener.class));
        manager.addCompetitionListener(calls.as(CompetitionListener.class));
        assertEquals("227", manager.getTerritoryIdNow());
        assertEquals("Low", manager.getStreamQualityNow());

        manager.seedTestData();
        // Setting the territory to its current value keeps the seeded data; changing it to 826
        // clears it.
        manager.changeTerritory("227");
        assertNotNull(manager.getSyncClient().getAlbum(1));
        manager.changeTerritory("826");
        assertNull(manager.getSyncClient().getAlbum(1));
        manager.setStreamQualityFromUi("High");
        manager.setDownloadQualityFromUi("Medium");
        TestSupport.await(() -> calls.of("onPreferenceChanged").size() == 4);
        // Both territory calls notify preference listeners, but only the real change, to 826,
        // triggers onTerritoryChanged.
        assertEquals(List.of("TerritoryId", "TerritoryId", "StreamAudioQuality", "DownloadAudioQuality"),
                calls.of("onPreferenceChanged").stream().map(args -> args[0]).collect(Collectors.toList()));
        assertEquals(1, calls.of("onTerritoryChanged").size());
        assertArrayEquals(new Object[]{"826"}, calls.of("onTerritoryChanged").get(0));

        // Before login there is no access token header, and the quality header uses the stream
        // quality with mode STREAM.
        assertEquals(Map.of("X-IMI-AUTHKEY", "PRODUCTION_AUTH_KEY", "X-IMI-TERRITORYID", "826", "X-IMI-QUALITY", "High",
                "X-IMI-MODE", "STREAM"), manager.getRequestHeaders());

        long userId = Calls.login(manager, "ann@example.com");
        String token = manager.getCurrentUser().getAccessToken();
        assertEquals(token, manager.getRequestHeaders().get("X-IMI-ACCESSTOKEN"));
        HttpGet download = new HttpGet(server.getBaseUrl() + "/media/track-101.mp3");
        manager.applyDownloadHeaders(download);
        // Download requests get the headers in this order: auth key, territory, download quality,
        // mode DWNL, user id and access token.
        assertEquals(List.of("PRODUCTION_AUTH_KEY", "826", "Medium", "DWNL", String.valueOf(userId), token),
                Arrays.stream(download.getAllHeaders()).map(Header::getValue).collect(Collectors.toList()));
    }
}
