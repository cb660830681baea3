/*
 * Sets up the main screen: a toolbar used as the action bar, then a ViewPager whose adapter serves
 * four fragments built once in onCreate. Each fragment is titled from the main_pages string array
 * at the same index. The toolbar menu opens the world news, web news, search and settings
 * activities. Database.InitDatabaseErrors runs before any page is created.
 */
package com.jaltavik.nuntio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: the pages My news, Recent, Bookmarks and Saved pages, and a menu to the other
 * screens.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every error toast of the app reads these texts.
        Database.InitDatabaseErrors(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Titles and pages are matched by index, so main_pages needs at least four entries in page
        // order; with fewer, getPageTitle throws for the last pages.
        final String[] titles = getResources().getStringArray(R.array.main_pages);
        final Fragment[] pages = {new HomeNews(), new Recent_WebViews(), new Bookmark_fragment(), new SaveWebPages()};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a position it holds no fragment for
                // yet. The tabs are 0 My news, 1 Recent, 2 Bookmarks and 3 Saved pages, the
                // indexes the tests open.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_world_news:
                startActivity(new Intent(this, WorldNewsActivity.class));
                return true;
            case R.id.action_web_news:
                startActivity(new Intent(this, Webnews.class));
                return true;
            case R.id.action_search:
                startActivity(new Intent(this, SearchNews.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, Setting.class));
                return true;
            default:
                // Any other id falls through to the activity's default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
