/*
 * Tests of NewsViewer, the screen a tap on a news list row opens through StandIn.tap. They cover
 * which URL the WebView loads and how opening a site orders the recent table. They also cover
 * bookmark titles, saving a page to external storage with a notification, read aloud, auto scroll
 * speeds and the back and home buttons. query reads the app's SQLite tables through NewsSqlHelper
 * and flattens the result into one string, so each database check is a single string comparison.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsViewerTest {

    /**
     * The same activity as list, kept as a Context for opening the database.
     */
    Context main;
    newsList list;

    @Before
    public void openFrenchSites() throws Exception {
        list = StandIn.frenchSites();
        main = list;
    }

    NewsViewer tap(int row) throws Exception {
        return StandIn.tap(list, row);
    }

    /**
     * The URL the WebView was last asked to load, as recorded by its Robolectric shadow.
     */
    static String loadedUrl(NewsViewer viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Rows are separated by ";" and columns by "|", so two rows of two columns give "a|b;c|d;";
     * the cursor and database are closed before returning.
     */
    static String query(Context context, String sql) {
        SQLiteDatabase db = new NewsSqlHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) rows.append(i > 0 ? "|" : "").append(c.getString(i));
            rows.append(";");
        }
        c.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void openingLoadsTheSiteAndPutsItOnTopOfRecent() throws Exception {
        // Row 0, Le Quotidien, has a mobile URL, and the viewer loads it rather than the normal
        // one.
        NewsViewer first = tap(0);
        assertTrue(loadedUrl(first).endsWith("/sites/fr-quotidien/m"));
        // mobileUrl "null" and "" fall back to normalUrl
        assertTrue(loadedUrl(tap(1)).endsWith("/sites/fr-economie"));
        assertTrue(loadedUrl(tap(2)).endsWith("/sites/fr-sport"));
        // Opening rows 0, 1 and 2 stores ids 1, 2 and 3, which the query lists newest first.
        assertEquals("3;2;1;", query(main, "SELECT id FROM recent ORDER BY inserted_at DESC"));

        tap(0);
        // Opening id 1 again moves it to the top; the result still has three rows, with no second
        // entry for it.
        assertEquals("1;3;2;", query(main, "SELECT id FROM recent ORDER BY inserted_at DESC"));
    }

    @Test
    public void bookmarkStoresTheTypedTitleOrTheSiteName() throws Exception {
        // Two bookmarks of the same page: one with a typed title, and one with only blanks, which
        // must fall back to the site name Le Quotidien.
        NewsViewer viewer = tap(0);
        StandIn.popup(viewer, R.id.bookmark);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Budget day");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.settle(0);

        StandIn.popup(viewer, R.id.bookmark);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.settle(0);

        String url = loadedUrl(viewer);
        // Both rows store the site name and the URL the viewer last loaded.
        assertEquals("Budget day|Le Quotidien|" + url + ";Le Quotidien|Le Quotidien|" + url + ";",
                query(main, "SELECT Page_name, NewsWebName, Page_url FROM bookmark ORDER BY id"));
    }

    @Test
    public void savePageWritesTheFileRecordsItAndNotifies() throws Exception {
        // Row 1 is Paris Economie; pages are saved into a Nuntio folder on external storage.
        final NewsViewer viewer = tap(1);
        final File folder = new File(Environment.getExternalStorageDirectory(), "Nuntio");
        // the file is named after the page title, made safe for a file name
        final String name = viewer.webView.getTitle().replace(":", "_").replace("/", "_");
        StandIn.popup(viewer, R.id.save);
        // The save runs in the background, so the test waits up to 10 s for the file and then lets
        // the main looper run so the record can be written.
        assertTrue(StandIn.await(() -> new File(folder, name + ".html").exists()));
        StandIn.settle(300);
        StandIn.popup(viewer, R.id.save);
        // A second save of the same title must not overwrite the first; it gets "(1)" before the
        // extension.
        assertTrue(StandIn.await(() -> new File(folder, name + "(1).html").exists()));
        StandIn.settle(300);
        assertEquals(name + "|Paris Economie;" + name + "(1)|Paris Economie;",
                query(viewer, "SELECT Page_name, NewsWebName FROM saves ORDER BY id"));

        // The saved file must hold the page's body text, and notification 0 must report the
        // finished download.
        String html = new String(java.nio.file.Files.readAllBytes(new File(folder, name + "(1).html").toPath()));
        assertTrue(html.contains("Markets closed higher on Friday."));
        NotificationManager manager = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getNotification(0);
        assertEquals("Downloaded successfully !", done.extras.getString(Notification.EXTRA_TEXT));
    }

    // the span that read aloud takes of the Tech Gaulois page starts at the body text's second character
    static final String TECH_TEXT = "ech Gaulois Technology news from Paris A new phone was shown in Paris.";

    /** Waits for read aloud to start its speech engine and returns what it spoke. */
    static String spoken() throws Exception {
        // Waits for read aloud to create its speech engine. If nothing has been spoken yet, it
        // reports a successful init, which should make the viewer speak.
        assertTrue(StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (tts.getLastSpokenText() == null) {
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return tts.getLastSpokenText();
    }

    @Test
    public void readAloudSpeaksThePageText() throws Exception {
        // Row 3 is the Tech Gaulois page.
        StandIn.popup(tap(3), R.id.tts);
        assertEquals(TECH_TEXT, spoken());
    }

    @Test
    public void autoScrollAndItsSpeeds() throws Exception {
        // The scroll button shows the faster and slower buttons; each speed change shows a toast,
        // and the test strips its fixed prefix to keep only the speed.
        NewsViewer viewer = tap(0);
        View scroll = viewer.findViewById(R.id.scroll);
        View faster = viewer.findViewById(R.id.scrollup);
        View slower = viewer.findViewById(R.id.scrolldown);
        scroll.performClick();
        assertEquals(View.VISIBLE, faster.getVisibility());
        String speeds = "";
        // From 1X, six faster clicks give 2X, 4X, 8X and then wrap to 1X, 2X, 4X; two slower
        // clicks from 4X give 2X and 1X.
        for (View button : new View[]{faster, faster, faster, faster, faster, faster, slower, slower}) {
            button.performClick();
            speeds += ShadowToast.getTextOfLatestToast().toString().replace(viewer.getString(R.string.speed_message), "") + " ";
        }
        assertEquals("2X 4X 8X 1X 2X 4X 2X 1X ", speeds);
        // A second click on the scroll button hides the speed buttons again.
        scroll.performClick();
        assertEquals(View.GONE, faster.getVisibility());
    }

    @Test
    public void autoScrollFromThePopupOfEachViewer() throws Exception {
        // Creates a bookmark and a saved page, so the three viewer classes can each be opened: the
        // site viewer, the bookmark viewer and the saved page viewer.
        BookmarksSavedPagesTest.bookmark(tap(0), "Budget day");
        BookmarksSavedPagesTest.save(list, 1);
        Activity[] viewers = {tap(0), BookmarksSavedPagesTest.openNewest(3, NewsViewer2.class),
                BookmarksSavedPagesTest.openNewest(2, NewsViewer3.class)};
        for (Activity viewer : viewers) {
            View faster = viewer.findViewById(R.id.scrollup);
            // In every viewer, the popup's auto scroll item shows the speed buttons on the first
            // choice and hides them on the second.
            StandIn.popup(viewer, R.id.auto_scroll);
            assertEquals(View.VISIBLE, faster.getVisibility());
            StandIn.popup(viewer, R.id.auto_scroll);
            assertEquals(View.GONE, faster.getVisibility());
        }
    }

    @Test
    public void backClosesTheViewerAndHomeOpensTheMainScreen() throws Exception {
        // Back only finishes the viewer; home also starts MainActivity, while the news list behind
        // it stays open.
        NewsViewer viewer = tap(0);
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());

        viewer = tap(0);
        viewer.findViewById(R.id.home).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isFinishing());
    }
}
