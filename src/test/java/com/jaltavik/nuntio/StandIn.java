package com.jaltavik.nuntio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.BindException;

import newsserver.NewsServer;

/**
 * Test helpers: the news server stand-in on the port the app is pointed at, and waiting for the
 * app's background work.
 */
final class StandIn {
    static NewsServer server;

    static void start() throws IOException {
        if (server == null) {
            try {
                server = NewsServer.start(Integer.getInteger("newsserver.port", 18089));
            } catch (BindException alreadyRunning) {
                // started by hand (the README's server command)
            }
        }
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the activity starts another one; returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper for a while, so that worker threads can post their results. */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it does. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Chooses an item of the selection bar that a long press on a row of the list opened. */
    static void chooseFromSelectionBar(android.widget.AbsListView list, int item) {
        android.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(list, "mChoiceActionMode");
        android.widget.AbsListView.MultiChoiceModeListener bar =
                org.robolectric.util.ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        bar.onActionItemClicked(mode, mode.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest confirmation dialog. */
    static void answer(int button) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the news list that the intent asks for and waits for its first page (or its close). */
    static newsList openList(Intent intent) throws InterruptedException {
        final newsList list = open(newsList.class, intent);
        await(() -> ((android.widget.ListView) list.findViewById(R.id.listView_station2)).getAdapter() != null
                || list.isFinishing());
        return list;
    }

    /** The French news sites, as World news lists them. */
    static newsList frenchSites() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openList(new Intent(main, newsList.class).putExtra("Country_iso", "FR"));
    }

    /** Taps the site at that row of a news list and opens the viewer it starts. */
    static NewsViewer tap(newsList list, int row) throws InterruptedException {
        ((android.widget.ListView) list.findViewById(R.id.listView_station2)).performItemClick(null, row, row);
        NewsViewer viewer = open(NewsViewer.class, nextStarted(list));
        Thread.sleep(5);
        return viewer;
    }

    /** Chooses an item of a viewer's popup menu. */
    static void popup(Activity viewer, int item) {
        viewer.findViewById(R.id.popup_menu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
