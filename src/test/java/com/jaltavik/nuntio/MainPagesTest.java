/*
 * Robolectric tests of the main screen's pages: My news (page 0), Recent (page 1), plus a check
 * that also loads page 3. Each test starts from the French sites list opened before it. It stars
 * rows there or taps them to open a viewer, which files the site under Recent. It then builds a
 * fresh MainActivity, turns its ViewPager to a page and reads that fragment's list once an adapter
 * is set. The app keeps this state in its database, so the order of the star and tap calls fixes
 * the order the pages show. names flattens an adapter so one assertion can compare a whole list.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My news and Recent, the first two pages of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * The French news list, reopened before each test; star and the StandIn.tap calls act on its
     * rows.
     */
    newsList list;

    @Before
    public void openFrenchSites() throws Exception {
        list = StandIn.frenchSites();
    }

    /**
     * Builds the row's view straight from the adapter, with no recycled view, and clicks its star
     * image, as a user would in the list; the short sleep spaces consecutive clicks apart in time.
     */
    void star(int row) throws InterruptedException {
        ListView rows = (ListView) list.findViewById(R.id.listView_station2);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ImageView_favourites).performClick();
        Thread.sleep(5);
    }

    /**
     * Every call builds a new MainActivity, so the page it returns shows what is stored at that
     * moment; the 300 ms settle runs the main looper so that background loads can post to the
     * page.
     */
    static Fragment page(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        StandIn.settle(300);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Joins the News names of all rows, each followed by ";", so two rows "A" and "B" give "A;B;"
     * and an empty adapter gives "".
     */
    static String names(Adapter rows) {
        String names = "";
        for (int i = 0; i < rows.getCount(); i++) names += ((News) rows.getItem(i)).name + ";";
        return names;
    }

    /**
     * Waits, as long as StandIn.await allows, for the page to attach an adapter; the list is
     * returned even if none arrives, and the caller's assertion then fails.
     */
    static AbsListView rows(Fragment page, int id) throws Exception {
        final AbsListView rows = (AbsListView) page.getView().findViewById(id);
        StandIn.await(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void myNewsListsStarredSitesAndDeletes() throws Exception {
        // Rows 0, 2 and 1 are Le Quotidien, Sport Hexagone and Paris Economie, so the expected
        // string lists the most recently starred site first.
        star(0);
        star(2);
        star(1);
        Fragment myNews = page(0);
        AbsListView rows = rows(myNews, R.id.listView_favourite_station);
        assertEquals("Paris Economie;Sport Hexagone;Le Quotidien;", names(rows.getAdapter()));

        // Position 1 is the second row, Sport Hexagone, which must reach the viewer as the
        // "NewsInfo" extra.
        rows.performItemClick(null, 1, 1);
        Intent toViewer = shadowOf(myNews.getActivity()).getNextStartedActivity();
        assertEquals("Sport Hexagone", ((News) toViewer.getParcelableExtra("NewsInfo")).name);

        // Row 0 is Paris Economie; deleting it leaves two stored favourite ids, and the list is
        // fetched again before it is checked.
        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.delete);
        rows = rows(myNews, R.id.listView_favourite_station);
        assertEquals("Sport Hexagone;Le Quotidien;", names(rows.getAdapter()));
        assertEquals(2, Database.LoadIDFavouriteStation(myNews.getActivity()).size());

        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.deleteAll);
        // Delete all asks for confirmation first; the negative button must leave both favourites
        // stored.
        StandIn.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Database.LoadIDFavouriteStation(myNews.getActivity()).size());
        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.deleteAll);
        // After the positive answer the main looper runs for 100 ms so the deletion can finish
        // before the count is read.
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.settle(100);
        assertEquals(0, Database.LoadIDFavouriteStation(myNews.getActivity()).size());

        // with nothing starred the empty panel shows and leads to World news
        View empty = myNews.getView().findViewById(R.id.no_favourites);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(WorldNewsActivity.class.getName(),
                shadowOf(myNews.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListOrGridChoiceIsKeptForTheNextStart() throws Exception {
        // One starred site is enough to fill the grid later; rows waits until the list is loaded
        // before the switch is flipped.
        star(0);
        Fragment myNews = page(0);
        rows(myNews, R.id.listView_favourite_station);
        ((Switch) myNews.getView().findViewById(R.id.switch_list_grid)).setChecked(true);
        assertEquals(View.VISIBLE, myNews.getView().findViewById(R.id.swipe_refresh_layout_grid).getVisibility());
        assertEquals(View.GONE, myNews.getView().findViewById(R.id.swipe_refresh_layout).getVisibility());

        // A new MainActivity must come up in grid mode, which shows that the switch state is
        // stored rather than kept in the old page.
        Fragment again = page(0);
        AbsListView grid = rows(again, R.id.gridView_favourites);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.swipe_refresh_layout_grid).getVisibility());
        assertEquals("Le Quotidien;", names(grid.getAdapter()));
    }

    @Test
    public void aLoadOnAWorkerThreadLeavesTheShownListToTheUiThread() throws Exception {
        // Each page first shows one row. A second row is then stored for each, and both pages
        // reload on a worker thread. Right after join, with no main looper run in between, the
        // shown adapters must still hold one row each.
        star(0);
        StandIn.tap(list, 0);
        HomeNews myNews = (HomeNews) page(0);
        Recent_WebViews recent = (Recent_WebViews) page(1);
        AbsListView starred = rows(myNews, R.id.listView_favourite_station);
        AbsListView opened = rows(recent, R.id.listView_favourite_station);
        star(1);
        StandIn.tap(list, 1);
        Thread load = new Thread(() -> { myNews.GetDataStations(); recent.GetDataStations(); });
        load.start();
        load.join();
        assertEquals(1, starred.getAdapter().getCount());
        assertEquals(1, opened.getAdapter().getCount());
    }

    @Test
    public void loadingThePagesLeavesNoCursorOrDatabaseOpen() throws Exception {
        // Loads My news and the bookmarks page, then goes through the close guard errors
        // Robolectric collects for resources that were never closed.
        star(0);
        StandIn.tap(list, 0);
        rows(page(0), R.id.listView_favourite_station);
        rows(page(3), R.id.listView_bookmark);
        String open = "";
        for (Throwable site : org.robolectric.shadows.ShadowCloseGuard.getErrors()) {
            for (StackTraceElement e : site.getStackTrace()) {
                // Only frames from the three page classes count; the first such frame of each
                // error is recorded, and any record fails the assertion against "".
                if (e.getClassName().matches(".*\\.(HomeNews|Recent_WebViews|SaveWebPages)")) {
                    open += e + ";";
                    break;
                }
            }
        }
        assertEquals("", open);
    }

    @Test
    public void recentListsOpenedSitesAndDeletes() throws Exception {
        // Rows 3, 0 and 4 are Tech Gaulois, Le Quotidien and Culture Plus, so Recent lists them in
        // reverse order of opening.
        StandIn.tap(list, 3);
        StandIn.tap(list, 0);
        StandIn.tap(list, 4);
        Fragment recent = page(1);
        AbsListView rows = rows(recent, R.id.listView_favourite_station);
        assertEquals("Culture Plus;Le Quotidien;Tech Gaulois;", names(rows.getAdapter()));

        // Position 2 is the oldest entry, Tech Gaulois.
        rows.performItemClick(null, 2, 2);
        Intent toViewer = shadowOf(recent.getActivity()).getNextStartedActivity();
        assertEquals("Tech Gaulois", ((News) toViewer.getParcelableExtra("NewsInfo")).name);

        // Row 1 is Le Quotidien; the list is fetched again after the delete.
        rows.setItemChecked(1, true);
        StandIn.chooseFromSelectionBar(rows, R.id.delete);
        rows = rows(recent, R.id.listView_favourite_station);
        assertEquals("Culture Plus;Tech Gaulois;", names(rows.getAdapter()));

        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.deleteAll);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.settle(100);
        // Once every entry is gone, the empty panel replaces the list.
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.no_favourites).getVisibility());
        assertFalse(rows.isShown());
    }
}
