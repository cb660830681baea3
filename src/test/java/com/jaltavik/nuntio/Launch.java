/*
 * Walks the main screen after startup and prints what it shows. It prints Splash's premium flag
 * and the activity Splash starts, then the toolbar title and each menu title. It then switches to
 * each pager page and prints its rows, or the empty-page text when no list is showing. printPage
 * checks the My news list id first and the Bookmarks/Saved list id second, and stops at the first
 * one that is shown and has an adapter.
 */
package com.jaltavik.nuntio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here: starts the news server stand-in (unless it already runs), launches Splash
 * under Robolectric, lets it open MainActivity and prints what the main screen shows. Run by the
 * README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandIn.start();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("Splash shown; premium: " + Splash.mIsPremium);
        Intent next = StandIn.nextStarted(splash);
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        MainActivity main = StandIn.open(MainActivity.class, next);
        StandIn.settle(500);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        System.out.println("== " + toolbar.getTitle() + " ==");
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            StandIn.settle(300);
            System.out.println("page: " + pager.getAdapter().getPageTitle(page));
            printPage(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView());
        }
        // Runs whatever is still queued on the main looper before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void printPage(View page) {
        // getView is null for a page whose fragment has no view yet.
        if (page == null) return;
        // A row is printed by name when it is a News and by Page_name otherwise, which covers
        // Bookmark because it extends Saves.
        for (int id : new int[]{R.id.listView_favourite_station, R.id.listView_bookmark}) {
            AbsListView list = (AbsListView) page.findViewById(id);
            if (list != null && list.isShown() && list.getAdapter() != null) {
                Adapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object row = adapter.getItem(i);
                    System.out.println("  row: " + (row instanceof News ? ((News) row).name : ((Saves) row).Page_name));
                }
                return;
            }
        }
        View empty = page.findViewById(R.id.no_favourites);
        // Reached only when neither list is showing; the first child of no_favourites is read as
        // its message text.
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) ((android.view.ViewGroup) empty).getChildAt(0)).getText());
        }
    }
}
