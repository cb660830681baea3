/*
 * Shows the cities of one region, named by the region_id, RegionName and Country_iso extras, and
 * lets the user open news for a city or for the whole region. onCreate shows a progress dialog and
 * starts a worker thread that fetches the region's city JSON, fills Cities while updating the
 * dialog, then binds the list on the UI thread. Tapping a city or the underlined region name runs
 * an AsyncTask that checks for maintenance and server reachability before starting newsList with
 * city_id or region_id. The static Cancel flag links the dialog's cancel button to the worker
 * thread. Ads are loaded and given lifecycle calls only when Splash.mIsPremium is false.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    TextView textView_region_name;
    ImageView imageView_flag_country;
    Context context;
    /**
     * Set by each task's server check, in doInBackground and again in onPostExecute; both tasks
     * share it.
     */
    boolean TestConnection = false;
    List<City> Cities;
    /**
     * Progress dialog for the city download; built in onCreate, set up by StartUpDialog and
     * dismissed by the worker thread or by CancelOperation.
     */
    ProgressDialog dialog = null;
    /**
     * Static, so shared by every CityActivity instance: the cancel button sets it, the worker
     * thread polls it, and CancelOperation resets it to false so a later instance does not start
     * cancelled.
     */
    static boolean Cancel = false;
    /**
     * Dialog shown while WebpageTask or WebpageTaskRegion checks the server.
     */
    ProgressDialog dialog_wait;
    String region_id;// every region has its own id
    String RegionName, Country_iso;
    /**
     * jObj holds the parsed city response; it is assigned only when region_id is not empty.
     */
    JSONObject jsonObject, jObj;
    /**
     * Set by onItemClick before WebpageTask starts; its onPostExecute reads the city_id.
     */
    City CityInfo;
    /**
     * Passed unchanged to Database.getJson; nothing in this class changes it from 0.
     */
    int Page = 0;
    ImageView imageView_Help;
    ListView listView_cities;

    // ads
    AdsHelper adsHelper;
    private AdView mAdView;


    /**
     * adsHelper exists only for non-premium users, so each lifecycle hook forwards to it only
     * then.
     */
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
        setContentView(R.layout.activity_city);
        context = this;

        // ADS
        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        // Premium status is read from a static on Splash; non-premium users get a banner in adView
        // and an interstitial set up with the stored ads value plus one.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);

            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }
        // end
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Cities = new ArrayList<City>();
        dialog = new ProgressDialog(context);
        dialog_wait = new ProgressDialog(context);
        // Each extra falls back to "" when missing, so the later isEmpty and toLowerCase calls
        // always get a string; the intent itself must carry an extras Bundle.
        region_id = getIntent().getExtras().getString("region_id") == null ? "" : getIntent().getExtras().getString("region_id");
        RegionName = getIntent().getExtras().getString("RegionName") == null ? "" : getIntent().getExtras().getString("RegionName");
        Country_iso = getIntent().getExtras().getString("Country_iso") == null ? "" : getIntent().getExtras().getString("Country_iso");
        textView_region_name = (TextView) findViewById(R.id.textView_region_name);
        imageView_flag_country = (ImageView) findViewById(R.id.imageView_flag_country);
        listView_cities = (ListView) findViewById(R.id.listView_cities);

        // Tapping the region name checks the server, then opens newsList for the whole region
        // instead of one city.
        textView_region_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //list News here
                new WebpageTaskRegion().execute(Database.RegionsURL2);
            }
        });

        textView_region_name.setText(RegionName);
        // ORs in the underline flag so the TextView's other paint flags are kept.
        textView_region_name.setPaintFlags(textView_region_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        textView_region_name.setText(RegionName);
        // The flag drawable is looked up by the lowercased ISO code, so a code such as "FR" needs
        // a drawable named fr.
        imageView_flag_country.setImageResource(getDrawable(Country_iso.toLowerCase()));
        listView_cities.setOnItemClickListener(this);
        Log.i("REGION FOR CITIES", RegionName + " " + region_id);
        // The dialog is shown before the thread starts because the thread updates and dismisses
        // it.
        StartUpDialog();
        // The download does network I/O, which Android does not allow on the main thread; the
        // thread's UI changes go through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DownloadCities_Thread();
            }
        }).start();
    }


    /**
     * Resolves a drawable by name at run time; getIdentifier returns 0 when no drawable has that
     * name.
     */
    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Starts indeterminate because the city count is not known yet; the worker switches it to a 0
     * to 100 bar once it is. Back cannot dismiss it, only the Cancel button, which sets the static
     * Cancel flag and finishes the activity while the worker thread runs on until its next check
     * of the flag.
     */
    private void StartUpDialog() {
        dialog.setTitle(getResources().getString(R.string.loading_cities));
        dialog.setMessage(getResources().getString(R.string.Regions_activity_Please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogx, int which) {
                Toast.makeText(context, getResources().getString(R.string.Regions_activity_Please_wait_while), Toast.LENGTH_LONG).show();
                CityActivity.Cancel = true;//cancels activiy task thread is stil working
                dialogx.dismiss();
                finish();//close activty
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_city, menu);
        return true;
    }

    /**
     * Failure path of the worker thread: dismisses the progress dialog, then on the UI thread
     * calls Database.ServerSwitcher and shows Message, swallowing any error there. Resetting
     * Cancel last lets the next download start uncancelled.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                } catch (Exception err) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Runs on the worker thread started by onCreate. It requests the cities for region_id, reads
     * the "cities" array, turns each entry's city string into a City appended to Cities and
     * reports progress as it goes. A failure or cancel ends in CancelOperation with an error
     * message; otherwise the list is bound through SingleViewCity on the UI thread.
     */
    private void DownloadCities_Thread() {
        // Locks on the activity so two runs on the same instance cannot fill Cities at the same
        // time.
        synchronized (this) {
            Log.i("DownloadRegions_Thread   ", "WAIT.......");
            /**
             *     Download cities json objects
             *
             */
            final int totalCities;
            int Counter, Flag = 0;

            JSONObject json = new JSONObject();
            JSONArray jsonArray;
            try {
                if (!region_id.isEmpty()) {//get cities
                    jObj = Database.getJson(Database.CitiesURL, "region_id", region_id, Page);
                    // A null response shows Error16 and no list is built.
                    if (jObj == null) {
                        Flag = 1;
                        CancelOperation(Database.Error16);
                        return;
                    }
                }
                jsonArray = jObj.getJSONArray("cities");
                totalCities = jsonArray.length();
                Log.i("Genre", "coooooooooool " + jsonArray.length());
                // Once the count is known the bar becomes determinate and the message shows how
                // many cities are coming.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage("Downloading :" + totalCities + " cities(s)");
                        } catch (Exception err) {
                        }
                    }
                });

                // Catches a cancel that arrived during the request, before any City is built.
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }
                Log.e("GetLanguage", Database.GetCurrentAvailableLanguage());
                // No loop condition: the break below ends it on reaching the count or on cancel,
                // dismissing the dialog then.
                for (Counter = 0; ; Counter++) {
                    // thread cancellation here
                    if (Counter >= totalCities || Cancel) {
                        dialog.dismiss();
                        break;
                    }
                    // Percent done before this entry: with 12 cities, Counter 3 gives 3 / 12 * 100
                    // = 25.
                    final int progress = (int) (((double) (Counter) / (double) (totalCities)) * 100);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception err) {
                            }
                        }
                    });

                    json = jsonArray.getJSONObject(Counter);

                    String city = json.getString("city");
                    Log.i("City ", "" + city);

                    // The one city string is used for all three City constructor arguments.
                    City my_city = new City(city, city,
                            city);
                    Cities.add(my_city);
                }//end for
            } catch (ClientProtocolException err) {
                CancelOperation(Database.Error14);
                Log.i("ClientProtocolException", "Exception");
                return;
            } catch (IOException err) {
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14);
                return;
            } catch (Exception err) {
                Log.i("GetStations", "Exception:");
                err.printStackTrace();
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }

            // A cancel seen in the loop leaves Cities partly filled; Error08 is shown and the list
            // is not bound.
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }


            try {
                Log.i("onPostExecute station", "Done:" + Cities.size());
                // An empty result only shows a toast; the code below still binds the empty list
                // when the network is up.
                if (Cities.size() == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "NO RESULT", Toast.LENGTH_LONG).show();
                            } catch (Exception err) {
                            }
                        }
                    });

                }
                // Connectivity is checked after the download; with no network the activity shows
                // Error01 and closes.
                ConnectivityManager conMgrx = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!Database.isNetworkAvailable(conMgrx)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception err) {
                            }
                        }
                    });

                    finish();
                } else {
                    if (Flag != 0) {//exception
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    CancelOperation(Database.Error14);
                                } catch (Exception err) {
                                }
                            }
                        });

                    } else {
                        // The adapter is set on the UI thread, since views may only be touched
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    listView_cities.setAdapter(new SingleViewCity(context, Cities));
                                } catch (Exception err) {
                                }
                            }
                        });

                    }
                }

                dialog.dismiss();
            } catch (Exception err) {
                err.printStackTrace();
                dialog.dismiss();
                Log.i("onPostExecute stationss errorrrr", "ERRRRRRROR");
            }


        }//end synchronized
    }

    /**
     * Same steps as CancelOperation; called from the tasks' onPostExecute with the error or
     * maintenance text.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                } catch (Exception err) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Remembers the tapped City for WebpageTask, which opens its news after the server check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CityInfo = Cities.get(position);
        new WebpageTask().execute(Database.RegionsURL2);
    }

    /**
     * Off the UI thread, checks for maintenance and then whether the server at the given URL
     * answers on Database.PORT; onPostExecute then opens newsList for CityInfo or shows an error.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        protected Boolean doInBackground(final String... args) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                // Returning true with a maintenance message lets onPostExecute pass the connection
                // check and show that message rather than Error14.
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", args[0]);
                // Stores the check result in TestConnection as well as returning it; any exception
                // counts as unreachable.
                return TestConnection = Database.IsServerAlive(args[0], Database.PORT);
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i("onPreExecute", "Processing");
            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            // This button only closes the dialog; the task keeps running, and onPostExecute still
            // opens newsList or shows an error.
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog_wait.dismiss();

                }
            });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TestConnection = result;
            Log.i("onPostExecute", "" + TestConnection);
            try {
                // Failure and maintenance both throw, so each ends in the catch, which shows
                // Error14 or the maintenance text.
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                }
                if (Message.length() > 0) {//if supposed to be in maintenance
                    // The download dialog is dismissed too before the maintenance text is shown.
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                // Reached only when the server answered and there is no maintenance.
                Intent myintent = new Intent(context, newsList.class);
                myintent.putExtra("city_id", CityInfo.city_id);
                startActivity(myintent);
                //end
            } catch (Exception err) {
                Log.i("Result+++", "" + err.getMessage());
                CancelOperation2(err.getMessage());
            }
            // dialog_wait is dismissed on both success and failure.
            dialog_wait.dismiss();
        }
    }

    /**
     * Search and settings open their screens over this one; home, the up arrow, finishes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.action_search: {
                startActivity(new Intent(this, SearchNews.class));

                return true;
            }
            case R.id.action_settings:
                startActivity(new Intent(this, Setting.class));

                return true;
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same steps as WebpageTask, but on success passes this activity's region_id to newsList
     * instead of a city id, so the news covers the whole region.
     */
    private class WebpageTaskRegion extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        protected Boolean doInBackground(final String... args) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", args[0]);
                return TestConnection = Database.IsServerAlive(args[0], Database.PORT);
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i("onPreExecute", "Processing");
            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog_wait.dismiss();

                }
            });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TestConnection = result;
            Log.i("onPostExecute", "" + TestConnection);
            try {
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                }
                if (Message.length() > 0) {//if supposed to be in maintenance
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                Intent myintent = new Intent(context, newsList.class);
                myintent.putExtra("region_id", region_id);
                startActivity(myintent);
                //end
            } catch (Exception err) {
                Log.i("Result+++", "" + err.getMessage());
                CancelOperation2(err.getMessage());
            }
            dialog_wait.dismiss();
        }
    }
}
