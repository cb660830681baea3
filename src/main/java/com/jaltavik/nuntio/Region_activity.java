/*
 * Shows the regions of one country in a grid, downloading them as JSON on a background thread, and
 * opens either a news list or a city list for the tapped region. onCreate reads the country
 * extras, fills the header, shows a progress dialog and starts a thread running
 * DownloadRegions_Thread, which fills Regions and posts the grid adapter back to the UI thread.
 * The static Cancel flag is set by the dialog's cancel button and polled by that thread. A tap
 * stores the region in RegionInfo, and one of two AsyncTasks checks maintenance and server
 * reachability before reading it to start the next activity.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class Region_activity extends AppCompatActivity implements AdapterView.OnItemClickListener

{
    /**
     * Static, so it outlives an instance; onCreate resets it. It is written on the UI thread by
     * the cancel button and read by the download thread between steps.
     */
    static boolean Cancel = false;
    static int Switcher = 0;
    Context context;
    Intent intent;
    ProgressDialog dialog = null;
    /**
     * Parsed response of the last region request; Database.getJson returning null here is treated
     * as a server failure (Error16).
     */
    JSONObject jObj = null;
    private Toolbar toolbar;
    GridView listview_region;

    /**
     * Filled only by DownloadRegions_Thread; the adapter shows it and onItemClick indexes it by
     * grid position, so list order must match grid order.
     */
    List<Region>    Regions;
    /**
     * Region last tapped; the AsyncTasks read it in onPostExecute to build the extras for the next
     * activity.
     */
    Region RegionInfo;

    ImageView imageView_flag_country, imageView_Help;

    TextView textView_region_name;
    ProgressDialog dialog_wait;
    /**
     * Taken from the launching intent's extras, with missing values replaced by "".
     */
    String Country_id,Country_iso,CountryName,regionCode;

    private Handler ProgressHandler = new Handler();

    /**
     * adsHelper is created only for non-premium users, so each lifecycle hook checks it for null
     * before forwarding.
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

    /**
     * Shared by both AsyncTasks: doInBackground writes the reachability result, and onPostExecute
     * overwrites it with the returned value.
     */
    boolean TestConnection=false;
    /**
     * Sent as the page argument of Database.getJson; onCreate sets it to 0.
     */
    int Page = 0;
    String Regions_activity_Processing_no_result = "";

    /**
     * Looks up a drawable resource id by name through getIdentifier, which yields 0 when no such
     * drawable exists. It reads the context field, so it can only run after onCreate assigns it.
     */
    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears a cancel left over from an earlier instance, since the static flag survives it
        // and would otherwise stop the new download at once.
        Cancel = false;

        setContentView(R.layout.activity_region_activity);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Assigned before getDrawable, AdsHelper or the dialogs use it.
        context=this;
        mAdView = (AdView) findViewById(R.id.adView);

        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);

        // Premium users get no ads and adsHelper stays null, which the lifecycle hooks rely on.
        if(!Splash.mIsPremium)
        {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }

        Page=0;

        Regions_activity_Processing_no_result 	= getResources().getString(R.string.Regions_activity_Processing_no_result);

        dialog = new ProgressDialog(context);
        dialog_wait= new ProgressDialog(context);
        Regions			    = new ArrayList<Region>( );

        // getExtras() must return non-null, so the activity has to be started with an extras
        // bundle; each missing string falls back to "".
        Country_id          = getIntent().getExtras().getString("Country_id")==null? "" : getIntent().getExtras().getString("Country_id");
        Country_iso         = getIntent().getExtras().getString("Country_iso")==null?  "" : getIntent().getExtras().getString("Country_iso");
        CountryName         = getIntent().getExtras().getString("CountryName")==null?  "" : getIntent().getExtras().getString("CountryName");
        Log.i("INFO",CountryName+" "+Country_iso);

        imageView_flag_country=(ImageView) findViewById(R.id.imageView_flag_country);
        textView_region_name=(TextView) findViewById(R.id.textView_country_name2);
        listview_region= (GridView) findViewById(R.id.listView_regions);

        textView_region_name.setText(CountryName);
        // The flag is looked up by lower-cased ISO code, e.g. "DE" becomes drawable "de"; an
        // unknown code gives resource id 0.
        imageView_flag_country.setImageResource(getDrawable(Country_iso.toLowerCase()));
        listview_region.setOnItemClickListener(this);

        // The dialog is shown before the thread starts so the user can cancel while the request is
        // running.
        StartUpDialog();
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            // The network request runs off the main thread; results reach the views only through
            // runOnUiThread.
            public void run() 
            {

                DownloadRegions_Thread();

            }
        }).start();
    }

    /**
     * Starts indeterminate because the region count is unknown until the response arrives; max 100
     * matches the percentage computed per region. Only the cancel button closes it, since
     * back-press cancelling is disabled.
     */
    private void StartUpDialog()
    {
        dialog.setTitle(getResources().getString(R.string.Regions_activity_Loading_stations));
        dialog.setMessage(getResources().getString(R.string.Regions_activity_Please_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(true);
		dialog.setMax(100);
	    dialog.setCancelable(false);
		dialog.setProgress(0);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				Toast.makeText(context,getResources().getString(R.string.Regions_activity_Please_wait_while),Toast.LENGTH_LONG).show();
				// The download thread sees this flag before parsing, on each loop pass and after
				// the loop, and then reports Error08 instead of filling the grid.
				Cancel=true;
				dialog.dismiss();
				finish();
				}
		});
        dialog.show();
    }

    /**
     * Can be called from the download thread: the dialog is dismissed directly, while the server
     * switch and toast are posted to the UI thread with any exception swallowed. Cancel is cleared
     * after posting so a later download is not stopped.
     */
    private void CancelOperation(final String Message)
    {
        dialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Database.ServerSwitcher(context);
                    Toast.makeText(context,Message,Toast.LENGTH_LONG).show();

                } catch (Exception Ex) {
                }
            }
        });

        Cancel=false;
    }

    /**
     * Same steps as CancelOperation, used by the AsyncTasks from onPostExecute; there it already
     * runs on the UI thread, so runOnUiThread executes the block immediately.
     */
    private void CancelOperation2(final String Message)
    {
        dialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Database.ServerSwitcher(context);
                    Toast.makeText(context,Message,Toast.LENGTH_LONG).show();

                } catch (Exception Ex) {
                }
            }
        });

        Cancel=false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_region_activity, menu);
        return true;
    }

    /**
     * Home closes this screen to return to the previous one; settings and search open their own
     * activities.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Setting.class));
            return true;
        }
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        if (id == R.id.action_search)
        {
            startActivity(new Intent(this,SearchNews.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the worker thread started in onCreate and is synchronized on the activity. It
     * fetches the country's regions, turns each JSON item into a Region, then reports an error or
     * posts the adapter. Every early exit goes through CancelOperation, which leaves Regions as
     * far as it was filled.
     */
    private synchronized void DownloadRegions_Thread() {
        Log.i("DownloadRegions_Thread   ", "WAIT.......");
        boolean ServerStatus = true;
        try {
            String key;
            // With an empty Country_id no request is sent; jObj is then null on a first run, so
            // reading "regions" throws and the generic catch reports Error17.
            if (!Country_id.isEmpty()) {
                key = "Country_id";
                jObj = Database.getJson(Database.RegionsURL2, key, Country_id, Page);
                if (jObj == null) {
                    ServerStatus = false;
                    CancelOperation(Database.Error16);
                    return;
                }
            }
            final JSONArray response_Result = jObj.getJSONArray("regions");
            final int TotalRegions = response_Result.length();

            Log.i("Genre", "coooooooooool " + response_Result.length());

            // Once the count is known the dialog switches from indeterminate to a real bar and
            // shows how many regions will be processed.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage("Downloading :" + TotalRegions + " region(s)");
                    } catch (Exception Ex) {
                    }
                }
            });

            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }

            // The region name is stored under a field named after the current language, so this
            // value is used as the JSON key below.
            String language  = Database.GetCurrentAvailableLanguage();
            Log.e("GetLanguage", language);

            String region_id,country_id,RegionName,region_abbr;
            String FLAG,NBCities;

            for (int i = 0; i < TotalRegions; i++) {

                // Stops parsing mid-list; the Cancel check after the try block then reports
                // Error08 instead of showing a partial grid.
                if (Cancel) {
                    break;
                }

                // Progress before handling item i, e.g. i = 3 of 12 gives 25; the last item, i =
                // 11, gives 91.67, truncated to 91.
                final double percentage = ((double) i / (double) TotalRegions)*100;
                final int    progress   = (int)percentage ;

                // progress is a final per-iteration copy so each posted runnable shows the value
                // of its own iteration.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        try {
                            dialog.setProgress(progress);
                        } catch (Exception Ex) {

                        }
                    }
                });

                JSONObject c    = response_Result.getJSONObject(i);                         // Storing  JSON item in a Variable
                region_id       = c.getString("region_id");
                country_id      = c.getString("country_id");
                NBCities        = c.getString("NBCities");
                region_abbr     = c.getString("region_abbr");
                // The flag drawable name is built from the abbreviation, e.g. "CA" gives "us_CA",
                // lower-cased to "us_ca" before the lookup below.
                FLAG            = "us_"+region_abbr;
                RegionName      = c.getString(language);
                Log.i("Region ",RegionName+" Country "+country_id+" Region "+region_abbr+" NBCities :"+NBCities+" GetRegion_abbr:"+FLAG);

                Region region  =new Region(region_abbr,country_id,RegionName,NBCities,this.getDrawable(FLAG.toLowerCase()));
                Regions.add(region);
            }
            dialog.dismiss();
        } catch (ClientProtocolException e) {
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
            return;
        } catch (IOException e) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        } catch (Exception ex) {
            Log.i("GetStations", "Exception:");
            ex.printStackTrace();
            // Marks the run as cancelled, but CancelOperation clears Cancel again right after
            // posting the Error17 toast.
            Cancel = true;
            CancelOperation(Database.Error17);
            return;
        }

        //UI Modifications
        if (Cancel) {
            CancelOperation(Database.Error08);
            return;
        } else {
            try
            {
                Log.i("onPostExecute station", "Done:" + Regions.size());

                // An empty result only adds a toast; if the network is up the grid is still given
                // an empty adapter below.
                if (Regions.size()==0)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                Toast.makeText(context,Regions_activity_Processing_no_result,Toast.LENGTH_LONG).show();
                            }
                            catch (Exception Ex)
                            {

                            }
                        }
                    });

                }

                // Connectivity is checked after the download; without a network the screen closes
                // after posting Error01.
                ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!Database.isNetworkAvailable(connec))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception Ex)
                            {

                            }

                        }
                    });
                    finish();
                }
                else if (!ServerStatus)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                CancelOperation(Database.Error14);
                            }
                            catch (Exception Ex)
                            {

                            }

                        }
                    });
                }

                else
                {
                    // Views may only be touched on the UI thread, so the adapter is set there over
                    // the completed Regions list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                               listview_region.setAdapter(new SingleViewRegion(context,Regions));
                            }
                            catch (Exception Ex)
                            {

                            }

                        }
                    });
                }

            dialog.dismiss();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.i("onPostExecute stationss errorrrr","ERRRRRRROR");
            }

        }
    }

    /**
     * Regions whose NBCities is "0" go straight to the news list; any other value goes to the city
     * list. Both tasks probe Database.RegionsURL2.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View view, int position, long id)
    {
        RegionInfo =  Regions.get(position);
      if(RegionInfo.NBCities.equals("0"))
      {
          new WebpageTask().execute(Database.RegionsURL2);
          Log.i("RegionInfo",RegionInfo.region_id+" "+RegionInfo.country_id +" "+ RegionInfo.RegionName);
      }
        else
      {
          new WebpageTaskCities().execute(Database.RegionsURL2);
      }

    }

    /**
     * Checks for a maintenance notice and then server reachability before opening the news list
     * for RegionInfo. A non-empty notice returns true so onPostExecute can show its text; an
     * exception returns false.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean>
    {
        String Message="";
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                Message=Database.CheckMaintenance(Database.StationsSearch2);

                if (Message.length()>0)
                {
                    return true;
                }
                else
                {
                    Log.i("doInBackground",params[0]);
                    TestConnection=Database.IsServerAlive(params[0],Database.PORT) ;
                }

            } catch (Exception e) {
               Log.i("","Unable to retrieve web page. URL may be invalid.");
                return false;
            }
            // Reached only when no notice was found, so the result is purely the reachability
            // check on params[0] and Database.PORT.
            return TestConnection;
        }

        /**
         * Runs on the UI thread before doInBackground; the cancel button only hides the wait
         * dialog and does not stop the task.
         */
        @Override
        protected void onPreExecute()
        {
            Log.i("onPreExecute","Processing");

            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog_wait.dismiss();
                }
            });
            dialog_wait.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Overwrites the shared field with the returned value, so it also reflects the
            // maintenance and exception cases.
            TestConnection = result;
            Log.i("onPostExecute",""+TestConnection);
            try
            {
                // Every failure, including a maintenance message, is turned into an exception, whose
                // message CancelOperation2 shows: Error14 or the maintenance text.
                if (!TestConnection)
                {
                    throw new Exception(Database.Error14);
                }
                else if (Message.length()>0)
                {
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                else {
                    // Passes the tapped region's id and name plus the country code to the news
                    // list.
                    Log.i("onPostExecute....",Country_id+" "+RegionInfo.region_id);

                    Intent intent = new Intent(context, newsList.class);
                    intent.putExtra("region_id",RegionInfo.region_id);
                    intent.putExtra("RegionName",RegionInfo.RegionName);
                    intent.putExtra("Country_iso",Country_iso);
                    startActivity(intent);
                }
            }
            catch(Exception ex)
            {
                Log.i("Result+++",""+ex.getMessage());
                   CancelOperation2(ex.getMessage());
            }

            // Runs after either outcome so the wait dialog never stays up after the task ends.
            dialog_wait.dismiss();
        }
    }


    /**
     * Same maintenance and reachability checks as WebpageTask, but on success opens CityActivity
     * with the same three extras.
     */
    private class WebpageTaskCities extends AsyncTask<String, Void, Boolean>
    {
        String Message="";
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                Message=Database.CheckMaintenance(Database.StationsSearch2);

                if (Message.length()>0)
                {
                    return true;
                }
                else
                {
                    Log.i("doInBackground",params[0]);
                    TestConnection=Database.IsServerAlive(params[0],Database.PORT) ;
                }

            } catch (Exception e) {
                Log.i("","Unable to retrieve web page. URL may be invalid.");
                return false;
            }
            return TestConnection;
        }

        @Override
        protected void onPreExecute()
        {
            Log.i("onPreExecute","Processing");

            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog_wait.dismiss();
                }
            });
            dialog_wait.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            TestConnection = result;
            Log.i("onPostExecute",""+TestConnection);
            try
            {
                if (!TestConnection)
                {
                    throw new Exception(Database.Error14);
                }
                else if (Message.length()>0)
                {
                    dialog.dismiss();
                    throw new Exception(Message);
                }
                else {
                    Log.i("onPostExecute....",Country_id+" "+RegionInfo.region_id);

                    Intent intent = new Intent(context, CityActivity.class);
                    intent.putExtra("region_id",RegionInfo.region_id);
                    intent.putExtra("RegionName",RegionInfo.RegionName);
                    intent.putExtra("Country_iso",Country_iso);
                    startActivity(intent);
                }
            }
            catch(Exception ex)
            {
                Log.i("Result+++",""+ex.getMessage());
                CancelOperation2(ex.getMessage());
            }

            dialog_wait.dismiss();
        }

    }
    //Admob
    AdsHelper adsHelper;
    /**
     * Banner view from the layout, handed to AdsHelper.LoadADS only for non-premium users.
     */
    private AdView mAdView;

}
