/*
 * Shows one news site in a WebView, picked by Intent extras, with a toolbar for navigation and
 * auto-scroll and a popup menu. Settings read from the "Setting" SharedPreferences decide whether
 * images load, whether the screen stays on and whether the WebView cache is cleared in onDestroy.
 * The popup menu leads to saving the page HTML under the external storage "Nuntio" folder on a
 * worker thread with status notifications, printing, reloading, reading the page text aloud, and
 * bookmarking into SQLite. Auto-scroll runs a Timer whose ticks are posted to the UI thread, where
 * each tick animates scrollY by inc pixels until the page end. Ads are set up only when
 * Splash.mIsPremium is false, and each AdsHelper call is guarded by a null check in the lifecycle
 * methods.
 */
package com.jaltavik.nuntio;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity whose view fields are all assigned in onCreate; every listener, lifecycle method and
 * menu action assumes onCreate has finished, because they use webView, scroll and the other views
 * without null checks.
 */
public class NewsViewer3 extends AppCompatActivity {

    /**
     * Assigned in onCreate before LoadSetting and the first loadUrl; onDestroy, the menu actions
     * and the auto-scroll ticks all read it.
     */
    WebView webView;
    /**
     * Url given to the first loadUrl: the mobile url when one is present, otherwise the normal
     * url.
     */
    String HomePageUrl;
    /**
     * Built from the Intent extras; its name also stands in for a page title whenever the WebView
     * has none.
     */
    News MyNewsView;
    ProgressBar progress;
    ImageView logo_waiter;
    /**
     * scroll toggles auto-scroll; scrollup and scrolldown are visible only while auto-scroll is on
     * and change the speed; home and back are dimmed to alpha 0.4.
     */
    ImageView home, back, popup_menu, scroll,scrollup, scrolldown, speed;
    TextView webnews_name;
    Context context;
    TextToSpeech textToSpeech;
    NewsSqlHelper newsSqlHelper;
    /**
     * Writable database opened once in onCreate and shared by UpdateRecentStation; the bookmark
     * and saved-page inserts open their own handles instead.
     */
    SQLiteDatabase sqLiteDatabase;
    AdsHelper adsHelper;

    private SwipeRefreshLayout swipeRefreshLayout;

    PopupMenu popupMenu;

    String googleTtsPackage = "com.google.android.tts";
    /**
     * Start position of the next scroll animation, seeded from the current scroll in AutoScrollOn
     * and then advanced by inc on each tick, whether or not the user scrolls by hand meanwhile.
     */
    int CurrentY;

    /**
     * Timer behind auto-scroll; AutoScrollOn builds a new one each time and AutoScrollOff cancels
     * it but leaves the reference in place.
     */
    Timer repeatTask;
    /**
     * Pixels scrolled per tick, between 50 and 400; the speed shown to the user is inc/50, so 50
     * is 1X and 400 is 8X.
     */
    int inc = 50;

    private AdView mAdView;
    /**
     * True from AutoScrollOn until AutoScrollOff; the speed buttons do nothing while it is false.
     */
    private boolean IsAutoScrollOn=false;





    /**
     * Keys in the "Setting" preferences file; each stores an int where 1 means enabled and any
     * other value means disabled.
     */
    final static String KEYSTAYAWAKE = "Setting_StayAwake";
    final static String KEYLOADIMAGE = "Setting_LoadImage";
    final static String KEYREMOVECACHE = "Setting_removeCache";

    /**
     * With these defaults of 1, a fresh install keeps the screen on, loads images and clears the
     * cache on destroy.
     */
    final static int DEFAULT_STAYAWAKE = 1;
    final static int DEFAULT_LOADIMAGE = 1;
    final static int DEFAULT_CACHE = 1;


    /**
     * Reads an int setting from the private "Setting" preferences, returning defaultValue when the
     * key has never been written, and logs the value under the key as tag.
     */
    private int GetSavedData(String keySetting, int defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        int val = sharedPreferences.getInt(keySetting, defaultValue);
        Log.i(keySetting, "" + val);
        return val;
    }

