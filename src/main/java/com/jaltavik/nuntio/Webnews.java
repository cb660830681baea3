/*
 * Shows a grid of thirteen web news sources and opens the news list of the tapped one after
 * checking the server. onCreate loads ads unless Splash.mIsPremium is set, then fills menuDatas
 * through GetData and binds it to the grid. onItemClick stores the chosen title and ref_id and
 * runs WebpageTaskNews. That task first asks for a maintenance message and then whether the server
 * answers. onPostExecute either opens newsList with the ref_id or shows the error and switches
 * server, while a delayed handler cancels a task still running after twenty seconds.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class Webnews extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //AD
    private AdView mAdView;
    /**
     * Stays null for premium users, which is why each lifecycle method checks it before use.
     */
    AdsHelper adsHelper;

    Context context;
    private SingleWebNews singleWebNews;
    GridView gridView_webnews;
    /**
     * Filled by GetData; onItemClick uses the grid position as a direct index into it.
     */
    List<MenuData> menuDatas;
    ProgressDialog dialog;
    String webnews_title, ref_id;
    private Toolbar toolbar;
    ProgressDialog dialog_wait;
    /**
     * Holds the most recent task; the timeout runnable and the dialog's cancel button act on
     * whatever task this holds when they run.
     */
    Webnews.WebpageTaskNews webpageTaskNews;
    /**
     * Written from the background thread in doInBackground and again on the main thread in
     * onPostExecute.
     */
    boolean TestConnection = false;

    @Override
    protected void onPause() {
        if (adsHelper != null)
            adsHelper.AdsPause();
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        if (adsHelper != null)
            adsHelper.AdsDestory();
        super.onDestroy();
    }

    /**
     * Called after {@link #onStop} when the current activity is being
     * re-displayed to the user (the user has navigated back to it).  It will
     * be followed by {@link #onStart} and then {@link #onResume}.
     */
    @Override
    protected void onResume() {
        if (adsHelper != null)
            adsHelper.AdsResume();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        menuDatas = new ArrayList<MenuData>();
        setContentView(R.layout.activity_webnews);
        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);

        }
        dialog_wait = new ProgressDialog(this);
        dialog = new ProgressDialog(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // GetData appends to menuDatas and returns that same list, so the adapter and onItemClick
        // index the same entries.
        singleWebNews = new SingleWebNews(this, GetData(this));
        gridView_webnews = (GridView) findViewById(R.id.gridView_webnews);
        gridView_webnews.setAdapter(singleWebNews);
        gridView_webnews.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Title and ref_id are saved in fields because onPostExecute reads them after the
        // background check ends.
        webnews_title = menuDatas.get(position).Title;
        ref_id = menuDatas.get(position).ref_id;
        webpageTaskNews = new WebpageTaskNews();
        // The URL reaches doInBackground as urls[0].
        webpageTaskNews.execute(new String[]{Database.StationsURL2});
        // give up on the server check after 20 seconds
        new Handler().postDelayed(new Runnable() {

            // If the task still runs when this fires, it shows Error04, switches server, cancels
            // the task and closes both dialogs. A task that has already finished is left alone.
            public synchronized void run() {
                if (webpageTaskNews.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    webpageTaskNews.cancel(true);
                    dialog_wait.dismiss();
                    dialog.dismiss();
                }
            }
        }, 20000);
    }

    /**
     * Pairs three parallel tables by index: ref ids, drawable ids and titles from R.array.webnews.
     * The loop bound is _images.length, 13, so the string array needs at least 13 titles or an
     * ArrayIndexOutOfBoundsException is thrown. For i = 0 the entry gets drawable r1001, ref_id
     * "r1001" and the first title. Each call appends another 13 entries rather than replacing
     * them.
     */
    public List<MenuData> GetData(Context c) {
        String[] _ref_ids = {"r1001", "r1002", "r1003", "r1004", "r1005", "r1006", "r1007", "r1008", "r1009", "r1010", "r1011", "r1012", "r1013"};
        int[] _images = {
                R.drawable.r1001, R.drawable.r1002, R.drawable.r1003, R.drawable.r1004,
                R.drawable.r1005, R.drawable.r1006, R.drawable.r1007, R.drawable.r1008,
                R.drawable.r1009, R.drawable.r1010, R.drawable.r1011, R.drawable.r1012,
                R.drawable.r1013
        };
        String[] _titles = c.getResources().getStringArray(R.array.webnews);
        MenuData obj;
        for (int i = 0; i < _images.length; i++) {
            obj = new MenuData();
            obj.Id = _images[i];
            obj.Title = _titles[i];
            obj.ref_id = _ref_ids[i];
            menuDatas.add(obj);
        }

        return menuDatas;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webnews, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens the Setting screen, Home closes this activity, and Search opens
            // SearchNews; other items go to the superclass.
            startActivity(new Intent(Webnews.this, Setting.class));
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_search) {
            startActivity(new Intent(Webnews.this, SearchNews.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class WebpageTaskNews extends AsyncTask<String, Void, Boolean> {

        /**
         * Maintenance text from the server; empty means none. onPostExecute reads it on the main
         * thread.
         */
        String Message = "";

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // A non-empty maintenance message returns true, so onPostExecute passes the
                // connection test and then reports the message.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {

                    return true;
                }

                Log.i("doInBackground", urls[0]);


                // Stores the reachability result and returns it; onPostExecute writes the same
                // value again.
                return TestConnection = Database.IsServerAlive(urls[0], Database.PORT);


            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                // Any exception counts as an unreachable server, leading to Error14 in
                // onPostExecute.
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            Log.e("onPreExecute GET REGIONS", "Processing");
            dialog_wait.setMessage(getResources().getString(R.string.processing_webnews));
            // Back and outside touches cannot close the dialog, so only the cancel button or the
            // timeout ends the wait early.
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A cancelled AsyncTask never reaches onPostExecute, so this button must
                    // dismiss the dialog and switch server itself.
                    webpageTaskNews.cancel(true);
                    dialog_wait.dismiss();
                    Database.ServerSwitcher(context);
                }
            });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean v) {
            // Connection failure is tested before the maintenance message. A maintenance reply
            // returns true, so it always reaches the message check.
            TestConnection = v;
            Log.i("onPostExecute", TestConnection + "");
            try {
                if (!TestConnection) {
                    dialog.dismiss();
                    // Errors are thrown so one catch block shows the message as a toast and
                    // switches server.
                    throw new Exception(Database.Error14);
                }


                if (Message.length() > 0) {
                    dialog.dismiss();
                    throw new Exception(Message);
                }


                Log.i("onPostExecute....", webnews_title + " " + ref_id);
                Intent intent = new Intent(context, newsList.class);
                intent.putExtra("ref_id", ref_id);
                startActivity(intent);

            } catch (Exception e) {

                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                Database.ServerSwitcher(context);
            }
            // Runs on both the success and error paths, closing the wait dialog once the result is
            // handled.
            dialog_wait.dismiss();


        }
    }
}
