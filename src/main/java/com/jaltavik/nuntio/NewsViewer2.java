/*
 * Shows a news page saved as an HTML file under the Nuntio folder of external storage in a
 * WebView, and offers tools for reading it: timed auto-scroll, pull-to-refresh, bookmarking,
 * saving pages, printing and text-to-speech. onCreate reads the intent extras into a News object,
 * builds the file path from it, applies the image and keep-awake settings from the "Setting"
 * preferences, and routes link clicks through a WebViewClient that sends relative file links back
 * to the live site. The popup menu is the entry point for most actions: saving fetches the page
 * with Jsoup on a worker thread, writes it to the Nuntio folder and records it in the "saves"
 * table, while bookmarks go to the "bookmark" table. Auto-scroll shares the inc, CurrentY,
 * repeatTask and IsAutoScrollOn fields between the button handlers, the Timer task and the
 * lifecycle methods. Ads load only when Splash.mIsPremium is false; otherwise adsHelper stays
 * null, which is why every lifecycle hook checks it.
 */
package com.jaltavik.nuntio;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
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
import android.net.Uri;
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

/**
 * Holds the views, the auto-scroll state and the TTS engine as fields, because the click
 * listeners, the Timer task and the lifecycle callbacks all read and change the same objects.
 */
public class NewsViewer2 extends AppCompatActivity {
    WebView webView;
    News MyNewsView;
    TextView webnews_name;
    ImageView scrollup;
    ImageView scrolldown;
    ImageView scroll;
    ImageView popup_menu;
    ImageView speed;
    ProgressBar progress;
    ImageView logo_waiter;
    ImageView home;
    ImageView back;
    PopupMenu popupMenu;
    //TTS
    TextToSpeech textToSpeech;
    String googleTtsPackage = "com.google.android.tts";
    Context context;
    SQLiteDatabase sqLiteDatabase;
    NewsSqlHelper newsSqlHelper;
    /**
     * Auto-scroll step in pixels per timer tick. It starts at 50, and the speed shown to the user
     * is inc / 50, so 50, 100, 200 and 400 read as 1X, 2X, 4X and 8X.
     */
    int inc = 50;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scroll position that auto-scroll animates from. It is advanced by inc on each tick rather
     * than re-read from the WebView.
     */
    int CurrentY;
    private AdView mAdView;
    AdsHelper adsHelper;
    /**
     * Keys into the "Setting" preferences; for each one a stored value of 1 means the option is
     * on, and the DEFAULT_ constants below turn all three on when nothing is stored.
     */
    static final String KEYSTAYAWAKE = "Setting_StayAwake";
    static final String KEYLOADIMAGE = "Setting_LoadImage";
    static final String KEYREMOVECACHE = "Setting_removeCache";
    static final int DEFAULT_STAYAWAKE = 1;
    static final int DEFAULT_LOADIMAGE = 1;
    static final int DEFAULT_CACHE = 1;
    /**
     * Created by AutoScrollOn, and still null before the first one. AutoScrollOff uses the null
     * check to do nothing if auto-scroll was never started.
     */
    Timer repeatTask;
    private boolean IsAutoScrollOn = false;

    /**
     * Reads an int from the private "Setting" preferences and returns Default when the key has
     * never been written. Each read is also logged, with the key used as the log tag.
     */
    private int GetSavedData(String Key, int Default) {
        final String PREFS_NAME = "Setting";
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int SavedNumber = prefs.getInt(Key, Default);
        Log.i(Key, "" + SavedNumber);
        return SavedNumber;
    }

