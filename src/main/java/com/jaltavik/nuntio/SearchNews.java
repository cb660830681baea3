/*
 * Runs a keyword search against a remote service and shows the results as a paged, scrolling list
 * of News items. The search button or the keyboard's search action calls performSearch, which
 * resets the paging state and starts DownloadStations_Thread on a worker thread. That method
 * checks the network and a maintenance message, fetches page Page as JSON, turns the "Station"
 * array into News objects and installs the list adapter on the UI thread. Scrolling to the end of
 * the list, or pressing retry, runs DownloadStations_Thread2, which fetches the next page and
 * appends it. Both download methods share Stations, Page, jObj, Words, dialog and the static
 * Cancel flag, and they synchronize on the activity, so one waits for the other. Errors go through
 * CancelOperation or CancelOperation2, which dismiss the dialog and show the message on screen.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
 * The activity is its own scroll listener, so onScroll drives pagination from the list's item
 * counts.
 */
public class SearchNews extends AppCompatActivity implements AbsListView.OnScrollListener {

    EditText editText_words;
    Button button_search;
    ListView listView_search_result;
    SingleListViewNews singleListViewnews;
    /**
     * Progress dialog for the first page of a search; replaced by StartUpDialog on each search and
     * dismissed by the worker threads and in onDestroy.
     */
    ProgressDialog dialog = null;
    /**
     * Last parsed response, written by whichever download method ran last and read right after by
     * the same method.
     */
    JSONObject jObj = null;
    /**
     * The trimmed query text; the worker threads read it again for every page request.
     */
    String Words = null;
    Intent intent;
    AdsHelper adsHelper;
    private AdView mAdView;
    /**
     * Static cancel flag, set by the dialog's cancel button and by unexpected exceptions, checked
     * between download steps and reset to false by both CancelOperation methods.
     */
    static boolean Cancel;
    static Context context;
    /**
     * Accumulated results for the current search; an item's list position is its index here, which
     * onItemClick relies on.
     */
    List<News> Stations;
    private Toolbar toolbar;
    ProgressBar progressBar_Loader;
    TextView textView_Error;
    Button button_retry_loading;
    String Message_Downloading;
    String Message_stations;
    private Handler ProgressHandler = new Handler();
    static int Switcher;

    /**
     * Zero-based page index passed to Database.getJson; performSearch resets it to 0 and onScroll
     * advances it when a page has arrived.
     */
    int Page = 0;
    Handler handler;
    /**
     * Item count seen when the last page arrived; onScroll compares against it to notice that a
     * new page was added.
     */
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * True while a page request is outstanding; onScroll only starts a new request when this is
     * false.
     */
    private boolean loading = true;

    /**
     * Ads exist only for non-premium users (see onCreate), so adsHelper may be null and each
     * lifecycle hook checks it.
     */
    @Override
    protected void onPause() {
        if (adsHelper != null) {
            adsHelper.AdsPause();
        }
        super.onPause();
    }

