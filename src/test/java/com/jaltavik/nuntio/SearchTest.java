/*
 * Tests of SearchNews, which is opened from MainActivity's search menu item before each test. A
 * search sends the typed words, and the first page of results fills the list with five rows.
 * Scrolling to the end loads the next page. The tests also cover the keyboard's search action, the
 * dialog's owner after a second search screen was destroyed, a new search that must not receive an
 * earlier search's late page, and blank words that must be rejected with a toast and no dialog.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The search screen and its result list, fetched once before each test and used across every
     * step.
     */
    SearchNews search;
    ListView results;

    @Before
    public void openSearch() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the menu item records the started intent, which is then used to build
        // SearchNews.
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = StandIn.open(SearchNews.class, shadowOf(main).getNextStartedActivity());
        results = (ListView) search.findViewById(R.id.listView_search_result);
    }

    @Test
    public void wordsListMatchingSitesPageByPage() throws Exception {
        ((EditText) search.findViewById(R.id.editText_words)).setText("news");
        search.findViewById(R.id.button_search).performClick();
        assertTrue(StandIn.await(() -> results.getAdapter() != null));
        // The first page holds five results. Each retry reports a scroll where the visible rows
        // reach the last one, so the next page is requested until the list holds ten.
        assertEquals(5, results.getAdapter().getCount());
        assertTrue(StandIn.await(() -> {
            search.onScroll(results, 0, results.getAdapter().getCount(), results.getAdapter().getCount());
            return results.getAdapter().getCount() == 10;
        }));

        // Result 0 is Le Quotidien; tapping it must start NewsViewer with that site as "NewsInfo".
        results.performItemClick(null, 0, 0);
        Intent toViewer = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsViewer.class.getName(), toViewer.getComponent().getClassName());
        assertEquals("Le Quotidien", ((News) toViewer.getParcelableExtra("NewsInfo")).name);
    }

    @Test
    public void theKeyboardsSearchActionSearchesToo() throws Exception {
        EditText words = (EditText) search.findViewById(R.id.editText_words);
        words.setText("texas");
        // The editor's search action must start the same search as the button.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StandIn.await(() -> results.getAdapter() != null));
        assertEquals("Texas Ledger", ((News) results.getAdapter().getItem(0)).name);
    }

    @Test
    public void aSearchShowsItsDialogOnItsOwnScreenAfterASecondOneClosed() throws Exception {
        // A second search screen is opened from this one and taken through its whole life to
        // destroy; the next search on the first screen must still show its dialog with that first
        // screen as its context.
        shadowOf(search).clickMenuItem(R.id.action_search);
        Robolectric.buildActivity(SearchNews.class, shadowOf(search).getNextStartedActivity()).setup().pause().stop().destroy();
        ((EditText) search.findViewById(R.id.editText_words)).setText("news");
        search.findViewById(R.id.button_search).performClick();
        assertSame(search, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(StandIn.await(() -> results.getAdapter() != null));
    }

    @Test
    public void aNewSearchDropsThePageStillLoadingForTheOldOne() throws Exception {
        EditText words = (EditText) search.findViewById(R.id.editText_words);
        words.setText("news");
        search.findViewById(R.id.button_search).performClick();
        assertTrue(StandIn.await(() -> results.getAdapter() != null));
        // Scrolling to the end of five rows requests page two of "news"; the 100 ms sleep lets
        // that request start before the new search.
        search.onScroll(results, 0, 5, 5);
        Thread.sleep(100);
        words.setText("texas");
        search.findViewById(R.id.button_search).performClick();
        assertTrue(StandIn.await(() -> results.getAdapter() != null));
        // The main looper runs another 300 ms so that any late page of the old search would
        // arrive; only the Texas result may remain.
        StandIn.settle(300);
        assertEquals("Texas Ledger;", MainPagesTest.names(results.getAdapter()));
    }

    @Test
    public void blankWordsShowError06AndSendNothing() throws Exception {
        ((EditText) search.findViewById(R.id.editText_words)).setText("   ");
        search.findViewById(R.id.button_search).performClick();
        // Blank words must show Database.Error06 as a toast and open no dialog.
        assertEquals(Database.Error06, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