    /**
     * Must run after webView is assigned, since it changes that view's settings. Keep-screen-on is
     * only ever added here; when the setting is off the flag is simply left unset.
     */
    private void LoadSetting() {

        if (GetSavedData(KEYLOADIMAGE, DEFAULT_LOADIMAGE) == 1)
            webView.getSettings().setLoadsImagesAutomatically(true);
        else
            webView.getSettings().setLoadsImagesAutomatically(false);
        if (GetSavedData(KEYSTAYAWAKE, DEFAULT_STAYAWAKE) == 1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * QUEUE_FLUSH drops anything still queued or speaking, so a new request replaces the old one.
     * The four-argument speak overload needs API 21 or later.
     */
    void Speak(String s) {
        textToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null, null);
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
        if (GetSavedData(KEYREMOVECACHE, DEFAULT_CACHE) == 1)
            webView.clearCache(true);
        if (textToSpeech != null)
            textToSpeech.shutdown();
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
        Bundle b = getIntent().getExtras();
        String pageNameUrl = getIntent().getStringExtra("Page_name_url"); //if it's a string you stored.
        String CurrentPage = getIntent().getStringExtra("Page_url"); //if it's a string you stored.
        String newsWebName = getIntent().getStringExtra("NewsWebName");
        String taswira = getIntent().getStringExtra("taswira");
        Log.i("NewsViewer2", "NewsViewer2:" + taswira);
        // Only name, mobileUrl and LogoUrl of this object are read later in this class.
        MyNewsView = new News(0, null, null, null, null, pageNameUrl, newsWebName, null, null, null, null, null, null, taswira, null);

        //Set Ads
        context = this;
        mAdView = (AdView) findViewById(R.id.adView);
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        // When the user is premium, adsHelper is never created. That is why onPause, onResume and
        // onDestroy all check it for null.
        if (!Splash.mIsPremium) {
            Log.i("PURCHASED LOAD ADS", "" + Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }
        //End Set Ads


        this.scrollup = (ImageView) findViewById(R.id.scrollup);
        this.scrolldown = (ImageView) findViewById(R.id.scrolldown);

        scrollup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed-up only applies while auto-scroll runs. Doubling goes 50→100→200→400, and
                // the next press gives 800, which meets the >= 800 check and wraps back to 50, so
                // 8X is the highest speed.
                if (IsAutoScrollOn) {
                    inc = inc * 2;
                    inc = (inc >= 800) ? 50 : inc;
                    Toast toast = Toast.makeText(context, getString(R.string.speed_message) + inc / 50 + "X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        scrolldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halving floors at 50. For example 400→200→100→50, and 50/2 = 25 is raised back
                // to 50, so 1X is the slowest speed.
                if (IsAutoScrollOn) {
                    inc = inc / 2;
                    inc = (inc <= 50) ? 50 : inc;
                    Toast toast = Toast.makeText(context, getString(R.string.speed_message) + inc / 50 + "X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        //scroll
        this.scroll = (ImageView) findViewById(R.id.scroll);
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles auto-scroll; the popup menu's auto_scroll item reaches this same toggle
                // through performClick.
                if (!IsAutoScrollOn)
                    AutoScrollOn();
                else
                    AutoScrollOff();
            }
        });
        //Refresh page
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation.
                        // The method calls setRefreshing(false) when it's finished.
                        webView.reload();
                        // reload() only starts loading, so the spinner is hidden at once rather
                        // than when the page finishes.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        this.popup_menu = (ImageView) findViewById(R.id.popup_menu);
        popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("popup_menu", "clicked");
                showPopup(v);
            }
        });

        this.progress = (ProgressBar) findViewById(R.id.progressBar);
        this.webnews_name = (TextView) findViewById(R.id.webnews_name);
        this.logo_waiter = (ImageView) findViewById(R.id.logo_waiter);
        this.home = (ImageView) findViewById(R.id.home);
        this.back = (ImageView) findViewById(R.id.back);

        // The home and back buttons are drawn at 40% opacity so they stay over the page without
        // hiding it.
        float alpha = 0.40f;
        home.setAlpha(alpha);
        back.setAlpha(alpha);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this viewer and opens MainActivity as a new activity, instead of
                // returning to whatever screen opened this one.
                finish();
                Intent mainIntent = new Intent(context, MainActivity.class);
                startActivity(mainIntent);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView's own history first, and closes the viewer only
                // when there is nothing left to go back to.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();

            }
        });

        webnews_name.setText(MyNewsView.name);
        webnews_name.setTypeface(Database.GetFont(this));

        progress.setMax(100); //	Sets the maximum value this view can show.
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new MyWebChromeClient());


        // JavaScript is on for the saved pages. On API 16 and later, scripts running from file
        // URLs are blocked from reading other files or other origins; the two setters do not exist
        // before that level.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);


        progress.setProgress(0);

        Log.i("mobileUrl=", MyNewsView.mobileUrl);
        // The page is looked up by mobileUrl inside the Nuntio folder at the root of external
        // storage. Whether the file exists is only logged, and loading goes ahead either way.
        File file = new File(Environment.getExternalStorageDirectory() + "/Nuntio/" + MyNewsView.mobileUrl);
        if (file.exists())
            Log.i("PATH", "EXIST");
        Log.i("PATH", "file:///" + file.getAbsolutePath());

        //load file
        LoadSetting();
        // getAbsolutePath starts with a slash, so this builds a URL with four slashes after
        // "file:". The WebViewClient set next prefixes any clicked URL with CurrentPage.
        webView.loadUrl("file:///" + file.getAbsolutePath());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(CurrentPage + url);
                return true;
            }
        });

        // Loads the same file again, with the three-slash form. The client set just below replaces
        // the one above, so it is the one that handles link clicks.
        webView.loadUrl("file://" + file.getAbsolutePath());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.substring(0, 4).equals("file")) {
                    Log.i("shouldOverrideUrlLoading", url + " " + url.substring(0, 3));
                    view.loadUrl(url);
                    return true;
                } else {
                    // relative links of the saved page resolve against the original site
                    url = url.replace("file:///", CurrentPage);
                    Log.i("shouldOverrideUrlLoading", url + " ");
                    view.loadUrl(url);
                    return true;
                }
            }
        });
    }

    /**
     * Does nothing unless a timer was ever created. It cancels the task, hides the speed buttons,
     * shows the off icon and clears the flag that the speed handlers check.
     */
    private void AutoScrollOff() {
        if (repeatTask != null) {
            repeatTask.cancel();
            scrolldown.setVisibility(View.GONE);
            scrollup.setVisibility(View.GONE);
            scroll.setImageResource(R.drawable.scroll_off);
            IsAutoScrollOn = false;
        }

    }

    /**
     * Starts a Timer that scrolls the page by inc pixels every two seconds, until the bottom is
     * reached or AutoScrollOff runs. The UI changes happen first, so the speed buttons work
     * straight away.
     */
    private void AutoScrollOn() {
        scroll.setImageResource(R.drawable.scroll);
        scrolldown.setVisibility(View.VISIBLE);
        scrollup.setVisibility(View.VISIBLE);
        IsAutoScrollOn = true;
        int contentHeight = webView.getContentHeight();
        int scrollY = webView.getScrollY();
        scroll.setVisibility(View.VISIBLE);
        float process = (float) scrollY / contentHeight;
        //Current Y Position
        CurrentY = (int) (contentHeight * process);
        // Timer runs its task on its own background thread, which is why each tick hops to the UI
        // thread before touching the WebView. The first tick runs with no delay, and later ticks
        // follow every 2000 ms.
        repeatTask = new Timer(); //At this line a new Thread will be created
        repeatTask.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Content height is scaled by the zoom so it matches scrollY and the
                        // measured height in view pixels. For example, content 1000 at scale 2
                        // gives 2000, and with an 800-pixel view the timer stops once scrollY
                        // reaches 1200.
                        int pageHeight = (int) Math.floor(webView.getContentHeight() * webView.getScale());

                        int measuredHeight = webView.getMeasuredHeight();

                        if (webView.getScrollY() + measuredHeight >= pageHeight) {
                            AutoScrollOff();

                        } else {
                            // Animates scrollY over 500 ms, which is well inside the 2000 ms
                            // period, so animations don't overlap. Each animation starts from
                            // CurrentY, not the live scroll offset, so the next step continues
                            // from where the last one ended.
                            ObjectAnimator animation2 = ObjectAnimator.ofInt(webView, "scrollY", new int[]{CurrentY, CurrentY + inc});
                            animation2.setDuration(500);
                            animation2.start();
                            CurrentY = CurrentY + inc;
                        }
                    }
                });
            }
        }, 0, 2000); //Adjust your time here

    }

    /**
     * Reads a page's body text aloud. Loading runs on a new thread because Jsoup does file or
     * network I/O, then a fresh TTS engine is created on the UI thread and speaks once it reports
     * that it is ready. Only IOException is caught, and it is just logged.
     */
    private void TTS(final String UrlPage) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // the saved page is a file, which Jsoup.connect does not fetch
                    org.jsoup.nodes.Document document = UrlPage.startsWith("file:") ? Jsoup.parse(new File(Uri.parse(UrlPage).getPath()), "UTF-8") : Jsoup.connect(UrlPage).get();
                    //To body text and remove tags
                    String bodyText = document.body().text();
                    // Takes the body text from index 1 up to 500 characters. A 1200-character body
                    // gives characters 1 to 499, a one-character body gives an empty string, and
                    // an empty body also gives an empty string, because Math.min keeps both bounds
                    // within the length.
                    final String title = bodyText.substring(Math.min(1, bodyText.length()), Math.min(500, bodyText.length()));

                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getBaseContext(), "The page title:" + title,
                                    Toast.LENGTH_SHORT).show();
                            // Releases any engine from an earlier request before replacing it,
                            // since only the newest engine is kept in the field.
                            if (textToSpeech != null) textToSpeech.shutdown();
                            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

                                @Override
                                public void onInit(int status) {
                                    if (status == TextToSpeech.SUCCESS) {
                                        // Language and speech are set only after onInit reports
                                        // SUCCESS; the engine cannot take requests before
                                        // initialisation finishes.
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

    //rename file
    private String Renamer(String filename) {
        // Makes a title usable as a file name by replacing : / \ < > | ? * " ' and , with
        // underscores, one character at a time. It then returns the first name without the .html
        // extension that is free in the Nuntio folder. For example, "Rain: Day?" becomes "Rain_
        // Day_". A null title throws on the first replace and is returned unchanged by that catch.
        String output = filename;
        try {
            output = filename.replace(":", "_");
        } catch (Exception ex) {
            return filename;
        }
        filename = output;
        try {
            output = filename.replace("/", "_");
        } catch (Exception ex) {
            return output;
        }
        filename = output;
        try {
            output = filename.replace("\\", "_");
        } catch (Exception ex) {
            return filename;
        }
        filename = output;
        try {
            output = filename.replace("<", "_");
        } catch (Exception ex) {
            return output;
        }
        filename = output;
        try {
            output = filename.replace(">", "_");
        } catch (Exception ex) {
            return filename;
        }
        filename = output;
        try {
            output = filename.replace("|", "_");
        } catch (Exception ex) {
            return output;
        }
        filename = output;
        try {
            output = filename.replace("?", "_");
        } catch (Exception ex) {
            return filename;
        }
        filename = output;
        try {
            output = filename.replace("*", "_");
        } catch (Exception ex) {
            return output;
        }
        filename = output;
        try {
            output = filename.replace("\"", "_");
        } catch (Exception ex) {
            return filename;
        }
        filename = output;
        try {
            output = filename.replace("'", "_");
        } catch (Exception ex) {
            return output;
        }
        filename = output;
        try {
            output = filename.replace(",", "_");
        } catch (Exception ex) {
            return filename;
        }
        try {


            //Rename
            String base = output;
            String fname = output + ".html";
            File root2 = Environment.getExternalStorageDirectory();
            File outFile = new File(root2 + "/Nuntio/", fname);
            int rename = 0;
            // append a counter until the file name is free
            while (outFile.exists()) {
                rename++;
                output = base + "(" + rename + ")";
                fname = output + ".html";
                outFile = new File(root2 + "/Nuntio/", fname);
            }
        } catch (Exception ex) {


        }
        return output;
    }

    private void DownloadAndUpdate(org.jsoup.nodes.Document document) {
        // The "abs:" prefix makes Jsoup resolve each href against the document's base URI, so
        // relative links are logged as full URLs. The links are only logged, and the document is
        // left unchanged.
        org.jsoup.select.Elements links = document.select("a[href]");
        for (org.jsoup.nodes.Element anchor : links) {
            String link = anchor.attr("abs:href");
            Log.i("GetLinks", link);
        }
    }

    /**
     * Opens its own writable database and closes it after one insert into "bookmark". Any
     * exception is logged and dropped, so the caller gets no sign of failure. inserted_at holds
     * the current time in epoch milliseconds.
     */
    private void InsertBookMark(Bookmark book) {
        try {
            SQLiteDatabase sqLiteDatabase = new NewsSqlHelper(context).getWritableDatabase();
            //Make current datetime
            Date now = new Date();
            Timestamp timestamp = new Timestamp(now.getTime());

            String Page_name = book.Page_name;
            String NewsWebName = book.NewsWebName;
            String Page_url = book.Page_url;
            byte[] Logo = null;
            String LogoUrl = book.LogoUrl;
            Bitmap bitmap = book.Logo;

            if (bitmap == null)
                Log.e("StationLogo", "EMPTYYYYYYYYYYYYY");
            else
                Log.e("StationLogo", "NOT EMPTYYYYYYY");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // A null Bitmap makes compress throw; that is caught, Logo stays null, and the row
                // gets a NULL Logo column. Bookmarks built in this class always pass a null
                // bitmap, so they take this path.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Logo = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();

            values.put("Page_name", Page_name);
            values.put("NewsWebName", NewsWebName);
            values.put("Page_url", Page_url);
            values.put("LogoUrl", LogoUrl);
            values.put("inserted_at", timestamp.getTime());

            if (Logo == null) {
                Log.i("LOGO", "LOGO EMPTY");
                values.putNull("Logo");
            } else
                values.put("Logo", Logo);
            // The "description" column is only used by SQLite when the values are empty, and here
            // they always hold at least four columns.
            sqLiteDatabase.insert("bookmark", "description", values);
            sqLiteDatabase.close();

            Log.i("InsertBookMark", "SUCCCESSSSS");
        } catch (Exception ex) {
            Log.i("Exception:InsertData", ex.getMessage());
        }
    }

    /**
     * Works like InsertBookMark but writes to the "saves" table, which has no LogoUrl column. A
     * missing bitmap is swallowed silently, so Logo is stored as NULL.
     */
    private void InsertSavedPage(Saves save) {
        try {
            SQLiteDatabase sqLiteDatabase = new NewsSqlHelper(context).getWritableDatabase();


            //Make current datetime
            Date now = new Date();
            Timestamp timestamp = new Timestamp(now.getTime());

            String Page_name = save.Page_name;
            String Page_url = save.Page_url;
            String NewsWebName = save.NewsWebName;
            byte[] Logo = null;
            Bitmap bitmap = save.Logo;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Logo = baos.toByteArray();
            } catch (Exception ex) {
            }
            ContentValues values = new ContentValues();

            values.put("Page_name", Page_name);
            values.put("NewsWebName", NewsWebName);
            values.put("Page_url", Page_url);
            values.put("inserted_at", timestamp.getTime());


            if (Logo == null)
                values.putNull("Logo");
            else
                values.put("Logo", Logo);
            sqLiteDatabase.insert("saves", "description", values);
            sqLiteDatabase.close();

            Log.i("InsertSavedPage", "SUCCCESSSSS");
        } catch (Exception ex) {
            Log.i("Exception:InsertData", ex.getMessage());
        }
    }

    /**
     * Downloads a page, writes its HTML into the Nuntio folder and records it in "saves", with
     * progress and errors shown as notifications. It does network and file I/O, so it must run off
     * the UI thread; showPopup calls it from a new Thread. Every notification uses id 0, so each
     * one replaces the one before.
     */
    public void SaveWebPage(final String MyUrl, String MyTitle) {
        NotificationManager Notifi_M = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String Title = MyTitle;
        try {
            Notification Notify = new Notification.Builder(this).setContentTitle(MyTitle).setContentText("Downloading").setSmallIcon(android.R.drawable.stat_sys_download).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify);
            org.jsoup.nodes.Document document = Jsoup.connect(MyUrl).get();

            // Renamer runs only after the download succeeds. An error notification raised before
            // this line shows the raw title, and one raised after it shows the cleaned one.
            Title = Renamer(MyTitle);
            String fname = Title + ".html";
            File root = Environment.getExternalStorageDirectory();

            File Files = new File(root + "/Nuntio/");
            // mkdirs creates the Nuntio folder along with any missing parents. It runs before the
            // file is opened, because FileOutputStream will not create directories.
            if (!Files.exists())
                Files.mkdirs();
            File outFile = new File(root + "/Nuntio/", fname);


            //update file content
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android. The
                // try-with-resources closes the stream even if the write fails.
                fos.write(document.outerHtml().getBytes());
            }


            Notification Notify2 = new Notification.Builder(this).setContentTitle(Title).setContentText("Downloaded successfully !").setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify2);
            //Save to database
            Saves saves = new Saves(Title, MyNewsView.name, MyUrl, MyNewsView.LogoUrl, null);
            InsertSavedPage(saves);
        } catch (SocketTimeoutException CONNECTION_FAIL) {
            Notification Notify2 = new Notification.Builder(this).setContentTitle(Title).setContentText("Downloaded error " + CONNECTION_FAIL.getMessage()).setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify2);

        } catch (MalformedURLException NODATA) {
            Notification Notify2 = new Notification.Builder(this).setContentTitle(Title).setContentText("Downloaded error " + NODATA.getMessage()).setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify2);
        } catch (IOException IO_EXCEPTION) {
            Notification Notify2 = new Notification.Builder(this).setContentTitle(Title).setContentText("Downloaded error " + IO_EXCEPTION.getMessage()).setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify2);
        } catch (Exception UnknownError) {
            Notification Notify2 = new Notification.Builder(this).setContentTitle(Title).setContentText("Downloaded error " + UnknownError.getMessage()).setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true).build();
            Notifi_M.notify(0, Notify2);
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        // @TargetApi only silences lint. This runtime check keeps older devices from reaching
        // PrintManager, which exists only from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(context, "Please Upgrate to Android KitKat or newer !", Toast.LENGTH_LONG).show();
        } else {
            PrintManager printManager = (PrintManager) this
                    .getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printAdapter;

            // Create a print job with name and adapter instance
            String jobName = getString(R.string.app_name) + " Document";
            // The WebView makes its own print adapter, so the job prints the page as it is
            // currently rendered. The print job is named after the app followed by " Document".
            printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());

        }

    }

    /**
     * Performs a blocking HTTP GET with Apache HttpClient, using 30-second connect and read
     * timeouts. It returns the response body as a stream, and the caller must read and close it.
     */
    public static InputStream fetch(String urlString, String referer) throws MalformedURLException,
            IOException, SocketTimeoutException {

        HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

        DefaultHttpClient httpClient = new DefaultHttpClient();

        httpClient.setParams(httpParams);

        HttpGet request = new HttpGet(urlString);

        HttpResponse response = httpClient.execute(request);

        return response.getEntity().getContent();
    }

    /**
     * Reads the whole stream into memory, decoding it as UTF-8. The stream is left open for the
     * caller to close.
     */
    private static String convertStreamToString(InputStream is)
            throws IOException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(is, writer, "UTF-8");
        return writer.toString();
    }

    /**
     * Sets inserted_at for the "recent" row with this id to now. It uses the sqLiteDatabase field,
     * which must already be open, and then closes it, so a later call needs a freshly opened
     * database. The id is an int, so the where clause can only contain a number.
     */
    private void UpdateRecentStation(int id) {
        //Make current datetime
        Date now = new Date();
        Timestamp timestamp = new Timestamp(now.getTime());
        ContentValues values = new ContentValues();
        values.put("inserted_at", timestamp.getTime());
        sqLiteDatabase.update("recent", values, "id=" + id, null);
        sqLiteDatabase.close();
        Log.i("Updated", "Station" + id + " updated");
    }

    /**
     * Asks for a bookmark title, pre-filled with the page title, and saves the WebView's current
     * URL under it. The text colour is set explicitly because the EditText is built from the base
     * context.
     */
    private void DialogBoxBookmark() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText edittext = new EditText(getBaseContext());
        alert.setTitle("Add a bookmark Title\n\n");

        edittext.setText(webView.getTitle());
        alert.setView(edittext);
        edittext.setTextColor(getResources().getColor(android.R.color.background_dark));


        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable enteredTitle = edittext.getText();


                final Bookmark book = new Bookmark(webView.getTitle() == null ? MyNewsView.name : webView.getTitle(), MyNewsView.name, webView.getUrl(), MyNewsView.LogoUrl, null);

                // The entered text, trimmed, wins over the title chosen in the line above. A blank
                // or spaces-only entry falls back to the news site name, so the bookmark never
                // gets an empty name.
                book.Page_name = enteredTitle.toString().trim().isEmpty() ? MyNewsView.name : enteredTitle.toString().trim();

                InsertBookMark(book);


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
     * Builds the menu for the overflow button. Each item either acts on the WebView directly or
     * hands off to one of this class's helpers, and every handled item returns true so the menu
     * knows the click was used.
     */
    public void showPopup(View v) {


        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_up_menu, popup.getMenu());

        popup.show();


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.refresh:
                        webView.reload();
                        return true;

                    case R.id.save:
                        // The URL and title are read here on the UI thread, because WebView
                        // methods must be called there. The worker thread only gets these final
                        // copies. An empty or null title falls back to the site name.
                        final String GetUrl = webView.getUrl();
                        final String GetPageName = webView.getTitle() == null || webView.getTitle().isEmpty() ? MyNewsView.name : webView.getTitle();

                        // SaveWebPage performs network I/O, which Android refuses on the main
                        // thread, so it runs on a plain background thread. The toast appears at
                        // once, before the download finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SaveWebPage(GetUrl, GetPageName);
                            }
                        }).start();
                        Toast.makeText(context, "Saving....", Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.bookmark:
                        DialogBoxBookmark();
                        return true;

                    case R.id.print:
                        createWebPrintJob(webView);
                        return true;

                    case R.id.tts:
                        TTS(webView.getUrl());
                        return true;
                    case R.id.auto_scroll:
                        // Reuses the scroll button's click listener, so the menu and the button
                        // toggle auto-scroll in exactly the same way.
                        scroll.performClick();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called by MyWebChromeClient on each load progress update; the bar's maximum was set to 100
     * in onCreate.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows load progress by filling the progress bar and fading out the waiting logo as the page
     * loads.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", "" + newProgress);
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
            float Divider = 100;
            // The logo's opacity falls as loading advances: 40% progress gives 0.6, and at 100 the
            // logo is fully transparent and the progress bar is hidden.
            float AlphaValue = 1 - (newProgress / Divider);
            Log.i("alphaValue", "" + AlphaValue);
            logo_waiter.setAlpha(AlphaValue);

            if (newProgress == 100) {

                progress.setVisibility(View.INVISIBLE);

            } else {
                progress.setVisibility(View.VISIBLE);
            }
        }

    }


}
