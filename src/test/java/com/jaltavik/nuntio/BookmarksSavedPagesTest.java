/*
 * Drives the Bookmarks and Saved pages tabs under Robolectric, using the French sites list that
 * StandIn prepares before each test. Helpers bookmark a page from a viewer's popup menu with a
 * typed title, save the pages of given rows and wait for their files in the Nuntio folder, and
 * open the newest row of a tab. The tests check newest-first order, row texts and the viewer each
 * row opens. They also check deleting selected rows and all rows, and that a saved page whose file
 * is gone drops out of the list while its table row stays.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

/** Bookmarks and Saved pages, the last two pages of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksSavedPagesTest {

    newsList list;

    @Before
    public void openFrenchSites() throws Exception {
        list = StandIn.frenchSites();
    }

    /**
     * Picks the bookmark item from the viewer's popup menu, types the title into the dialog's text
     * field and confirms. The 5 ms pause keeps two bookmarks made back to back from sharing an
     * inserted_at millisecond, which the newest-first order relies on.
     */
    static void bookmark(android.app.Activity viewer, String title) throws Exception {
        StandIn.popup(viewer, R.id.bookmark);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(title);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        Thread.sleep(5);
    }

    /** Saves the page of each of those rows of the news list, one after another. */
    static void save(newsList list, int... siteRows) throws Exception {
        final File folder = new File(Environment.getExternalStorageDirectory(), "Nuntio");
        for (int i = 0; i < siteRows.length; i++) {
            StandIn.popup(StandIn.tap(list, siteRows[i]), R.id.save);
            // Waits until the folder holds one file per save so far (2 after the second row)
            // before saving the next; folder.list() is null until the folder exists.
            final int saved = i + 1;
            assertTrue(StandIn.await(() -> folder.list() != null && folder.list().length == saved));
            StandIn.settle(300);
        }
    }

    /** Taps the newest row of the Bookmarks (2) or Saved pages (3) tab and opens the viewer it starts. */
    static <T extends Activity> T openNewest(int tab, Class<T> viewer) throws Exception {
        Fragment page = MainPagesTest.page(tab);
        // Position 0 is the newest row, since both tabs sort by inserted_at DESC; the Saved pages
        // tab uses the listView_bookmark id as well.
        MainPagesTest.rows(page, R.id.listView_bookmark).performItemClick(null, 0, 0);
        return StandIn.open(viewer, shadowOf(page.getActivity()).getNextStartedActivity());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bookmarksListOpenAndDelete() throws Exception {
        long before = System.currentTimeMillis();
        bookmark(StandIn.tap(list, 0), "Budget day");
        bookmark(StandIn.tap(list, 2), "Cup final");
        Fragment bookmarks = MainPagesTest.page(2);
        AbsListView rows = MainPagesTest.rows(bookmarks, R.id.listView_bookmark);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is "Cup final", bookmarked second, because the list is newest first; getView(0,
        // null, rows) inflates a fresh row so its texts can be read.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("Cup final", text(newest, R.id.textView_song_name));
        assertEquals("Sport Hexagone", text(newest, R.id.textView_radio_name));
        Bookmark cup = (Bookmark) rows.getAdapter().getItem(0);
        // Date is epoch milliseconds kept as text; the row displays it through Date.toString.
        assertTrue(Long.parseLong(cup.Date) >= before);
        assertEquals(new Date(Long.parseLong(cup.Date)).toString(), text(newest, R.id.textView_date));

        // a tap opens NewsViewer3 on the bookmarked page, whose own menu works as NewsViewer's
        rows.performItemClick(null, 1, 1);
        Intent toViewer = shadowOf(bookmarks.getActivity()).getNextStartedActivity();
        assertEquals(NewsViewer3.class.getName(), toViewer.getComponent().getClassName());
        NewsViewer3 viewer = StandIn.open(NewsViewer3.class, toViewer);
        // Row 1 is the older bookmark, the one made from list row 0, and the viewer loads its
        // Page_url.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/sites/fr-quotidien/m"));
        bookmark(viewer, "Budget again");
        // The rows are fetched again because a reload sets a new adapter; the bookmark just made
        // from the viewer is now the newest.
        rows = MainPagesTest.rows(MainPagesTest.page(2), R.id.listView_bookmark);
        assertEquals("Budget again", ((Bookmark) rows.getAdapter().getItem(0)).Page_name);

        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.delete);
        // Three rows minus the one deleted leaves two.
        assertEquals(2, rows.getAdapter().getCount());
        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.deleteAll);
        // Confirms the dialog, whose yes button clears the table and reloads the page.
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.settle(100);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void savedPagesListOpenAndDelete() throws Exception {
        final File folder = new File(Environment.getExternalStorageDirectory(), "Nuntio");
        // Saves list rows 1 and then 3, so row 3's site, "Tech Gaulois", becomes the newest.
        save(list, 1, 3);
        Fragment saved = MainPagesTest.page(3);
        AbsListView rows = MainPagesTest.rows(saved, R.id.listView_bookmark);
        assertEquals(2, rows.getAdapter().getCount());
        Saves newest = (Saves) rows.getAdapter().getItem(0);
        assertEquals("Tech Gaulois", newest.NewsWebName);

        rows.performItemClick(null, 0, 0);
        Intent toViewer = shadowOf(saved.getActivity()).getNextStartedActivity();
        assertEquals(NewsViewer2.class.getName(), toViewer.getComponent().getClassName());
        NewsViewer2 viewer = StandIn.open(NewsViewer2.class, toViewer);
        File file = new File(folder, newest.Page_name + ".html");
        // A saved page loads from the file named after its Page_name plus .html in the Nuntio
        // folder.
        assertEquals("file://" + file.getAbsolutePath(), shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        // a link tapped in the saved page is loaded by the viewer, which tells the WebView so
        WebView web = (WebView) viewer.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, newest.Page_url));
        assertEquals(newest.Page_url, shadowOf(web).getLastLoadedUrl());

        // delete removes the file and the row
        rows.setItemChecked(0, true);
        StandIn.chooseFromSelectionBar(rows, R.id.delete);
        // Deleting a saved row also removes its file; the remaining row is the one saved first.
        assertFalse(file.exists());
        assertEquals("Paris Economie", ((Saves) rows.getAdapter().getItem(0)).NewsWebName);
        assertEquals(1, rows.getAdapter().getCount());

        // a row whose file is gone is not listed
        new File(folder, ((Saves) rows.getAdapter().getItem(0)).Page_name + ".html").delete();
        rows = MainPagesTest.rows(MainPagesTest.page(3), R.id.listView_bookmark);
        assertEquals(0, rows.getAdapter().getCount());
        // The saves table still holds that row; only the listing leaves it out.
        assertFalse(NewsViewerTest.query(viewer, "SELECT id FROM saves").isEmpty());
    }

    @Test
    public void savedPageReadsAloudFromItsFile() throws Exception {
        save(list, 3);
        // Opens the only saved page and taps the viewer's tts item; the spoken text must equal
        // what the viewer tests expect for that site.
        StandIn.popup(openNewest(3, NewsViewer2.class), R.id.tts);
        assertEquals(NewsViewerTest.TECH_TEXT, NewsViewerTest.spoken());
    }
}
