/*
 * Follows the web-news path from MainActivity's menu to a news list. The menu click only records
 * an intent, which StandIn.open turns into a running Webnews screen. Tapping a category grid cell
 * sends the category, as a drawable entry name, to newsList. The list then shows the sites of that
 * category.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebNewsTest {

    @Test
    public void aCategoryOpensItsNewsSites() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_web_news);
        Webnews webnews = StandIn.open(Webnews.class, shadowOf(main).getNextStartedActivity());
        GridView grid = (GridView) webnews.findViewById(R.id.gridView_webnews);
        assertEquals(13, grid.getAdapter().getCount());
        // Position 2 of the 13 cells is Sports, whose Id is the drawable r1003.
        MenuData sports = (MenuData) grid.getAdapter().getItem(2);
        assertEquals("Sports", sports.Title);
        assertEquals(R.drawable.r1003, sports.Id);

        // The click passes on the entry name of the cell's drawable, "r1003", as ref_id.
        // NewsServer matches that value against each site's category field.
        grid.performItemClick(null, 2, 2);
        Intent toList = StandIn.nextStarted(webnews);
        assertEquals("r1003", toList.getStringExtra("ref_id"));
        ListView rows = (ListView) StandIn.openList(toList).findViewById(R.id.listView_station2);
        // One site matches, fewer than NewsServer's PAGE_SIZE of 5, so the first page holds them
        // all.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Sport Hexagone", ((News) rows.getAdapter().getItem(0)).name);
    }
}