    /**
     * The dialog is dismissed here so that it is not left attached to a window that is going away.
     */
    @Override
    protected void onDestroy() {
        if (adsHelper != null) {
            adsHelper.AdsDestory();
        }
        if (dialog != null) {
            dialog.dismiss();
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
     * Starts a new search from the text field. For example, "  news  " is trimmed to "news" and
     * searched, while an all-space entry becomes empty and only shows Error06 without any request.
     */
    private void performSearch() {


        Log.e("CURRENT SWITCHER", Database.ServiceUrlSwitcher + "");

        Log.e("CURRENT StationsSearch2", Database.StationsSearch2 + "");

        // Paging state goes back to its start. With loading true and previousTotal 0, the first
        // page that fills the list makes onScroll see totalItemCount > 0, clear loading and
        // advance Page to 1.
        Page = 0;
        loading = true;
        Cancel = false;
        previousTotal = 0;

        // A new list object rather than the old one cleared, so that DownloadStations_Thread2 can
        // tell a page of an earlier search from one of this search by comparing references.
        Stations = new ArrayList<News>();

        button_retry_loading.setVisibility(View.GONE);
        textView_Error.setVisibility(View.GONE);
        // Clearing the adapter drops the old rows at once and makes onScroll see zero items until
        // the new results are installed.
        listView_search_result
                .setAdapter(null);
        // get words and make search request
        Words = editText_words.getText().toString();
        Words = Words.trim();
        if (Words.equals("")) {
            Toast.makeText(SearchNews.context, Database.Error06,
                    Toast.LENGTH_SHORT).show();
        } else {
            Stations.clear();
            listView_search_result
                    .setAdapter(null);
            Log.i("onClick", "dddddddddddd:" + Words);
            dialog = new ProgressDialog(SearchNews.this);

            // Hides the soft keyboard so that the progress dialog and the results are not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText_words.getWindowToken(), 0);
            StartUpDialog();
            // The request and the parsing run off the UI thread; every view change from that
            // thread is posted back through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {

                    DownloadStations_Thread();
                }
            }).start();
        }
    }

    /**
     * Sets up the toolbar, ads for non-premium users, the views and all listeners. No request is
     * made until the user searches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_news);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // context is static and points at this instance. The worker threads use it, so it refers to
        // the most recently created instance of this screen; the dialog and the list take this one.
        context = this;
        mAdView = (AdView) findViewById(R.id.adView);

        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);

        // For premium users adsHelper stays null, which is why the lifecycle methods test for
        // null.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);

            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context,
                    AdsHelper.GetAdsValue(context) + 1);
        }
        Message_Downloading = getResources().getString(
                R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);

        editText_words = (EditText) findViewById(R.id.editText_words);
        button_search = (Button) findViewById(R.id.button_search);
        listView_search_result = (ListView) findViewById(R.id.listView_search_result);
        progressBar_Loader = (ProgressBar) findViewById(R.id.progressBar_Loader);

        textView_Error = (TextView) findViewById(R.id.textView_Error);
        button_retry_loading = (Button) findViewById(R.id.button_retry_loading);
        // Retry re-requests the current Page without changing it, using the next-page path, so a
        // failed scroll load can be repeated in place.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    public void run() {
                        DownloadStations_Thread2();
                    }
                }).start();
            }
        });

        // The keyboard's search key behaves like the search button; returning true marks the
        // action as handled, and other actions fall through to default handling.
        editText_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Gives Stations a value before the first search, so that it is never null when read.
        Stations = new ArrayList<News>();

        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        // Opens the tapped item in NewsViewer, passing the whole News object and its logo URL as
        // extras. The position indexes Stations directly because the adapter is built over that
        // same list.
        listView_search_result
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        News station = Stations.get(position);
                        String taswira = station.LogoUrl;
                        Log.i("SearchNews", "onItemClick");
                        intent = new Intent(SearchNews.context,
                                NewsViewer.class);
                        // NEW_TASK is set because the intent is built from the static context;
                        // CLEAR_TOP reuses an existing NewsViewer in the task instead of stacking
                        // another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("NewsInfo", station);
                        intent.putExtra("taswira", taswira);
                        startActivity(intent);
                    }
                });


        // Without this listener only the first page would ever load.
        listView_search_result.setOnScrollListener(this);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Settings opens Setting, the up arrow closes this screen, and the search item starts another
     * instance of this activity. Other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {

            Intent i = new Intent(this, Setting.class);
            startActivity(i);
            return true;
        }

        if (id == android.R.id.home) {
            finish();

            return true;
        }
        if (id == R.id.action_search) {
            Intent i = new Intent(this, SearchNews.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The dialog starts indeterminate until the number of results is known, then the worker
     * switches it to a percentage. It cannot be dismissed with back; only its cancel button, which
     * sets Cancel, shows a notice and finishes the activity.
     */
    private void StartUpDialog() {
        dialog = new ProgressDialog(SearchNews.this);
        dialog.setTitle(getResources().getString(
                R.string.Search_Searching_Station));
        dialog.setMessage(getResources().getString(
                R.string.Search_Searching_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        // The maximum of 100 matches the percentages the download loops compute.
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                .getString(R.string.Search_Searching_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.Search_Searching_Wait_Cancel),
                                Toast.LENGTH_LONG).show();
                        Cancel = true;
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();

    }

    /**
     * Fetches and parses the first page of a search on a worker thread. Its steps run in order:
     * network check, maintenance check, request, parse with progress, then a second network check
     * before the results are shown. A failure at any step ends through CancelOperation, which
     * shows no retry button.
     */
    private void DownloadStations_Thread() {

        // Both download methods lock the activity, so a scroll-triggered page load waits until
        // this one has finished with Stations and jObj.
        synchronized (this) {



            Log.i("DownloadStations_Thread ", "WAIT.......");

            boolean Connectivity_ERROR = false;
            try {
                // Checking for connectivity
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no network, Error01 is shown and the method returns before any request; the
                // dialog is closed so that the screen is not blocked.
                if (!Database.isNetworkAvailable(connManager)) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01,
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialog.dismiss();
                    return;
                }

                // A non-empty maintenance message stops the search and is shown instead; only an
                // empty result lets the request go ahead.
                String ResMessage = Database
                        .CheckMaintenance(Database.StationsSearch2);

                Log.e("DownloadStations_Thread-->Message ", ResMessage + " "
                        + ResMessage.length());
                if (ResMessage.length() > 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, ResMessage,
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialog.dismiss();
                    return;
                }

                // Database.getJson is called with the "words" parameter, the query and the page
                // number; a null result is treated as a failed request and reported as Error08.
                if (!Words.isEmpty()) {
                    jObj = Database.getJson(Database.StationsSearch2, "words",
                            Words, Page);


                    Log.e("Switcher 2 ", Database.StationsSearch2);
                    if (jObj == null) {
                        Connectivity_ERROR = true;
                        CancelOperation(Database.Error08);
                        return;
                    }
                }
                // Cancel is checked after the request, again after the dialog update, on every
                // loop pass and after the loop, so a cancel lands between steps rather than in the
                // middle of one.
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }



                // The response must hold a "Station" array; if the key is missing a JSON exception
                // is thrown, which reaches the generic catch and reports Error17.
                final JSONArray Array = jObj.getJSONArray("Station");
                final int TotalStation = Array.length();

                Log.i("Genre", "coooooooooool" + Array.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation
                                    + " " + Message_stations);
                        } catch (Exception e) {
                        }
                    }
                });

                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }
                for (int i = 0; i < Array.length(); i++) {
                    if (i >= Array.length() || Cancel)
                        break;
                    // The division is done in double before the cast, because integer division
                    // would give 0. With 12 results, i = 3 gives 3 / 12 * 100 = 25, and the last
                    // item, i = 11, gives 91, so the bar never reaches 100 inside the loop.
                    final int progress = (int) ((double) i / TotalStation * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Every element must have all these keys; one missing key throws and fails the
                    // whole page with Error17 instead of skipping that item.
                    JSONObject c = Array.getJSONObject(i);
                    int id = c.getInt("id");
                    String code = c.getString("code");
                    String city = c.getString("city");
                    String city_code = c.getString("city_code");
                    String countryCode = c.getString("countryCode");
                    String mobileUrl = c.getString("mobileUrl");
                    String name = c.getString("name");
                    String description = c.getString("description");
                    String normalUrl = c.getString("normalUrl");
                    String type = c.getString("type");
                    String category = c.getString("category");
                    String state = c.getString("state");
                    String twitterUrl = c.getString("twitterUrl");
                    String LogoUrl = c.getString("LogoUrl");


                    News station = new News(id, code, city, city_code,
                            countryCode, mobileUrl, name, description,
                            normalUrl, type, category, state, twitterUrl,
                            LogoUrl,
                            null);
                    Stations.add(station);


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

            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }

            // After parsing, a lost connection closes the screen with Error01. Otherwise an empty
            // result reports Error15, and a non-empty one gets a new adapter built over Stations.
            if (Cancel) {
                CancelOperation(Database.Error08);
            } else {


                try {
                    Log.i("onPostExecute station",
                            "Done:" + Stations.size());

                    ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (!Database.isNetworkAvailable(connManager)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context,
                                            Database.Error01,
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                        finish();
                    } else {
                        if (Connectivity_ERROR) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(context,
                                                Database.Error02,
                                                Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else
                            {
                             // An empty first page is reported as an error, unlike an empty later
                             // page in DownloadStations_Thread2.
                             if (Stations.size() == 0) {
                                CancelOperation(Database.Error15);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // The adapter holds the same Stations list that
                                            // DownloadStations_Thread2 appends to, which is why
                                            // that method only needs to notify it afterwards.
                                            singleListViewnews = new SingleListViewNews(
                                                    SearchNews.this,
                                                    Stations);
                                            listView_search_result
                                                    .setAdapter(singleListViewnews);

                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                        }
                    }

                    dialog.dismiss();

                } catch (Exception ee) {
                    Log.i("onPostExecute stationss errorrrr",
                            ee.getMessage());
                }

            }

        }
    }


    /**
     * Fetches the page numbered Page and appends it to the current results; it is started by
     * onScroll and by the retry button. There is no network check before the request, and failures
     * go through CancelOperation2, which shows the retry button.
     */
    private void DownloadStations_Thread2() {
        // The list of the search this page belongs to; a new search starts a new list.
        final List<News> searched = Stations;
        synchronized (this) {

            Log.d("DownloadStations_Thread2   -> page", Page + "");
            Log.i("DownloadStations_Thread ", "WAIT.......");
            boolean Connectivity_ERROR = false;
            // The page is gathered here and appended to Stations on the UI thread, together with
            // the adapter's notification, so the list never changes under a layout pass.
            final List<News> page = new ArrayList<News>();
            try {
                String ResMessage = Database
                        .CheckMaintenance(Database.StationsSearch2);
                Log.e("DownloadStations_Thread-->Message ", ResMessage + " "
                        + ResMessage.length());
                if (ResMessage.length() > 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, ResMessage,
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialog.dismiss();
                    return;
                }

                if (!Words.isEmpty()) {
              // Page has already been advanced by onScroll, so after the first page (0) arrives
              // the first scroll fetch asks for page 1.
              jObj = Database.getJson(Database.StationsSearch2, "words",
                            Words, Page);


                    Log.e("Switcher 2 ", Database.StationsSearch2);
                    if (jObj == null) {
                        Connectivity_ERROR = true;
                        CancelOperation2(Database.Error08);
                        return;
                    }
                }

                if (Cancel) {
                    CancelOperation2(Database.Error08);
                    return;
                }

                final JSONArray Array = jObj.getJSONArray("Station");
                final int TotalStation = Array.length();

                Log.i("Genre", "coooooooooool" + Array.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation
                                    + " " + Message_stations);
                        } catch (Exception e) {
                        }
                    }
                });

                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }
                for (int i = 0; i < Array.length(); i++) {
                    if (i >= Array.length() || Cancel)
                        break;
                    // Same percentage as the first-page loop, e.g. i = 5 of 10 gives 50; here it
                    // drives the same shared dialog.
                    final int progress = (int) ((double) i / TotalStation * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Same field layout as the first page; parsed items go into the local page
                    // list, not into Stations, until the UI thread appends them.
                    JSONObject c = Array.getJSONObject(i);
                    int id = c.getInt("id");
                    String code = c.getString("code");
                    String city = c.getString("city");
                    String city_code = c.getString("city_code");
                    String countryCode = c.getString("countryCode");
                    String mobileUrl = c.getString("mobileUrl");
                    String name = c.getString("name");
                    String description = c.getString("description");
                    String normalUrl = c.getString("normalUrl");
                    String type = c.getString("type");
                    String category = c.getString("category");
                    String state = c.getString("state");
                    String twitterUrl = c.getString("twitterUrl");
                    String LogoUrl = c.getString("LogoUrl");
                    News station = new News(id, code, city, city_code,
                            countryCode, mobileUrl, name, description,
                            normalUrl, type, category, state, twitterUrl,
                            LogoUrl,
                            null);
                    page.add(station);


                }
                dialog.dismiss();


            } catch (ClientProtocolException e) {
                CancelOperation2(Database.Error14);
                Log.i("ClientProtocolException", "Exception");

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                CancelOperation2(Database.Error14);
                return;

            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation2(Database.Error17);
                return;
            }

            if (Cancel) {
                CancelOperation2(Database.Error08);
            } else {


                try {
                    Log.i("onPostExecute station",
                            "Done:" + (Stations.size() + page.size()));
                    // Only an empty combined result is an error. For example, 20 shown items plus
                    // an empty page gives 20, so no message appears and the list keeps its rows.
                    if (Stations.size() + page.size() == 0) {
                        CancelOperation2(Database.Error15);
                    }
                    ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A lost connection reports Error01 through CancelOperation2 on the UI thread,
                    // hides the loader and closes the screen.
                    if (!Database.isNetworkAvailable(connManager)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    CancelOperation2(Database.Error01);
                                    progressBar_Loader
                                            .setVisibility(View.GONE);


                                } catch (Exception e) {
                                }
                            }
                        });
                        finish();
                    } else {
                        if (Connectivity_ERROR) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        CancelOperation2(Database.Error02);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {

                            // The append and notifyDataSetChanged run together on the UI thread,
                            // so the adapter never sees Stations grow without being told.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // This depends on singleListViewnews having been created by
                                        // a successful first search. Otherwise the call throws and
                                        // the empty catch discards the error. A page of an earlier
                                        // search is dropped.
                                        if (searched == Stations) Stations.addAll(page);
                                        singleListViewnews
                                                .notifyDataSetChanged();
                                        progressBar_Loader
                                                .setVisibility(View.GONE);

                                    } catch (Exception e) {
                                    }
                                }
                            });

                        }
                    }

                    dialog.dismiss();

                } catch (Exception ee) {
                    Log.i("onPostExecute stationss errorrrr",
                            ee.getMessage());
                }

            }

        }
    }


    /**
     * Ends a first-page search with an error message. The dialog is dismissed at once on the
     * calling thread, while ServerSwitcher, the toast and the error text are posted to the UI
     * thread.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);


                    progressBar_Loader.setVisibility(View.GONE);

                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {
                }
            }
        });

        // Cancel is reset right away, before the posted UI work runs, so that the next search does
        // not start out cancelled.
        Cancel = false;
    }

    /**
     * Ends a page load with an error message, like CancelOperation, but also shows the retry
     * button, which requests the same Page again.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Database.ServerSwitcher(context);

                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);

                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {
                }
            }
        });

        Cancel = false;
    }

    /**
     * Pagination works in two phases. When the item count grows past previousTotal while loading,
     * the page has arrived: the new total is stored, loading is cleared and Page is advanced. When
     * not loading and the last row is on screen, loading is set and the next page is fetched. For
     * example, 20 items with 8 visible start a fetch once firstVisibleItem reaches 12, since 20 -
     * 8 = 12. A page that adds no rows leaves loading true, so later scrolling requests nothing
     * more.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        Log.e("loading", loading + "");
        // First check if we are waiting for previous load to finish.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;

            Page++;
            Log.e("onScroll COND1 -> page", Page + "");
        }

        // If it isn't currently loading and the end of the list is visible,
        // fetch the next page.
        if (!loading
                && ( totalItemCount - visibleItemCount) <= (firstVisibleItem)
        ) {

            Log.e("onScroll COND2 -> page", Page + "");
            // loading is set on the UI thread before the worker starts, so repeated scroll
            // callbacks cannot start a second request for the same page.
            loading = true;
            progressBar_Loader.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                public void run() {
                    DownloadStations_Thread2();
                }
            }).start();

        }
    }

    /**
     * Nothing happens here; pagination depends only on the counts given to onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
