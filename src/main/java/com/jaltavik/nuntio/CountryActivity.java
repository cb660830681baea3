/*
 * Shows a grid of countries for the continent named in the launching intent, then opens a
 * follow-up screen for the country the user taps. onCreate starts DownloadCountries, which fetches
 * the country JSON off the UI thread and fills the shared countries list; its onPostExecute binds
 * that list to the grid through SingleViewCountry. A tap copies the chosen country's fields into
 * activity fields and runs WebpageTask for "US" or WebpageTaskNews for any other code. Each of
 * those tasks checks for maintenance and server reachability before starting Region_activity or
 * newsList with those fields as extras. Every network task has a 20-second Handler guard, and ads
 * are set up only when Splash.mIsPremium is false.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView MyGridCountry;
    private Toolbar toolbar;


    /**
     * Kept as a field so the Cancel button and the timeout Runnable in onCreate both act on the
     * same running task.
     */
    DownloadCountries downloadCountries;

    /**
     * dialog_wait covers the server check after a tap; dialog covers the initial country download
     * and is also dismissed on the failure paths of the tap tasks.
     */
    ProgressDialog dialog_wait;
    ProgressDialog dialog = null;
    /**
     * Filled in onItemClick from the tapped Country and read later in the tap task's onPostExecute
     * to build the launch intent.
     */
    String Country_id, Country_iso;
    String Continent;


    JSONObject jObj = null;
    String CountryName;

    /**
     * Static so that getDrawable can resolve resources without an instance; onCreate points it at
     * the current activity.
     */
    static Context context;
    /**
     * Filled by DownloadCountries on the background thread and read on the UI thread in
     * onPostExecute and onItemClick; grid positions index straight into it.
     */
    ArrayList<Country> countries;
    /**
     * Written both by doInBackground and by onPostExecute of the tap tasks; onPostExecute
     * overwrites it with the task result.
     */
    boolean TestConnection = false;

    CountriesJSONSerializer countriesJSONSerializer;
    /**
     * Page number sent to Database.getJson; nothing here changes it from 1.
     */
    static int Page = 1;
    AdsHelper adsHelper;
    private AdView mAdView;
    static int Switcher;

    @Override
    protected void onPause() {

        // adsHelper is null for premium users, because onCreate creates it only when
        // Splash.mIsPremium is false; the same check guards onDestroy and onResume.
        if (adsHelper != null) adsHelper.AdsPause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        if (adsHelper != null) adsHelper.AdsDestory();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (adsHelper != null) adsHelper.AdsResume();
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so that getDrawable, the Toasts in the task callbacks and AdsHelper all
        // use this instance.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        if (!Splash.mIsPremium) {

            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);

            // The count passed is the stored value from GetAdsValue plus one.
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);

        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MyGridCountry = (GridView) findViewById(R.id.gridView_country2);

        dialog_wait = new ProgressDialog(this);
        dialog = new ProgressDialog(this);
        countries = new ArrayList<Country>();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; if getExtras() returns null, this line throws a
        // NullPointerException, because it sits outside the try below.
        Continent = extras.getString("continent");

        try {

            dialog.setTitle(getResources().getString(R.string.CountryActivity_loading));
            dialog.setMessage(getResources().getString(R.string.CountryActivity_wait));

            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            // Cancel stops the download, closes the dialog and ends this activity with finish().
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.CountryActivity_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadCountries.cancel(true);
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            dialog.show();
            // The Handler is created on the UI thread, so the timeout Runnable runs there and can
            // dismiss dialogs and show a Toast.
            final Handler handler = new Handler();
            downloadCountries = new DownloadCountries();
            downloadCountries.execute();

            // give up on the download after 20 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public synchronized void run() {
                    // Acts only on a task still in the RUNNING state; a download that finished
                    // within 20000 ms is left alone.
                    if (downloadCountries.getStatus() == AsyncTask.Status.RUNNING) {

                        Database.ServerSwitcher(context);
                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();

                        downloadCountries.cancel(true);
                        dialog.dismiss();
                        finish();
                    }
                }
            }, 20000);
        } catch (Exception ex) {

        }


        MyGridCountry.setOnItemClickListener(this);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_country, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent i = new Intent(CountryActivity.this, Setting.class);
            startActivity(i);
        }

        if (id == R.id.action_search) {
            Intent intent1 = new Intent(CountryActivity.this, SearchNews.class);
            startActivity(intent1);


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a drawable ID by name in this app's package and returns 0 when no drawable has that
     * name. DownloadCountries uses the lowercased ISO code as the name, so "FR" looks up the
     * drawable "fr".
     */
    public static int getDrawable(String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "drawable",
                context.getPackageName());
    }

    /**
     * Downloads and parses the country list for Continent. Message holds any maintenance notice
     * from Database.CheckMaintenance, and onPostExecute shows it when it is non-empty.
     */
    private class DownloadCountries extends AsyncTask<Void, Void, Void> {
        String Message = "";

        protected void onPreExecute() {
            Log.i("preexecute", "WAIT.......");
        }


        protected Void doInBackground(Void... params) {
            try {
                String urlServer = Database.CountriesURL;

                Log.i("SERVER CONTiNENT", urlServer);

                // A non-empty maintenance message ends the task before any country request,
                // leaving countries empty, so onPostExecute takes its error branch.
                Message = Database.CheckMaintenance(Database.StationsSearch2);

                if (Message.length() > 0)
                    return null;

                // Asks for page Page of countries filtered by the "continent" parameter. A null
                // reply becomes an exception, so the catch below still dismisses the dialog.
                jObj = Database.getJson(Database.CountriesURL2, "continent", Continent, Page);
                if (jObj == null) {

                    throw new Exception("Server is not responding please retry later");
                }

                JSONArray jsonCountries = jObj.getJSONArray("Countries");

                // looping through All Countries

                String language = Database.GetCurrentAvailableLanguage();

                // Each country object holds its display name under the key returned by
                // GetCurrentAvailableLanguage, beside "iso" and "country_id".
                for (int i = 0; i < jsonCountries.length(); i++) {
                    JSONObject c = jsonCountries.getJSONObject(i);

                    String CountryName = c.getString(language);

                    String CountryISO = c.getString("iso");
                    String CountryID = c.getString("country_id");

                    // Names longer than 15 characters keep their first 15 and gain "...", so a
                    // 20-character name is shown as 18 characters.
                    if (CountryName.length() > 15)
                        CountryName = CountryName.substring(0, 15) + "...";

                    // A country with no matching flag drawable is logged and skipped, so it never
                    // appears in the grid.
                    if (getDrawable(CountryISO.toLowerCase()) != 0) {
                        Country country = new Country(CountryName, CountryActivity.getDrawable(
                                CountryISO.toLowerCase()), CountryISO, CountryID);

                        countries.add(country);

                    } else {

                        Log.i("NotFound GetCountryISO", "" + CountryISO);
                        Log.i("NotFound GetCountryName", "" + CountryName);
                    }

                }


                dialog.dismiss();

            } catch (Exception ex) {
                dialog.dismiss();

            }
            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.i("onPostExecute", "Done");

            // If nothing was added, the task shows either the maintenance message or
            // Database.Error14, switches the server and finishes the activity.
            if (countries.size() > 0) {
                SingleViewCountry countryAdapter = new SingleViewCountry(context, countries);
                MyGridCountry.setAdapter(countryAdapter);
            } else {

                if (Message.length() > 0) {
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    finish();
                } else {
                    Toast.makeText(context, Database.Error14, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    finish();

                }
                dialog.dismiss();
            }
        }
    }


    /**
     * Hold the latest tap tasks so that their timeout Runnables and Cancel buttons can reach them.
     */
    WebpageTask webpageTask;
    WebpageTaskNews webpageTaskNews;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // position is used directly as an index into countries, the list given to the grid's
        // adapter.
        Country_id = countries.get(position).country_id;
        Country_iso = countries.get(position).Iso;
        CountryName = countries.get(position).CountryName;


        // Only the ISO code "US" goes to the region screen through WebpageTask; every other code
        // goes to the news list through WebpageTaskNews. Both probe Database.StationsURL2.
        if (Country_iso.equals("US") == true) {
            webpageTask = new WebpageTask();
            webpageTask.execute(Database.StationsURL2);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public synchronized void run() {
                    // Same 20000 ms guard as in onCreate, but here the activity stays open and
                    // only the dialogs are closed.
                    if (webpageTask.getStatus() == AsyncTask.Status.RUNNING) {

                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                        Database.ServerSwitcher(context);
                        webpageTask.cancel(true);
                        dialog_wait.dismiss();
                        dialog.dismiss();
                    }
                }
            }, 20000);
        } else {
            webpageTaskNews = new WebpageTaskNews();
            webpageTaskNews.execute(Database.StationsURL2);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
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
    }

    /**
     * Checks for maintenance and server reachability in the background, then opens Region_activity
     * for the tapped country.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    // Returns true during maintenance, so onPostExecute passes the Error14 check
                    // and reports Message instead.
                    return true;
                }

                Log.i("doInBackground", strings[0]);
                // The result is whether strings[0] answers on Database.PORT; any exception counts
                // as unreachable.
                TestConnection = Database.IsServerAlive(strings[0], Database.PORT);
                return TestConnection;

            } catch (Exception ex) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");

                return false;
            }
        }

        @Override
        protected void onPreExecute() {

            Log.e("onPreExecute GET REGIONS", "Processing");
            dialog_wait.setMessage("downloading regions");
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, "cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            webpageTask.cancel(true);
                            dialog_wait.dismiss();
                            Database.ServerSwitcher(context);

                        }
                    });
            dialog_wait.show();
            super.onPreExecute();
        }


        protected void onPostExecute(Boolean ret) {
            TestConnection = ret;
            Log.i("onPostExecute", TestConnection + "");
            try {
                // Each failure is raised as an exception whose message the catch shows, and the
                // catch also switches the server, so no intent is started.
                if (TestConnection == false) {
                    dialog.dismiss();
                    throw new Exception(Database.Error14);
                }
                if (Message.length() > 0) {
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                Log.i("onPostExecute....", Country_id + "");

                Intent intent2 = new Intent(context, Region_activity.class);
                intent2.putExtra("Country_id", Country_id);
                intent2.putExtra("Country_iso", Country_iso);
                intent2.putExtra("CountryName", CountryName);

                startActivity(intent2);

            } catch (Exception e) {
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                Database.ServerSwitcher(context);
            }
            // dialog_wait is closed whether or not the next screen was started.
            dialog_wait.dismiss();
        }


    }

    /**
     * Runs the same checks as WebpageTask, but on success opens newsList, and its wait message
     * comes from a string resource.
     */
    private class WebpageTaskNews extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    return true;
                }

                Log.i("doInBackground", strings[0]);
                TestConnection = Database.IsServerAlive(strings[0], Database.PORT);
                return TestConnection;

            } catch (Exception ex) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");

                return false;
            }
        }

        @Override
        protected void onPreExecute() {

            Log.e("onPreExecute GET REGIONS", "Processing");
            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, "cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            webpageTaskNews.cancel(true);
                            dialog_wait.dismiss();
                            Database.ServerSwitcher(context);

                        }
                    });
            dialog_wait.show();
            super.onPreExecute();
        }


        protected void onPostExecute(Boolean ret) {
            TestConnection = ret;
            Log.i("onPostExecute", TestConnection + "");
            try {
                if (TestConnection == false) {
                    dialog.dismiss();
                    throw new Exception(Database.Error14);
                }
                if (Message.length() > 0) {
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                Log.i("onPostExecute....", Country_id + "");

                // Passes the same three extra keys as the region path.
                Intent intent2 = new Intent(context, newsList.class);
                intent2.putExtra("Country_id", Country_id);
                intent2.putExtra("Country_iso", Country_iso);
                intent2.putExtra("CountryName", CountryName);

                startActivity(intent2);

            } catch (Exception e) {
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                Database.ServerSwitcher(context);
            }
            dialog_wait.dismiss();
        }


    }
}
