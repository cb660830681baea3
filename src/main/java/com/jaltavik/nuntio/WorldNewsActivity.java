/*
 * Shows a grid of continents and, when one is tapped, checks the network, then runs a background
 * check under a modal progress dialog before opening CountryActivity with that continent's code.
 * The background check first asks Database.CheckMaintenance for a message and only contacts the
 * server when there is none; onPostExecute turns a failed check or a message into a toast. A
 * 20-second timer cancels a check that is still running. The activity fields ContientChosen,
 * TestConnection, dialog and webpageTask are shared with the inner task. Ads are set up only for
 * non-premium users, and the lifecycle callbacks pass pause, resume and destroy on to them.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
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

import java.util.Arrays;
import java.util.List;

public class WorldNewsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Context context;

    GridView MyGridContinent;
    ContinentGridviewAdapter continentGridviewAdapter;

    /**
     * Grid position of the last accepted tap, read later by onPostExecute to pick the continent; a
     * second tap before the check finishes overwrites it.
     */
    int ContientChosen;
    ProgressDialog dialog;

    WebpageTask webpageTask;
    volatile boolean DoInBackgroundDone = false;
    /**
     * Written by doInBackground on the worker thread and again by onPostExecute; the log in
     * onItemClick runs before this click's check has set it.
     */
    boolean TestConnection = false;

    private Toolbar toolbar;
    private AdView mAdView;
    /**
     * Stays null for premium users, which is why each lifecycle method checks it before
     * forwarding.
     */
    AdsHelper adsHelper;
    @Override
    protected void onPause() {
        if (adsHelper != null) {
            adsHelper.AdsPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adsHelper != null) {
            adsHelper.AdsDestory();
        }
        // A check still running ends with this screen, and so does its dialog.
        if (webpageTask != null) {
            webpageTask.cancel(true);
        }
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (adsHelper != null) {
            adsHelper.AdsResume();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_news);
        context = this;

        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        // Splash.mIsPremium is read once here, so the banner and interstitial are set up only when
        // it is false at creation time.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        MyGridContinent = (GridView) findViewById(R.id.grid_view_continent);

        continentGridviewAdapter = new ContinentGridviewAdapter(context);
        MyGridContinent.setAdapter(continentGridviewAdapter);
        MyGridContinent.setOnItemClickListener(this);

        // One dialog serves every check; onPreExecute sets its message and button again on each
        // run.
        dialog = new ProgressDialog(context);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Setting.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network no task starts, so ContientChosen keeps its earlier value.
        if (!Database.isNetworkAvailable(connectivityManager)) {
            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        ContientChosen = position;
        webpageTask = new WebpageTask();
        webpageTask.execute(Database.CountriesURL);
        // The timer keeps this click's task, because by the time it fires the webpageTask field
        // may point to a later task.
        final WebpageTask task = webpageTask;
        // The Handler is created on the UI thread, so the timeout runs there, as Toast and the
        // dialog need.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                // Runs 20 seconds after the click; if this click's check is still running by then,
                // it shows Database.Error04, calls ServerSwitcher, cancels the task and closes the
                // progress dialog, so onPostExecute will not run for it.
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    task.cancel(true);
                    dialog.dismiss();
                }
            }
        }, 20000);

        Log.i("Result", TestConnection + "");
        // Repeats the network check after the task has started; a failure here shows Error01 and
        // calls ServerSwitcher but leaves the task running.
        try {

            if (!Database.isNetworkAvailable(connectivityManager)) {
                throw new Exception(Database.Error01);
            }


        } catch (Exception e) {
            Log.i("Result++++s", e.getMessage() + "");
            Database.ServerSwitcher(context);
            Toast.makeText(getApplicationContext(), Database.Error01, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
     * thread. A result of true means either that a maintenance message exists or that the server
     * answered, so onPostExecute tells the two apart through Message.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {


        String Message = "";

        @Override
        protected Boolean doInBackground(String... urls) {


            // urls[0] is the url.
            try {
                // A non-empty maintenance message returns true at once, without contacting the
                // server.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0)
                    return true;

                Log.i("doInBackground", urls[0]);
                // urls[0] is Database.CountriesURL as passed by onItemClick.
                TestConnection = Database.IsServerAlive(urls[0], Database.PORT);
                return TestConnection;
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                // Any exception is reported as an unreachable server, which onPostExecute shows as
                // Error14.
                return (false);
            }
        }


        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.ContinentFragment_Processing));
            // The back button cannot close the dialog; only its Cancel button, the timeout or the
            // end of the check closes it.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Database.ServerSwitcher(context);
                    // This cancels whatever task the field holds now, and cancel(true) keeps
                    // onPostExecute from running, so the dialog is closed right here.
                    webpageTask.cancel(true);
                    dialog.dismiss();
                }
            });

            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("onPostExecute", "START");
            try {
                Resources res = getResources();
                String[] ContinentList = res.getStringArray(R.array.Continent);
                String[] Code_Result = res.getStringArray(R.array.Continent_code);

                // ContinentList and Code_Result are parallel arrays. lastIndexOf maps the name
                // back to an index, so with unique names position 2 gives Code_Result[2], and with
                // duplicate names the last match wins.
                String selectedContinent = ContinentList[ContientChosen];
                List<String> ContinentL = Arrays.asList(ContinentList);
                int positionContinentList = ContinentL.lastIndexOf(selectedContinent);

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                TestConnection = result;
                // The checks run in order (network, server result, maintenance message), and the
                // first that fails supplies the toast text. A maintenance message makes the result
                // true, so it gets past the server check and is caught by the third.
                if (!Database.isNetworkAvailable(connectivityManager)) {
                    throw new Exception(Database.Error01);
                }
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                }
                if (Message.length() > 0) {
                    dialog.dismiss();
                    throw new Exception(Message);
                }


                Intent i = new Intent(getApplicationContext(), CountryActivity.class);
                i.putExtra("continent", Code_Result[positionContinentList]);
                startActivity(i);
            } catch (Exception e) {
                Database.ServerSwitcher(context);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Runs on both success and failure.
            dialog.dismiss();
        }


    }
}