    /**
     * Must run after webView is assigned and before the first loadUrl, so that the image setting
     * already applies to the home page.
     */
    private void LoadSetting() {

        int GET_KEYLOADIMAGE = GetSavedData(KEYLOADIMAGE, DEFAULT_LOADIMAGE);

        // Only the exact value 1 enables automatic image loading; 0 or any other stored number
        // disables it.
        if (GET_KEYLOADIMAGE == 1) {
            webView.getSettings().setLoadsImagesAutomatically(true);

        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        int GET_KEYSTAYAWAKE = GetSavedData(KEYSTAYAWAKE, DEFAULT_STAYAWAKE);

        // The keep-screen-on flag is only ever added, never cleared, so turning the setting off
        // takes effect the next time this activity is created.
        if (GET_KEYSTAYAWAKE == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


    }

    /**
     * QUEUE_FLUSH drops anything still queued or speaking before the new text; this may only be
     * called once the engine has reported a successful init.
     */
    void Speak(String url) {
        textToSpeech.speak(url, TextToSpeech.QUEUE_FLUSH, null, null);
    }


    @Override
    protected void onPause() {
        if (adsHelper != null) {
            adsHelper.AdsPause();
        }
        AutoScrollOff();
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        if (adsHelper != null) {
            adsHelper.AdsDestory();
        }

        // The cache is cleared on destroy unless the setting was saved as something other than 1;
        // clearCache(true) also removes files on disk.
        int GET_KEYREMOVECACHE = GetSavedData(KEYREMOVECACHE, DEFAULT_CACHE);

        if (GET_KEYREMOVECACHE == 1) {

            webView.clearCache(true);
        }
        // textToSpeech stays null until the read-aloud menu item has been used at least once.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // Closes the helper opened in onCreate, which also closes the shared sqLiteDatabase
        // obtained from it.
        newsSqlHelper.close();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView back/forward history in the same bundle so onRestoreInstanceState can
        // bring the page back after the activity is recreated.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_viewer);

        Bitmap STATION_THUMBIL = getIntent().getParcelableExtra("BitmapImage");
        String NURL = getIntent().getStringExtra("Page_url");
        String NEWSNAME = getIntent().getStringExtra("NewsWebName");
        String taswira = getIntent().getStringExtra("taswira");


        Log.i("NewsViewer3","NewsViewer3:"+taswira);
        // Only NURL, NEWSNAME and taswira come from the Intent; the id is 0 and every other field
        // is null.
        MyNewsView = new News(0, null, null, null, null, NURL, NEWSNAME, null, null, null, null, null, null,taswira, null);

        context = this;

        mAdView = (AdView) findViewById(R.id.adView);

        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);

        // Ads are only created for non-premium users, which leaves adsHelper null otherwise;
        // onPause, onResume and onDestroy rely on that null check.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }


        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh reloads the page and hides the spinner at once, so the spinner does not
        // wait for the load; progress is shown by the progress bar instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                webView.reload();
                swipeRefreshLayout.setRefreshing(false);
            }


        });

        newsSqlHelper=new NewsSqlHelper(context);
        // Opened here and kept for the life of the activity; UpdateRecentStation writes through
        // this handle.
        sqLiteDatabase = newsSqlHelper.getWritableDatabase();
        popup_menu = (ImageView) findViewById(R.id.popup_menu);
        popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("popup_menu","clicked");
                showPopup(v);
            }
        });

        scrollup = (ImageView) findViewById(R.id.scrollup);
        scrolldown = (ImageView) findViewById(R.id.scrolldown);

        scrollup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsAutoScrollOn){
                    // Doubling walks 50, 100, 200, 400; doubling 400 reaches 800, which wraps back
                    // to 50, so pressing up at 8X gives 1X.
                    inc=inc*2;
                    if(inc>=800){
                        inc=50;
                    }
                    // Integer division gives the multiplier, for example inc 200 shows 4X.
                    Toast toast= Toast.makeText(context,getString(R.string.speed_message)+""+inc/50+"X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
                    toast.show();
                }
            }
        });
        scrolldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsAutoScrollOn) {
                    // Halving clamps at 50: 100 becomes 50 (1X), and 50 would become 25, which is
                    // raised back to 50, so the speed never drops below 1X.
                    inc = inc / 2;
                    if(inc<=50){
                        inc=50;
                    }
                    Toast toast = Toast.makeText(context, getString(R.string.speed_message) + "" + inc / 50 + "X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        scroll=(ImageView)findViewById(R.id.scroll);


        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle that the auto_scroll popup item reaches through performClick.
                if (!IsAutoScrollOn) {
                    AutoScrollOn();
                } else {
                    AutoScrollOff();
                }

            }
        });

        progress = (ProgressBar) findViewById(R.id.progressBar);
        webnews_name = (TextView) findViewById(R.id.webnews_name);
        logo_waiter = (ImageView) findViewById(R.id.logo_waiter);

        home = (ImageView) findViewById(R.id.home);
        back = (ImageView) findViewById(R.id.back);

        float dim=0.4f;

        home.setAlpha(dim);
        back.setAlpha(dim);


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this viewer before starting MainActivity, so the viewer is not left
                // behind it in the back stack.
                finish();
                Intent main = new Intent(context, MainActivity.class);
                startActivity(main);


            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the WebView history first and leaves the activity only when there is no
                // earlier page, the same rule onKeyDown uses for the hardware back key.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });


        webnews_name.setText(MyNewsView.name);

        // The font returned by Database.GetFont is applied to the site name label.
        webnews_name.setTypeface(Database.GetFont(this));
        // Matches the 0 to 100 range that onProgressChanged delivers.
        progress.setMax(100);


        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        progress.setProgress(0);

        Log.i("mobileUrl=", MyNewsView.mobileUrl);

        // A mobileUrl that is empty or holds the literal text "null" falls back to normalUrl.
        if (MyNewsView.mobileUrl.equals("null") || MyNewsView.mobileUrl.equals("")) {
            HomePageUrl = MyNewsView.normalUrl;

        } else {
            HomePageUrl = MyNewsView.mobileUrl;
        }
        LoadSetting();

        webView.loadUrl(HomePageUrl);
        // Set after loadUrl; from here on, every link the user follows is loaded inside this
        // WebView instead of an external browser, and returning true marks the navigation as
        // handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Does nothing until auto-scroll has been started once; after that, calling it again just
     * repeats the cancel and the UI reset, which leaves the same state.
     */
    private void AutoScrollOff(){
        if(repeatTask!=null){
            repeatTask.cancel();
            scrolldown.setVisibility(View.GONE);
            scrollup.setVisibility(View.GONE);
            scroll.setImageResource(R.drawable.scroll_off);
            IsAutoScrollOn=false;
        }
    }

    /**
     * Shows the speed buttons, seeds CurrentY from the current scroll position and starts a Timer
     * that fires at once and then every 2000 ms.
     */
    private void AutoScrollOn(){
        scroll.setImageResource(R.drawable.scroll);
        scrolldown.setVisibility(View.VISIBLE);
        scrollup.setVisibility(View.VISIBLE);
        IsAutoScrollOn=true;
        int contentHeight = webView.getContentHeight();
        int scrollY = webView.getScrollY();
        scroll.setVisibility(View.VISIBLE);

        // Works out to scrollY when the content height is positive, for example 4000 * (1200 /
        // 4000.0) gives 1200; when the content height is 0 the float math gives NaN and the cast
        // yields 0.
        CurrentY=(int)(contentHeight*(scrollY/(float)contentHeight));

        repeatTask = new Timer();

        // Timer tasks run on the Timer's own thread, so each tick hands its work to runOnUiThread,
        // because the WebView may only be touched on the UI thread.
        repeatTask.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Content height is in CSS pixels, so it is multiplied by the scale to
                        // compare with the on-screen scroll position and view height.
                        int pageHeight = (int)Math.floor(webView.getContentHeight()*webView.getScale());
                        int webViewHeight = webView.getMeasuredHeight();

                        // Stops once the visible bottom reaches the page end, for example scrollY
                        // 3500 plus height 500 against a page of 4000.
                        if (webView.getScrollY() + webViewHeight >= pageHeight) {
                            // end of page
                            AutoScrollOff();
                        } else {
                            // Each 500 ms animation moves scrollY from CurrentY to CurrentY+inc,
                            // finishing well inside the 2000 ms gap between ticks.
                            ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollY", CurrentY,CurrentY+inc);
                            animation.setDuration(500);
                            animation.start();
                            CurrentY+=inc;
                        }

                    }
                });
            }
        },0, 2000L);
    }
    /**
     * Downloads the page with Jsoup on a new thread, because network access is not allowed on the
     * UI thread, then returns to the UI thread to show a toast and start speaking; an IOException
     * only prints a stack trace and nothing is spoken.
     */
    private void TTS(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Connect to the web site
                    Document mBlogDocument = Jsoup.connect(url).get();
                    String text = mBlogDocument.body().text();
                    // Takes the body text from index 1 up to index 500, clamped to the text
                    // length: "Hello" gives "ello", a one-character text and an empty text both
                    // give "".
                    final String title = text.substring(Math.min(1, text.length()), Math.min(500, text.length()));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), "The page title:" + title, Toast.LENGTH_SHORT).show();
                            // A new TextToSpeech engine is built on each request, the previous one
                            // shut down. Speak may only run after onInit reports SUCCESS, because
                            // textToSpeech is unusable before that.
                            if (textToSpeech != null) textToSpeech.shutdown();
                            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    if (status == TextToSpeech.SUCCESS) {
                                        textToSpeech.setLanguage(Locale.US);
                                        Log.e("SUCCESS", "  init");
                                        Speak(title);
                                    } else {
                                        Log.e("EROORr", "error init");
                                    }

                                }
                            });
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns a page title into a file name that is free in the Nuntio folder: each of the listed
     * characters becomes an underscore, and if that .html file exists a counter is added, so "A/B"
     * gives "A_B", then "A_B(1)", "A_B(2)" and so on.
     */
    private  String Renamer(String Filename) {

        int CounterIndex=0;
        String ChangedName=Filename;
        try {
            String chnaged_name =
                    Filename
                            .replace(":","_")
                            .replace("/","_")
                            .replace("\\","_")
                            .replace("<","_")
                            .replace(">","_")
                            .replace("|","_")
                            .replace("?","_")
                            .replace("*","_")
                            .replace("\"","_")// double quote
                            .replace("\'","_")// single quote
                            .replace(",","_");
            ChangedName=chnaged_name;
            File folder2 = new File(Environment.getExternalStorageDirectory() + "/Nuntio/",chnaged_name+".html");
            // Probes names until one with no matching .html file is found; the returned name has
            // no extension, and SaveWebPage appends ".html".
            while (folder2.exists()){
                CounterIndex++;
                ChangedName= chnaged_name+"("+CounterIndex+")";
                folder2 = new File(Environment.getExternalStorageDirectory() + "/Nuntio/",ChangedName+".html");
            }

            return  ChangedName;
        }catch (Exception E){

        }

        // Reached only when an exception is thrown inside the try, returning the last name
        // assigned before it.
        return ChangedName;
    }


    /**
     * Logs the absolute target of every link that has an href; "abs:href" resolves relative links
     * against the document's base URI.
     */
    private void DownloadAndUpdate(final Document document) {
        final Elements links = document.select("a[href]");

        for (Element link : links) {
            Log.i("GetLinks", link.attr("abs:href"));
        }

    }

    /**
     * Writes one row to the bookmark table through a database handle opened and closed here,
     * leaving the shared sqLiteDatabase untouched; any exception is logged and the row is skipped.
     */
    private void InsertBookMark(Bookmark bookmark){
        try {
            SQLiteDatabase sqLiteDatabaseLocal = new NewsSqlHelper(context).getWritableDatabase();
            Date date = new Date();
            // inserted_at is stored as epoch milliseconds.
            Timestamp currentTimestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream streamLite = new ByteArrayOutputStream();

            String Page_name =bookmark.Page_name;
            String NewsWebName =bookmark.NewsWebName;
            String Page_url =bookmark.Page_url;
            String LogoUrl =bookmark.LogoUrl;
            Bitmap Logo =bookmark.Logo;

            if (Logo == null) {
                Log.e("StationLogo", "EMPTYYYYYYYYYYYYY");
            } else
                Log.e("StationLogo", "NOT EMPTYYYYYYY");

            byte[] Logo_Image = null;
            // When Logo is null, compress throws, the exception is printed and Logo_Image stays
            // null, so the Logo column is written as NULL.
            try {
                Logo.compress(Bitmap.CompressFormat.PNG, 100, streamLite);
                Logo_Image = streamLite.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();
            values.put("Page_name", Page_name);
            values.put("NewsWebName", NewsWebName);
            values.put("Page_url", Page_url);
            values.put("LogoUrl", LogoUrl);
            values.put("inserted_at", currentTimestamp.getTime());
            if (Logo_Image == null)
            {
                Log.i("LOGO","LOGO EMPTY");
                values.putNull("Logo");
            } else {
                // insert into database
                values.put("Logo", Logo_Image);
            }

            // "description" is the null-column hack argument, used only when values would be
            // empty.
            sqLiteDatabaseLocal.insert("bookmark", "description", values);
            sqLiteDatabaseLocal.close();



            Log.i("InsertBookMark", "SUCCCESSSSS");
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }

    /**
     * Same pattern as InsertBookMark for the saves table, without LogoUrl; a failed or missing
     * bitmap is written as a NULL Logo.
     */
    private void InsertSavedPage(Saves saves){
        try {
            SQLiteDatabase sqLiteDatabaseLocal = new NewsSqlHelper(context).getWritableDatabase();
            Date date = new Date();
            Timestamp currentTimestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream streamLite = new ByteArrayOutputStream();

            String Page_name =saves.Page_name;
            String NewsWebName =saves.NewsWebName;
            String Page_url =saves.Page_url;
            Bitmap Logo =saves.Logo;



            byte[] Logo_Image = null;
            try {
                Logo.compress(Bitmap.CompressFormat.PNG, 100, streamLite);
                Logo_Image = streamLite.toByteArray();
            } catch (Exception e) {
            }

            ContentValues values = new ContentValues();
            values.put("Page_name", Page_name);
            values.put("NewsWebName", NewsWebName);
            values.put("Page_url", Page_url);
            values.put("inserted_at", currentTimestamp.getTime());
            if (Logo_Image == null)
            {
                values.putNull("Logo");
            } else {
                // insert into database
                values.put("Logo", Logo_Image);
            }

            sqLiteDatabaseLocal.insert("saves", "description", values);
            sqLiteDatabaseLocal.close();



            Log.i("InsertSavedPage", "SUCCCESSSSS");
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }
    /**
     * Meant for a background thread, because it blocks on the Jsoup download and the file write;
     * it reports progress by replacing one notification through each step.
     */
    public void SaveWebPage(String url,String filename){
        // Every notification here uses id 0, so each status replaces the previous one instead of
        // stacking.
        int mNotificationId = 0;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n  = new Notification.Builder(NewsViewer3.this)
                .setContentTitle(filename)
                .setContentText("Downloading")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true).build();
        mNotifyMgr.notify(mNotificationId, n);
        try {
            // Connect to the web site
            Document mBlogDocument = Jsoup.connect(url).get();
            // The file name and the notification title both come from Renamer, so an existing
            // saved page is never overwritten.
            final String title = Renamer(filename);
            try {
                String mtitle= title+".html";

                File folder = new File(Environment.getExternalStorageDirectory() + "/Nuntio/");

                // Creates the Nuntio folder and any missing parents before the first save.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(Environment.getExternalStorageDirectory() + "/Nuntio/",mtitle);

                // Only the HTML markup is saved, as parsed by Jsoup, not images or stylesheets it
                // refers to.
                String value=mBlogDocument.outerHtml();



                // try-with-resources closes the stream even when write throws; the outer catch
                // then turns that into an error notification.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset.
                    fos.write(value.getBytes());
                }

                n  = new Notification.Builder(NewsViewer3.this)
                        .setContentTitle(title)
                        .setContentText("Downloaded successfully !")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setAutoCancel(true).build();

                mNotifyMgr.notify(mNotificationId, n);
                // The saved-page row records the url argument, read from the WebView on the UI
                // thread, and no logo bitmap.
                InsertSavedPage(new Saves(title,MyNewsView.name,url,MyNewsView.LogoUrl,null));

            }catch (Exception e){
                // A failure after the download, such as a file error, reports under the renamed
                // title, while download failures below use the raw filename.
                n  = new Notification.Builder(NewsViewer3.this)
                        .setContentTitle(title)
                        .setContentText("Downloaded error "+e.getMessage())
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setAutoCancel(true).build();

                mNotifyMgr.notify(mNotificationId, n);

            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException must be caught before IOException
            // because both are subclasses of it.
            n  = new Notification.Builder(NewsViewer3.this)
                    .setContentTitle(filename)
                    .setContentText("Downloaded error "+e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true).build();

            mNotifyMgr.notify(mNotificationId, n);

        } catch ( MalformedURLException e) { // new URL() failed
            n  = new Notification.Builder(NewsViewer3.this)
                    .setContentTitle(filename)
                    .setContentText("Downloaded error "+e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true).build();

            mNotifyMgr.notify(mNotificationId, n);

        } catch (IOException e) {
            n  = new Notification.Builder(NewsViewer3.this)
                    .setContentTitle(filename)
                    .setContentText("Downloaded error "+e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true).build();

            mNotifyMgr.notify(mNotificationId, n);      // IO error


        }
        catch (Exception e) {
            n  = new Notification.Builder(NewsViewer3.this)
                    .setContentTitle(filename)
                    .setContentText("Downloaded error "+e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true).build();

            mNotifyMgr.notify(mNotificationId, n);
        }

    }


    /**
     * Prints the page currently shown through the system print service; before KitKat it only
     * shows a toast and returns.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            Toast.makeText(context,"Please Upgrate to Android KitKat or newer !",Toast.LENGTH_LONG).show();
        return;
        }

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter= null;
        printAdapter = webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        // The job is named from the app_name string plus " Document", with default print
        // attributes.
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Runs a blocking HTTP GET with 30000 ms connect and read timeouts and returns the response
     * body stream; the caller must read and close it, and must not call this on the UI thread.
     */
    public static InputStream fetch(String address,String value) throws MalformedURLException,IOException, SocketTimeoutException
    {
        DefaultHttpClient httpClient = null;
        HttpParams httpParameters = null;
        HttpGet request = null;
        HttpResponse response = null;
        InputStream in = null;

        int timeoutConnection = 30000;
        int timeoutSocket = 30000;

        httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpClient = new DefaultHttpClient();
        httpClient.setParams(httpParameters);
        request = new HttpGet(address);
        response = httpClient.execute(request);

        in = response.getEntity().getContent();

        return in;

    }

    /**
     * Copies the whole stream into a String, decoding it as UTF-8.
     */
    private static String convertStreamToString(InputStream is)
            throws IOException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(is, writer, "UTF-8");
        return writer.toString();
    }

    /**
     * Sets inserted_at to the current time on the recent row with this id; it then closes the
     * shared sqLiteDatabase, so no later call in this activity may use that handle.
     */
    private void UpdateRecentStation(int id){
        Date date = new Date();
        Timestamp currentTimestamp = new Timestamp(date.getTime());

        ContentValues values=new ContentValues();
        values.put("inserted_at", currentTimestamp.getTime());
        sqLiteDatabase.update("recent",values,"id="+id,null);
        sqLiteDatabase.close();

        Log.i("Updated","Station"+id+" updated");
    }


    /**
     * Inserts a full copy of news into the recent table through the caller's database, which it
     * leaves open; it returns true only when a row id above 0 comes back.
     */
    private boolean InsertDataIntoLocalDataBase_recent(SQLiteDatabase sqLiteDatabaseManager,News news){
        long rowInserted=0;
        try {
            Log.i("InsertDataIntoLocalDataBase", ""+news.id);
            SQLiteDatabase sqLiteDatabaseLocal = sqLiteDatabaseManager;
            Date date = new Date();
            Timestamp currentTimestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream streamLite = new ByteArrayOutputStream();

            int id =news.id;
            String code =news.code;
            String city =news.city;
            String city_code =news.city_code;
            String countryCode =news.countryCode;
            String mobileUrl =news.mobileUrl;
            String name =news.name;
            String description =news.description;
            String normalUrl =news.normalUrl;
            String type =news.type;
            String category =news.category;
            String state =news.state;
            String twitterUrl =news.twitterUrl;
            String LogoUrl =news.LogoUrl;
            Bitmap Logo =news.Logo;

            byte[] Logo_Image = null;
            try {
                Logo.compress(Bitmap.CompressFormat.PNG, 100, streamLite);
                Logo_Image = streamLite.toByteArray();
            } catch (Exception e) {
            }

            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("code", code);
            values.put("city", city);
            values.put("city_code", city_code);
            values.put("countryCode", countryCode);
            values.put("mobileUrl", mobileUrl);
            values.put("name", name);
            values.put("description", description);
            values.put("normalUrl", normalUrl);
            values.put("type", type);
            values.put("category", category);
            values.put("state", state);
            values.put("twitterUrl", twitterUrl);
            values.put("LogoUrl", LogoUrl);
            values.put("inserted_at", currentTimestamp.getTime());
            if (Logo_Image == null)
            {
                values.putNull("Logo");
            } else {
                // insert into database
                values.put("Logo", Logo_Image);
            }

            // insert returns -1 on failure instead of throwing, which makes rowInserted > 0 false.
            rowInserted = sqLiteDatabaseLocal.insert("recent", "description", values);



            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS " + rowInserted);
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
            return false;
        }
        return rowInserted > 0;
    }

    /**
     * Asks for a bookmark title, prefilled with the page title, and stores the current page url on
     * OK.
     */
    private void DialogBoxBookmark(){
        AlertDialog.Builder alert = new AlertDialog.Builder(NewsViewer3.this);
        final EditText edittext = new EditText(this.getBaseContext());
        alert.setTitle("Add a bookmark Title\n\n");
        edittext.setText(webView.getTitle());
        alert.setView(edittext);
        edittext.setTextColor(getResources().getColor(android.R.color.background_dark));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable enteredTitle = edittext.getText();

                // The first constructor argument is replaced on the next line by the edited title;
                // a blank entry falls back to the site name.
                Bookmark bookmark=new Bookmark(webView.getTitle()==null?MyNewsView.name:webView.getTitle(),
                        MyNewsView.name, webView.getUrl(),
                        MyNewsView.LogoUrl, null);
                bookmark.Page_name=enteredTitle.toString().trim().isEmpty()?MyNewsView.name:enteredTitle.toString().trim();
                InsertBookMark(bookmark);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();

    }


    /**
     * The listener is attached after show, which still works because clicks can only arrive after
     * the menu is displayed.
     */
    public void showPopup(View v) {
        final PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.save:{
                        // The url and title are read here on the UI thread, because WebView
                        // getters may not be called from the worker thread that saves the page.
                        final String url=webView.getUrl();
                        // A null or empty page title falls back to the site name as file name.
                        final String filename=webView.getTitle()==null||webView.getTitle().isEmpty()?MyNewsView.name:webView.getTitle();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SaveWebPage(url,filename);
                            }
                        }).start();
                        Toast.makeText(context,"Saving....",Toast.LENGTH_SHORT).show();
                        return true;

                    }

                    case R.id.print:{
                        createWebPrintJob(webView); // requires API 19
                        return true;
                    }

                    case R.id.refresh:
                        webView.reload();
                        return true;

                    case R.id.tts:
                        TTS(webView.getUrl());
                        return true;


                    case R.id.bookmark:
                        DialogBoxBookmark();
                        return true;

                    case R.id.auto_scroll:
                        // performClick runs the scroll button's own listener, so the menu and the
                        // button share one toggle.
                        scroll.performClick();
                        return true;

                }
                return false;
            }
        });
    }


    /**
     * Drives the progress bar and fades the logo shown while the page loads.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", "" + newProgress);

            setValue(newProgress);

            super.onProgressChanged(view, newProgress);
            // The logo fades as loading advances: progress 25 gives alpha 0.75, and 100 makes it
            // fully transparent while the progress bar is hidden.
            float alpha= 1-newProgress/100f;

            Log.i("alphaValue", "" + alpha);
            logo_waiter.setAlpha(alpha);
            if (newProgress == 100) {
                progress.setVisibility(View.INVISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down action is handled, and back is consumed in every case, so the default back
        // handling never runs for this activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }

                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects a value within the 0 to 100 maximum set in onCreate.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    /**
     * Adds the menu_news_viewer items to the options menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_viewer, menu);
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
            // The settings item is consumed without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
