/*
 * Walks from the North America country grid through the United States regions to cities and news
 * lists. Before each test, the first country of the grid is opened and its Region_activity is
 * started with the intent the tap produced. One test goes through a region with cities,
 * California, into CityActivity and on to a city list and a region-wide list. The other goes
 * through a region without cities, Texas, which opens its news list directly. Each screen is
 * started from the intent the previous one sent, and the test waits for its adapter before using
 * it.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionCityTest {

    /**
     * The regions screen built before each test, with its grid already filled.
     */
    Region_activity regions;

    /** North America, then the United States, as the country grid opens it. */
    @Before
    public void openUnitedStates() throws Exception {
        // StandIn.start makes sure the news server answers before any screen loads; MainActivity
        // serves as the context for the first intent.
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CountryActivity countries = StandIn.open(CountryActivity.class,
                new Intent(main, CountryActivity.class).putExtra("continent", "NA"));
        final GridView grid = (GridView) countries.findViewById(R.id.gridView_country2);
        StandIn.await(() -> grid.getAdapter() != null);
        // Grid position 0 must be the United States, since the test expects that country's two
        // regions next.
        grid.performItemClick(null, 0, 0);
        Intent toRegions = StandIn.nextStarted(countries);
        assertEquals(Region_activity.class.getName(), toRegions.getComponent().getClassName());
        regions = StandIn.open(Region_activity.class, toRegions);
        StandIn.await(() -> ((GridView) regions.findViewById(R.id.listView_regions)).getAdapter() != null);
    }

    /**
     * Name of the first site in a news list; it fails if the list closed before loading any rows.
     */
    static String firstSite(newsList list) {
        return ((News) ((ListView) list.findViewById(R.id.listView_station2)).getAdapter().getItem(0)).name;
    }

    @Test
    public void regionToCitiesToNewsList() throws Exception {
        GridView grid = (GridView) regions.findViewById(R.id.listView_regions);
        // The grid holds two regions; the first carries its name and the us_ca drawable, and the
        // header shows the country.
        assertEquals(2, grid.getAdapter().getCount());
        Region california = (Region) grid.getAdapter().getItem(0);
        assertEquals("California", california.RegionName);
        assertEquals(R.drawable.us_ca, california.imageIds);
        assertEquals("United States", ((TextView) regions.findViewById(R.id.textView_country_name2)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent toCities = StandIn.nextStarted(regions);
        assertEquals(CityActivity.class.getName(), toCities.getComponent().getClassName());
        final CityActivity cities = StandIn.open(CityActivity.class, toCities);
        final ListView cityList = (ListView) cities.findViewById(R.id.listView_cities);
        StandIn.await(() -> cityList.getAdapter() != null);
        // Two cities; position 1 is San Francisco, passed on as "city_id".
        assertEquals(2, cityList.getAdapter().getCount());

        cityList.performItemClick(null, 1, 1);
        Intent toCity = StandIn.nextStarted(cities);
        assertEquals("San Francisco", toCity.getStringExtra("city_id"));
        assertEquals("Bay Chronicle", firstSite(StandIn.openList(toCity)));

        // the underlined region name opens the news sites of the whole region
        cities.findViewById(R.id.textView_region_name).performClick();
        // The region list is asked for by "region_id" and holds two sites.
        Intent toRegion = StandIn.nextStarted(cities);
        assertEquals("CA", toRegion.getStringExtra("region_id"));
        assertEquals(2, ((ListView) StandIn.openList(toRegion).findViewById(R.id.listView_station2)).getAdapter().getCount());
    }

    @Test
    public void regionWithoutCitiesOpensItsNewsList() throws Exception {
        ((GridView) regions.findViewById(R.id.listView_regions)).performItemClick(null, 1, 1);
        // Position 1 is Texas, which has no cities, so the tap starts newsList directly with
        // "region_id" "TX".
        Intent toList = StandIn.nextStarted(regions);
        assertEquals(newsList.class.getName(), toList.getComponent().getClassName());
        assertEquals("TX", toList.getStringExtra("region_id"));
        assertEquals("Texas Ledger", firstSite(StandIn.openList(toList)));
    }
}
