/*
 * Shows a scrolling list of news entries fetched from the server for one filter taken from the
 * launching intent (ref_id, city, country, region or genre). onCreate shows a blocking progress
 * dialog and starts DownloadStations_Thread on a worker thread to load the first page into
 * Stations and attach the adapter. Scrolling to the bottom, or pressing the retry button, runs
 * DownloadStations_Thread2, which fetches the next page and appends it on the UI thread. Both
 * loaders lock on the activity, so they run one at a time, and they share the static Cancel flag,
 * jObj and Page. Errors go either to CancelOperation, which closes the activity, or to
 * CancelOperation2, which keeps it open with a retry button.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own row-click and scroll listener; both are registered in onCreate on
 * listview_station.
 */
public class newsList extends AppCompatActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    ListView listview_station;
    /**
     * Static so the worker-thread loaders and the dialog callbacks can reach the activity for
     * toasts and system services; it is set to this activity in onCreate.
     */
    static Context context;
    ProgressDialog dialog = null;

    ProgressBar progressBar_Loader;

    /**
     * Shared by every instance because it is static. The dialog's cancel button sets it, the
     * loaders' loops poll it, and CancelOperation and CancelOperation2 reset it to false.
     */
    static boolean Cancel = false;
    static int Switcher;
    String Message_stations, Message_Downloading;
    SingleListViewNews singleListViewnews;

    TextView textView_Error;
    Button button_retry_loading;

    /**
     * Holds the last server response. Each non-empty filter overwrites it in turn, and both
     * loaders read it while holding the activity lock.
     */
    JSONObject jObj = null;
    NewsSqlHelper newsSqlHelper;
    SQLiteDatabase sqLiteDatabase;

    /**
     * Backing list of the adapter, so a list position indexes straight into it in onItemClick. The
     * first load fills it directly, and later pages are appended to it on the UI thread.
     */
    List<News> Stations;

    private Handler ProgressHandler = new Handler();

    Intent intent;

    PopupMenu popupMenu;
    ImageView popup_menu ;

    private Toolbar toolbar;

    private AdView mAdView;
    AdsHelper adsHelper;

    /**
     * adsHelper stays null for premium users, so each lifecycle hook checks it before forwarding.
     */
    @Override
    protected void onPause() {
        if(adsHelper!=null){
            adsHelper.AdsPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adsHelper!=null){
            adsHelper.AdsDestory();
        }
        // Closes the helper that opened the writable database in onCreate.
        newsSqlHelper.close();
        super.onDestroy();

    }

    @Override
    protected void onResume() {

        if(adsHelper!=null){
            adsHelper.AdsResume();
        }
        super.onResume();
    }


    /**
     * Filter values read from the intent extras; a missing extra becomes an empty string, so the
     * loaders can test each one with isEmpty.
     */
    String ref_id,CityCode,regionCode, Country_iso,Genre;
    String Continent;

    // Automatic page load
    int Page = 0;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private int visibleThreshold = 10; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Starts true, so onScroll starts no load before the first page arrives: while no adapter is
     * attached, totalItemCount is 0 and cannot exceed previousTotal.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load.




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsList.context = newsList.this;

        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);

        // Ads are set up only for non-premium users; otherwise adsHelper stays null.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", ""+Splash.mIsPremium);
            adsHelper = new AdsHelper(newsList.context);
            adsHelper.LoadADS(newsList.context, mAdView);
            adsHelper.InterStitialAds(newsList.context, AdsHelper.GetAdsValue(newsList.context) + 1);
        }

        newsSqlHelper = new NewsSqlHelper(context);
        sqLiteDatabase = newsSqlHelper.getWritableDatabase();


        // The first request asks for page 0; only onScroll advances Page, so a retry after a
        // failed first load asks for page 0 again.
        Page = 0;

        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        Stations = new ArrayList<News>();

        context = newsList.this;
        // Blocking dialog for the first load; StartUpDialog configures and shows it.
        dialog = new ProgressDialog(context);

        // Any filter left as an empty string is skipped by the loaders.
        ref_id=getIntent().getExtras().getString("ref_id")== null ? "":getIntent().getExtras().getString("ref_id");
        CityCode=getIntent().getExtras().getString("city_id")== null ? "":getIntent().getExtras().getString("city_id");
        Country_iso=getIntent().getExtras().getString("Country_iso")== null ? "":getIntent().getExtras().getString("Country_iso");
        regionCode=getIntent().getExtras().getString("region_id")== null ? "":getIntent().getExtras().getString("region_id");
        Genre=getIntent().getExtras().getString("genre")== null ? "":getIntent().getExtras().getString("genre");
        Log.i("ref_id",ref_id);

        listview_station = (ListView) findViewById(R.id.listView_station2);
        progressBar_Loader = (ProgressBar) findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) findViewById(R.id.textView_Error);
        button_retry_loading = (Button) findViewById(R.id.button_retry_loading);

        // The retry button is shown only by CancelOperation2. Pressing it hides the error views,
        // shows the small loader and refetches the current Page off the UI thread.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread2();
                    }
                }).start();

            }
        });


        listview_station.setOnItemClickListener(this);
        // The dialog is shown before the worker starts, so the worker's progress updates always
        // target a visible dialog.
        StartUpDialog();

        // Network and JSON work runs off the UI thread; all view changes are posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadStations_Thread();
            }
        }).start();
        ;

        // Registered after the first load starts; onScroll stays inert until that load attaches
        // the adapter, because loading is still true.
        listview_station.setOnScrollListener(this);



    }

    /**
     * Inflates pop_up_menu into a new PopupMenu anchored to the given view and shows it; no
     * item-click listener is attached here.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
        popup.show();
    }
    /**
     * Paging is driven only by onScroll's position arithmetic, so scroll-state changes are
     * ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**
     * Indeterminate until the item count is known; the loader then switches it to determinate, and
     * setMax(100) matches the 0 to 100 percent the loops compute.
     */
    private void StartUpDialog() {
        dialog.setTitle(getResources().getString(R.string.StationActivity_loading));
        dialog.setMessage(getResources().getString(R.string.StationActivity_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        // Cancel sets the shared flag that the worker polls between items, then closes the
        // activity at once without waiting for the worker.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.StationActivity_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, getResources().getString(R.string.StationActivity_please_wait), Toast.LENGTH_LONG).show();
                Cancel = true;
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

    }

    /**
     * Fatal path: dismisses the dialog, then on the UI thread calls Database.ServerSwitcher, hides
     * the loader, toasts the message and finishes the activity. Exceptions inside are swallowed.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        newsList.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);

                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {

                }

            }
        });
        // Reset immediately after posting, so the next load, in this or a later instance, starts
        // uncancelled.
        Cancel = false;
    }
    /**
     * Recoverable path: it does the same as CancelOperation but keeps the activity open and shows
     * the message in textView_Error next to the retry button.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        newsList.this.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    Database.ServerSwitcher(context);
                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);

                } catch (Exception e) {

                }

            }
        });
        Cancel = false;
    }


/*
Loads the next page, used on scroll and on retry; errors keep the activity open with a retry button.
 */


    private void DownloadStations_Thread2() {


        // Runs on a worker thread started from onScroll or from the retry button.
        Log.i("DownloadStations_Thread ", "WAIT.......ha hammadi "+regionCode);
        // Holds the activity lock for the whole load, so a scroll load waits for the first load to
        // finish, and two loads never interleave their use of jObj or Page.
        synchronized (this) {
            boolean ConnectionFailed = false;
            // The page is gathered here and appended to Stations on the UI thread, together with
            // the adapter's notification, so the list never changes under a layout pass.
            final List<News> page = new ArrayList<News>();

            try {
                // A non-empty string from Database.CheckMaintenance stops the load and is shown
                // through CancelOperation2, so the user can retry.
                String Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.e("DownloadStations_Thread-->Message ",Message+" "+Message.length());

                if(Message.length()>0) {
                    newsList.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                CancelOperation2(Message);
                            } catch (Exception e) {

                            }
                        }
                    });
                    //dismiss when exit
                    dialog.dismiss();
                    return;
                }
                else {


            // Each non-empty filter fetches the current Page in this order: ref_id, country,
            // region, city, genre. A later one overwrites jObj, so the last non-empty filter
            // decides the result. A null response stops with Error16 and a retry button.
            if (!ref_id.isEmpty()){

                Log.e("ref_id[SWITCHER 2]",""+ref_id);
                jObj = Database.getJson(Database.StationsURL_web_news, "ref_id", ref_id, Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }

            if (!Country_iso.isEmpty()) {

                Log.e("countryIsoChose[SWITCHER 2]", Country_iso);
                jObj = Database.getJson(Database.StationsURL2, "Country_iso", Country_iso, Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }

            if (!regionCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByRegion2, "regionCode", regionCode, Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }
            if (!CityCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByCity2, "CityCode", CityCode, Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }

            if (!Genre.isEmpty()) {

                Log.e("GENRE[SWITCHER 2]", Genre);
                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre, Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }


                    // The entries are in the Station array. If every filter was empty and no
                    // earlier load set jObj, jObj is still null here, so this line throws and the
                    // generic catch reports Error17.
                    JSONArray station = jObj.getJSONArray("Station");
                    final int TotalStation = station.length();
                    Log.i("Genre","coooooooooool"+station.length());

                // Once the first load has finished, the startup dialog is already dismissed, so
                // these updates are not visible; for scroll loads the user sees progressBar_Loader
                // instead.
                newsList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                        } catch (Exception e) {

                        }
                    }
                });

                // Cancel is checked once before parsing and again before each entry; a break
                // leaves a partial page, which the check after the try reports as Error08.
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                } else {

                    int Done = 0;



                    JSONObject c;
                    while (Done < TotalStation) {
                        if (Cancel){
                            break;
                        }
                        // Progress is the share of entries parsed so far. For example, Done 5 of
                        // TotalStation 20 gives 25.0, shown as 25. With 0 entries the loop never
                        // runs, so no division by zero happens.
                        double Percent = ((double) Done / (double) TotalStation) * 100d;
                        final int progress = (int) Percent;

                        newsList.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    dialog.setProgress(progress);
                                } catch (Exception e) {

                                }
                            }
                        });
                        // getInt and getString throw when a key is missing, so one malformed entry
                        // aborts the whole page through the generic catch, and no row of it is
                        // shown.
                        c = station.getJSONObject(Done);
                        int id = c.getInt("id");
                        String code = c.getString("code");

                        String city = c.getString("city");
                        String cityCode = c.getString("city_code");
                        String countryCode = c.getString("countryCode");
                        String mobileUrl = c.getString("mobileUrl");

                        String name = c.getString("name");
                        String description = c.getString("description");
                        String normalUrl = c.getString("normalUrl");
                        String type = c.getString("type");
                        String category = c.getString("category");
                        String state = c.getString("state");
                        String twitterUrl = c.getString("twitterUrl");
                        String logoUrl = c.getString("LogoUrl");

                        News current = new News(id,code,city,cityCode,countryCode,mobileUrl,name,description,normalUrl,type,category,state,twitterUrl,logoUrl,null);

                        //add to list
                        page.add(current);

                        Done++;
                    }
                    dialog.dismiss();
                }

                }
            } catch (ClientProtocolException e) {
                // This catch does not return, so execution goes on to the checks below, where
                // ConnectionFailed selects the Error02 branch after Error14 has been posted.
                Log.i("ClientProtocolException", "Exception");
                ConnectionFailed = true;
CancelOperation2(Database.Error14);

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                CancelOperation2(Database.Error14);
                return;

            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                // Setting Cancel also makes any other loader's loop stop; CancelOperation2 resets
                // it afterwards.
                Cancel = true;
                CancelOperation2(Database.Error17);
                return;
            }
            // Reached after a cancelled loop or after the ClientProtocolException catch.
            if (Cancel) {
                CancelOperation2(Database.Error08);
            } else {

                try {
                    Log.i("onPostExecute station  ", "Done:" + (Stations.size() + page.size()));

                    // Closes the activity only when nothing at all has loaded. There is no return
                    // here, so the network check below still runs.
                    if (Stations.size() + page.size() == 0) {
                        CancelOperation(Database.Error15);
                    }


                    // Even with a parsed page, lost connectivity at this point reports Error01 and
                    // closes the activity, and the page is never shown.
                    if (Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)) == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    CancelOperation2(Database.Error01);

                                } catch (Exception e) {

                                }
                            }
                        });

                        //dismiss when exit
                        finish();

                    } else if (ConnectionFailed == true) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    CancelOperation2(Database.Error02);

                                } catch (Exception e) {

                                }
                            }
                        });

                    } else {

                        // Only this branch makes the new page visible; the error branches drop it.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    progressBar_Loader.setVisibility(View.GONE);
                                    // The adapter was built over the same Stations list on the
                                    // first load, so appending and notifying it shows the new
                                    // rows. If the first load failed, the retry builds it here.
                                    Stations.addAll(page);
                                    if (singleListViewnews == null) {
                                        singleListViewnews = new SingleListViewNews(context, Stations);
                                        listview_station.setAdapter(singleListViewnews);
                                    }
                                    singleListViewnews.notifyDataSetChanged();

                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    dialog.dismiss();

                } catch (Exception e) {
                    Log.i("onPostExecute stationss errorrrr", e.getMessage());
                }

            }
        }

    }



    /**
     * Runs once on a worker thread from onCreate. It fills Stations directly and attaches the
     * adapter only at the end.
     */
    private void DownloadStations_Thread() {

        Log.i("DownloadStations_Thread ", "WAIT.......ha hammadi "+regionCode);

        // Same lock as DownloadStations_Thread2, so a retry or scroll load started meanwhile waits
        // here.
        synchronized (this) {
            boolean ConnectionFailed = false;

            try {

                // A maintenance message here is only toasted: the dialog is dismissed and the
                // activity stays open, with no retry button shown.
                String Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.e("DownloadStations_Thread-->Message ",Message+" "+Message.length());

                if(Message.length()>0) {
                    newsList.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                    //dismiss when exit
                    dialog.dismiss();
                    return;
                }
        else {


                    // Same filter order as DownloadStations_Thread2, but the null-response
                    // handling differs: ref_id and city use CancelOperation2 and leave a retry
                    // button, while country, region and genre use CancelOperation and close the
                    // activity.
                    if (!ref_id.isEmpty()){

                        Log.e("ref_id[SWITCHER 2]",""+ref_id);
                        jObj = Database.getJson(Database.StationsURL_web_news, "ref_id", ref_id, Page);
                        if (jObj == null) {

                            CancelOperation2(Database.Error16);
                            return;

                        }
                    }

                    if (!Country_iso.isEmpty()) {

                        Log.e("countryIsoChose[SWITCHER 2]", Country_iso);
                        jObj = Database.getJson(Database.StationsURL2, "Country_iso", Country_iso, Page);
                        if (jObj == null) {

                            CancelOperation(Database.Error16);
                            return;

                        }
                    }

                    if (!regionCode.isEmpty()) {

                        Log.e("regionCode[SWITCHER 2]", regionCode);

                        jObj = Database.getJson(Database.StationURLByRegion2, "regionCode", regionCode, Page);
                        if (jObj == null) {

                            CancelOperation(Database.Error16);
                            return;

                        }
                    }
                    if (!CityCode.isEmpty()) {

                        Log.e("regionCode[SWITCHER 2]", CityCode);
                        jObj = Database.getJson(Database.StationURLByCity2, "CityCode", CityCode, Page);

                        if (jObj == null) {
                            CancelOperation2(Database.Error16);
                            return;



                        }
                    }

                    if (!Genre.isEmpty()) {

                        Log.e("GENRE[SWITCHER 2]", Genre);

                        jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre, Page);
                        if (jObj == null) {
                            CancelOperation(Database.Error16);
                            return;


                        }
                    }

                        // As in DownloadStations_Thread2, this line throws when no filter was set,
                        // because jObj is still null, and the generic catch reports Error17.
                        JSONArray station = jObj.getJSONArray("Station");
                        final int TotalStation = station.length();
                        Log.i("Genre","coooooooooool"+station.length());

                        newsList.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    dialog.setIndeterminate(false);
                                    dialog.setMessage(Message_Downloading + TotalStation+" "+Message_stations);

                                } catch (Exception e) {

                                }
                            }
                        });

                        // A press of the dialog's cancel button during the fetch is caught here
                        // before any parsing.
                        if (Cancel) {
                            CancelOperation(Database.Error08);
                            return;
                        } else {

                            int Done = 0;

                            JSONObject c;
                            while (Done < TotalStation) {
                                if (Cancel){
                                    break;
                                }
                                // Example: Done 3 of TotalStation 12 gives 25.0, so the bar shows
                                // 25. The dialog reaches 100 only when it is dismissed, not
                                // through this update.
                                double Percent = ((double) Done / (double) TotalStation) * 100d;
                                final int progress = (int) Percent;

                                newsList.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            dialog.setProgress(progress);
                                        } catch (Exception e) {

                                        }
                                    }
                                });

                                c = station.getJSONObject(Done);
                                int id = c.getInt("id");
                                String code = c.getString("code");

                                String city = c.getString("city");
                                String cityCode = c.getString("city_code");
                                String countryCode = c.getString("countryCode");
                                String mobileUrl = c.getString("mobileUrl");

                                String name = c.getString("name");
                                String description = c.getString("description");
                                String normalUrl = c.getString("normalUrl");
                                String type = c.getString("type");
                                String category = c.getString("category");
                                String state = c.getString("state");
                                String twitterUrl = c.getString("twitterUrl");
                                String logoUrl = c.getString("LogoUrl");

                                // Added straight to Stations on this worker thread; no adapter is
                                // attached to the list yet, so no view reads it meanwhile.
                                News current = new News(id,code,city,cityCode,countryCode,mobileUrl,name,description,normalUrl,type,category,state,twitterUrl,logoUrl,null);

                                //add to list
                                Stations.add(current);

                                Done++;
                            }
                            dialog.dismiss();
                        }

                }
            } catch (ClientProtocolException e) {
                // Unlike the other catches, this one does not return: ConnectionFailed leads below
                // to a second CancelOperation with Error02.
                CancelOperation(Database.Error14);
                Log.i("ClientProtocolException", "Exception");
                ConnectionFailed = true;
            } catch (IOException e) {
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14);
                return;

            } catch (Exception e) {
                // Any parse or key error lands here, including a missing key in a single entry,
                // and closes the activity with Error17.
                Log.i("GetStations", "Exception:" + e.getMessage());
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }
            if (Cancel) {
                CancelOperation(Database.Error08);
            } else {

                try {
                    Log.i("onPostExecute station  ", "Done:" + Stations.size());

                    // An empty first page closes the activity with Error15. Execution still
                    // continues to the network check, which may post a further message.
                    if (Stations.size() == 0) {

                        progressBar_Loader.setVisibility(View.GONE);
                        CancelOperation(Database.Error15);
                        finish();
                    }

                    // Lost connectivity after a successful parse reports Error01 and closes the
                    // activity instead of showing the list.
                    if (Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)) == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    CancelOperation(Database.Error01);

                                } catch (Exception e) {

                                }
                            }
                        });

                        //dismiss when exit
                        finish();

                    } else if (ConnectionFailed == true) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    CancelOperation(Database.Error02);

                                } catch (Exception e) {

                                }
                            }
                        });

                    } else {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    // The adapter wraps the same Stations instance, which
                                    // DownloadStations_Thread2 later appends to and then notifies.
                                    singleListViewnews = new SingleListViewNews(context, Stations);
                                    listview_station.setAdapter(singleListViewnews);

                                } catch (Exception e) {

                                }
                            }
                        });


                    }
                    dialog.dismiss();

                } catch (Exception e) {
                    Log.i("onPostExecute stationss errorrrr", e.getMessage());
                }

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because the adapter is built over Stations, so list positions match its indexes.
        News current = Stations.get(position);
        String link = current.LogoUrl;

        intent = new Intent(context,NewsViewer.class);
        // The flags clear any activities above an existing NewsViewer in the task instead of
        // stacking a new viewer each time; the chosen News travels in the NewsInfo extra and its
        // LogoUrl in taswira.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NewsInfo",current);
        intent.putExtra("taswira",link);

        startActivity(intent);

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {



        Log.e("loading",""+loading);

        // Step 1: when a load has grown the list past previousTotal, it marks loading done,
        // records the new size and advances Page for the next request. For example, a first page
        // of 20 rows sets previousTotal to 20 and Page to 1.
        if(loading == true ){
            if( totalItemCount > previousTotal){
                loading = false;
                previousTotal = totalItemCount;
                Page++;
                Log.e("onScroll COND1 -> page",Page+"");
            }
        }
        // Step 2: fires when the last row is visible. With 20 rows and 8 visible, it fires once
        // firstVisibleItem reaches 12, since 20 - 8 = 12. An empty page never grows
        // totalItemCount, so loading stays true and paging stops.
        if ( !loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem )) {

            Log.e("onScroll COND2 -> page", Page+"");
            // Set before the thread starts, so further scroll callbacks do not launch another load
            // until the list grows.
            loading = true;
            progressBar_Loader.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStations_Thread2();
                }
            }).start();
            ;


        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is handled before the switch; any other id that is not matched falls through to
        // the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this,Setting.class));
            return true;
        }

        switch (id) {
            // The toolbar's up arrow, enabled in onCreate, just closes this screen.
            case android.R.id.home:


                finish();
                return true;
            // Opens SearchNews on top of this activity, leaving the current list in place.
            case R.id.action_search:

                startActivity(new Intent(this,SearchNews.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
