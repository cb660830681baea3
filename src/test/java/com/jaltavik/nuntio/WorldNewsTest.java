/*
 * Tests the world-news path from MainActivity's menu through continents and countries to a paged
 * news list and its viewer. Around it they cover Up navigation, the favourites star, the error
 * toasts and a server that hangs or sends a reply without a list. They also check that the two
 * connection probes close their connections. setUp builds a fresh MainActivity for each test, and
 * worldNews and continent chain the screens for the tests that need them. Tests that stop the
 * server or change a static Database URL restore it in finally, because later tests share those
 * statics.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.widget.GridView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WorldNewsTest {

    /**
     * Rebuilt before each test. Used as the Context for hand-made intents and for Database calls.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The menu click only records the intent; StandIn.open builds the WorldNewsActivity from it.
     */
    WorldNewsActivity worldNews() {
        shadowOf(main).clickMenuItem(R.id.action_world_news);
        return StandIn.open(WorldNewsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the continent at that position and returns the country screen it leads to. */
    CountryActivity continent(int position) throws Exception {
        WorldNewsActivity world = worldNews();
        ((GridView) world.findViewById(R.id.grid_view_continent)).performItemClick(null, position, position);
        final CountryActivity countries = StandIn.open(CountryActivity.class, StandIn.nextStarted(world));
        // The country grid gets its adapter only after its load is done, so callers would
        // otherwise read a null adapter.
        StandIn.await(() -> ((GridView) countries.findViewById(R.id.gridView_country2)).getAdapter() != null);
        return countries;
    }

    @Test
    public void continentCountryNewsListAndViewer() throws Exception {
        WorldNewsActivity world = worldNews();
        GridView continents = (GridView) world.findViewById(R.id.grid_view_continent);
        assertEquals(8, continents.getAdapter().getCount());

        // Position 1 is Europe, sent on as the code "EU".
        CountryActivity countries = continent(1);
        assertEquals("EU", countries.getIntent().getStringExtra("continent"));
        GridView grid = (GridView) countries.findViewById(R.id.gridView_country2);
        // Monaco has no flag drawable, so it is left out
        assertEquals(3, grid.getAdapter().getCount());
        Country france = (Country) grid.getAdapter().getItem(0);
        assertEquals("France", france.CountryName);
        assertEquals(R.drawable.fr, france.imageIds);
        assertEquals("United Kingdom ...", ((Country) grid.getAdapter().getItem(2)).CountryName);

        grid.performItemClick(null, 0, 0);
        Intent toList = StandIn.nextStarted(countries);
        assertEquals(newsList.class.getName(), toList.getComponent().getClassName());
        // The country's ISO code, which NewsServer matches against each site's countryCode.
        assertEquals("FR", toList.getStringExtra("Country_iso"));

        final newsList list = StandIn.openList(toList);
        final ListView rows = (ListView) list.findViewById(R.id.listView_station2);
        // France has six sites and NewsServer pages by 5: page 0 gives rows 0 to 4, and page 1
        // gives only row 5, hence 5 now and 6 after one more page.
        assertEquals(5, rows.getAdapter().getCount());
        // reaching the end of the first page loads the second
        assertTrue(StandIn.await(() -> {
            // Visible count equal to the total means the last row is on screen, which asks for the
            // next page. The call is repeated inside await until the load has added the sixth row.
            list.onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
            return rows.getAdapter().getCount() == 6;
        }));

        rows.performItemClick(null, 1, 1);
        Intent toViewer = StandIn.nextStarted(list);
        assertEquals(NewsViewer.class.getName(), toViewer.getComponent().getClassName());
        // The tapped row's site travels to the viewer as the Parcelable extra "NewsInfo".
        News site = toViewer.getParcelableExtra("NewsInfo");
        assertEquals("Paris Economie", site.name);
    }

    /**
     * Taps Up and returns the screen that the app asked the system to go up to. Going up is the
     * system's work, which Robolectric answers with false; this stands in for it while it taps.
     */
    static String up(Activity screen) {
        // A one-element array, so the proxy lambda can record the intent it sees.
        final Intent[] asked = new Intent[1];
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[]{IActivityClientController.class},
                (proxy, method, args) -> {
                    // The intent to navigate up to is the second argument of navigateUpTo.
                    if (method.getName().equals("navigateUpTo")) asked[0] = (Intent) args[1];
                    // Boolean calls report whether navigateUpTo was asked, so the app's up request
                    // counts as done. Every other call gets null.
                    return method.getReturnType() == boolean.class ? asked[0] != null : null;
                }));
        try {
            shadowOf(screen).clickMenuItem(android.R.id.home);
        } finally {
            // Removed in finally, so the proxy does not outlive this single tap even if the click
            // throws.
            ActivityClient.setActivityClientController(null);
        }
        // Null when the tap never asked to navigate up.
        return asked[0] == null ? null : asked[0].getComponent().getClassName();
    }

    @Test
    public void upGoesToEachScreensParentAndSettingsOpens() throws Exception {
        WorldNewsActivity world = worldNews();
        shadowOf(world).clickMenuItem(R.id.action_settings);
        Intent toSetting = shadowOf(world).getNextStartedActivity();
        assertEquals(Setting.class.getName(), toSetting.getComponent().getClassName());
        Setting setting = StandIn.open(Setting.class, toSetting);
        // world is still alive after Setting opened over it; its parent is MainActivity. The
        // country screen's parent is WorldNewsActivity, and Setting's parent is MainActivity.
        assertEquals(MainActivity.class.getName(), up(world));
        assertEquals(WorldNewsActivity.class.getName(), up(continent(1)));
        assertEquals(MainActivity.class.getName(), up(setting));
    }

    @Test
    public void starAddsTheSiteToMyNewsAndASecondTapRemovesIt() throws Exception {
        Intent intent = new Intent(main, newsList.class).putExtra("Country_iso", "DE");
        newsList list = StandIn.openList(intent);
        ListView rows = (ListView) list.findViewById(R.id.listView_station2);
        // Builds the first row fresh, with no view to reuse, and takes its star. The clicks below
        // act on this row's view.
        ImageView star = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.ImageView_favourites);
        assertEquals(R.drawable.star_grey, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // Site 7 is the first DE site; its id lands in the favourites that Database reads back
        // through main, so the star writes to storage shared beyond this screen.
        assertTrue(Database.LoadIDFavouriteStation(main).contains(7));
        assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertFalse(Database.LoadIDFavouriteStation(main).contains(7));
    }

    @Test
    public void aPlaceWithoutSitesClosesTheListWithError15() throws Exception {
        // NewsServer returns an empty Station list for a country with no matching sites, which
        // ends the list with Database.Error15.
        newsList list = StandIn.openList(new Intent(main, newsList.class).putExtra("Country_iso", "EG"));
        StandIn.await(list::isFinishing);
        assertTrue(list.isFinishing());
        assertEquals(Database.Error15, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingWorldNewsDuringTheCheckEndsItAndItsDialog() throws Exception {
        org.robolectric.android.controller.ActivityController<WorldNewsActivity> controller = Robolectric.buildActivity(
                WorldNewsActivity.class, new Intent(main, WorldNewsActivity.class)).setup();
        WorldNewsActivity world = controller.get();
        ((GridView) world.findViewById(R.id.grid_view_continent)).performItemClick(null, 1, 1);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Gives the interrupted check time to report. No country screen may start from a destroyed
        // screen.
        StandIn.settle(500);
        assertEquals(null, shadowOf(world).getNextStartedActivity());
    }

    @Test
    public void aCancelledChecksTimerLeavesTheNextChecksAlone() throws Exception {
        // Saved for the finally, because every later test reads this static URL.
        String maintenanceUrl = Database.StationsSearch2;
        // a server that takes the check's connection and never answers
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            Database.StationsSearch2 = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            WorldNewsActivity world = worldNews();
            GridView continents = (GridView) world.findViewById(R.id.grid_view_continent);
            // First check, cancelled at once through the dialog's negative button.
            continents.performItemClick(null, 1, 1);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            // The second check starts at 10 s. At 20 s only the first timer fires; the second's is
            // due at 30 s.
            continents.performItemClick(null, 2, 2);
            // the first click's 20 s are up, the second's not
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            // By now the field holds the second click's task, which the first click's timer must
            // leave running.
            Object second = world.webpageTask;
            assertFalse(((android.os.AsyncTask<?, ?, ?>) second).isCancelled());
        } finally {
            Database.StationsSearch2 = maintenanceUrl;
        }
    }

    @Test
    public void serverDownShowsError14() throws Exception {
        // With the server stopped, the continent check cannot connect; it must toast
        // Database.Error14 and open nothing. The finally restarts the server for later tests.
        StandIn.stop();
        try {
            WorldNewsActivity world = worldNews();
            ((GridView) world.findViewById(R.id.grid_view_continent)).performItemClick(null, 1, 1);
            assertTrue(StandIn.await(() -> Database.Error14.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(null, shadowOf(world).getNextStartedActivity());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void serverAndSiteChecksCloseTheirConnection() throws Exception {
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 2, java.net.InetAddress.getLoopbackAddress())) {
            // The backlog of 2 holds one connection per probe, so both probes get through and
            // return true before any accept().
            assertTrue(Database.IsServerAlive("http://127.0.0.1/", server.getLocalPort()));
            assertTrue(Database.IsStationAlive("http://127.0.0.1:" + server.getLocalPort() + "/"));
            for (int i = 0; i < 2; i++) {
                try (java.net.Socket check = server.accept()) {
                    check.setSoTimeout(5000);
                    // Reading -1, end of stream, shows the probe closed its side. The 5-second
                    // timeout makes a connection left open fail the test instead of hanging it.
                    assertEquals(-1, check.getInputStream().read());
                }
            }
        }
    }

    @Test
    public void aFailedNextPageOffersRetry() throws Exception {
        final newsList list = StandIn.openList(new Intent(main, newsList.class).putExtra("Country_iso", "FR"));
        final ListView rows = (ListView) list.findViewById(R.id.listView_station2);
        final View retry = list.findViewById(R.id.button_retry_loading);
        // Stopped after the first page of FR is shown, so only the next page fails.
        StandIn.stop();
        try {
            assertTrue(StandIn.await(() -> {
                // Last of 5 rows visible, which asks for page 1. It is repeated until the failure
                // shows the retry button.
                list.onScroll(rows, 0, 5, 5);
                return retry.getVisibility() == View.VISIBLE;
            }));
            assertEquals(Database.Error14, ((TextView) list.findViewById(R.id.textView_Error)).getText().toString());
        } finally {
            StandIn.start();
        }
        // The server is back, so retrying fetches page 1 and adds France's sixth row. The list
        // stays open.
        retry.performClick();
        assertTrue(StandIn.await(() -> rows.getAdapter().getCount() == 6));
        assertFalse(list.isFinishing());
    }

    @Test
    public void retryAfterAFailedFirstLoadShowsTheSites() throws Exception {
        String webNewsUrl = Database.StationsURL_web_news;
        // a server whose answer reads as no list at all
        com.sun.net.httpserver.HttpServer garbled = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            // Encrypted with Database.Key, the reply passes decryption and fails only where the
            // app looks for a list of sites.
            byte[] body = Security2.encrypt("no list", Database.Key).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbled.start();
        newsList list;
        try {
            Database.StationsURL_web_news = "http://127.0.0.1:" + garbled.getAddress().getPort() + "/";
            list = StandIn.open(newsList.class, new Intent(main, newsList.class).putExtra("ref_id", "r1001"));
            View retry = list.findViewById(R.id.button_retry_loading);
            assertTrue(StandIn.await(() -> retry.getVisibility() == View.VISIBLE));
        } finally {
            Database.StationsURL_web_news = webNewsUrl;
            garbled.stop(0);
        }
        // The URL is restored by now, so the retry goes to the normal server, where category r1001
        // has 2 sites.
        list.findViewById(R.id.button_retry_loading).performClick();
        ListView rows = (ListView) list.findViewById(R.id.listView_station2);
        // The adapter can still be null, because the failed first load never set one.
        assertTrue(StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
    }

    @Test
    public void countriesWithTheServerDownShowError14() throws Exception {
        StandIn.stop();
        try {
            CountryActivity countries = StandIn.open(CountryActivity.class,
                    new Intent(main, CountryActivity.class).putExtra("continent", "EU"));
            // Without a server the country screen cannot load its countries. It closes itself and
            // toasts Database.Error14.
            assertTrue(StandIn.await(countries::isFinishing));
            assertEquals(Database.Error14, ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void maintenanceMessageIsShownInsteadOfTheScreen() throws Exception {
        // NewsServer returns this property as SERVER_MESSAGE to the maintenance check. It is
        // cleared in finally, because an empty message means no maintenance for the other tests.
        System.setProperty("newsserver.maintenance", "Back at noon");
        try {
            WorldNewsActivity world = worldNews();
            ((GridView) world.findViewById(R.id.grid_view_continent)).performItemClick(null, 1, 1);
            assertTrue(StandIn.await(() -> "Back at noon".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(null, shadowOf(world).getNextStartedActivity());
        } finally {
            System.clearProperty("newsserver.maintenance");
        }
    }
}
