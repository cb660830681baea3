/*
 * Displays one news site in a WebView, with a toolbar for back, home, auto-scroll and a popup menu
 * of page actions. onCreate reads a parcelled News record and a logo URL from the launching
 * intent. It records the visit in a local SQLite "recent" table, wires the buttons, applies the
 * saved settings, and then loads the site. Auto-scroll runs on a Timer whose ticks move to the UI
 * thread and animate scrollY, and it stops at the page end, on each new page and on pause. The
 * popup actions save the page as an HTML file under /Nuntio/, print it, read part of its text
 * aloud, or store a bookmark row.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Nearly all state lives in fields filled in by onCreate. The views and webView must be assigned
 * before any listener, scroll helper or lifecycle callback uses them.
 */
public class NewsViewer extends AppCompatActivity {
    // declare class variables
    News MyNewsView;
    /**
     * Set once in onCreate: the mobile URL unless it is the text "null" or empty, otherwise the
     * normal URL.
     */
    String HomePageUrl;
    WebView webView;
    ProgressBar progress;
    TextToSpeech textToSpeech;
    ImageView home, back, scrollup, scrolldown, scroll, logo_waiter, speed;
    NewsSqlHelper newsSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    Context context;
    AdsHelper adsHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    PopupMenu popupMenu;
    TextView webnews_name;
    /**
     * Timer behind auto-scroll. AutoScrollOn creates a new one each time and AutoScrollOff cancels
     * it.
     */
    Timer repeatTask;
    /**
     * True only between AutoScrollOn and AutoScrollOff. The speed buttons do nothing while it is
     * false.
     */
    private boolean IsAutoScrollOn = false;
    /**
     * CurrentY is the scroll position the next tick animates from. inc is the number of pixels
     * added per tick; the speed buttons keep it at 50, 100, 200 or 400, and it is shown as inc/50,
     * from 1X to 8X.
     */
    int CurrentY, inc = 50;

    /**
     * Keys in the private "Setting" preferences file, where 1 means on. Because every default is
     * 1, each option is on until the user stores another value.
     */
    static final String KEYLOADIMAGE ="Setting_LoadImage";
    static final String KEYSTAYAWAKE ="Setting_StayAwake";
    static final String KEYREMOVECACHE ="Setting_removeCache";
    static final int DEFAULT_LOADIMAGE = 1;
    static final int DEFAULT_STAYAWAKE = 1;
    static final int DEFAULT_CACHE = 1;

    ImageView popup_menu;
    //google services:
    private AdView mAdView;
    String googleTtsPackage = "com.google.android.tts";

    /**
     * Returns the stored int, or defaultValue when the key has never been written. The value is
     * logged with the key as the tag.
     */
    private int GetSavedData(String key, int defaultValue)
    {
        SharedPreferences pref = getSharedPreferences("Setting",MODE_PRIVATE);
        int i = pref.getInt(key, defaultValue);
        Log.i(key, ""+i);
        return i;
    }
    /**
     * Must run after webView is assigned, because it changes that view's settings. Image loading
     * is turned both on and off here, but the keep-screen-on flag is only ever added, so a stored
     * 0 leaves the window flag unchanged.
     */
    private void LoadSetting()
    {
        // CHECK IF THE SETTING IS ON OR OFF:
        if(GetSavedData(KEYLOADIMAGE, DEFAULT_LOADIMAGE)==1)
            { webView.getSettings().setLoadsImagesAutomatically(true); }
        else
            {webView.getSettings().setLoadsImagesAutomatically(false);}
        // STAY AWAKE:
        if(GetSavedData(KEYSTAYAWAKE, DEFAULT_STAYAWAKE)==1)
            { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
    }
    /**
     * QUEUE_FLUSH drops any speech still queued, so new text replaces it. textToSpeech must
     * already exist; the TTS init callback creates the engine and only then calls this.
     */
    void Speak(String text)
    {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null,null);
    }
    void Search(String text)
    {
        // The WebView searches and highlights matches on its own schedule, without blocking this
        // call.
        webView.findAllAsync(text);
    }
    @Override
    protected void onPause() {
        // adsHelper is only created for non-premium users, so it is null-checked here and in the
        // other lifecycle methods.
        if(adsHelper!=null){adsHelper.AdsPause();}
        // Stops the Timer so it does not keep posting scroll animations while the activity is
        // paused.
        AutoScrollOff();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if(adsHelper!=null){adsHelper.AdsDestory();}
        // Clears the WebView cache, including disk files, when the removeCache setting is 1 (the
        // default). The TTS engine and the helper's database are then released.
        if(GetSavedData(KEYREMOVECACHE, DEFAULT_CACHE)==1) {webView.clearCache(true);}
        if(textToSpeech!=null){textToSpeech.shutdown();}
        newsSqlHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if(adsHelper!=null){adsHelper.AdsResume();}
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward history in the bundle so a recreated activity can
        // rebuild it.
        webView.saveState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored history replaces the home-page load that onCreate
        // started.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_viewer);
        // retrive object from previous activity:
        Bundle extras = getIntent().getExtras();
        Log.i("NewsViewer", "NewsViewer(ex):" + extras.getString("taswira"));
        MyNewsView = extras.getParcelable("NewsInfo");
        // The logo URL from the intent overwrites the one in the parcel. Bookmarks and saved pages
        // later store this value.
        MyNewsView.LogoUrl=extras.getString("taswira");
        Log.i("NewsViewer", "NewsViewer:" + MyNewsView.name);
        Log.i("MyNewsView", "MyNewsView(logo):" + MyNewsView.LogoUrl);
        //------------------------------------
        context = this;
        //---Ads---
        mAdView = (AdView) findViewById(R.id.adView);
        //load ads:
        Log.i("PURCHASED", "FROM MAIN : " + Splash.mIsPremium);
        // Ads load only for non-premium users; otherwise adsHelper stays null.
        if (Splash.mIsPremium==false) {
            Log.i("PURCHASED LOAD ADS",""+ Splash.mIsPremium);
            adsHelper = new AdsHelper(context);
            adsHelper.LoadADS(context, mAdView);
            adsHelper.InterStitialAds(context, AdsHelper.GetAdsValue(context) + 1);
        }
        //---REFRESH PAGE---
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is hidden right away; the progress bar driven by
                        // MyWebChromeClient shows the real loading state.
                        webView.reload();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        //---SAVE RECENT INTO LOCAL DATA BASE---
        //initialize class and database:
        newsSqlHelper = new NewsSqlHelper(context);
        // The connection is kept in a field. UpdateRecentStation closes it after its update, so
        // nothing should use it after that call.
        sqLiteDatabase = newsSqlHelper.getWritableDatabase();

        //save news
        if (InsertDataIntoLocalDataBase_recent(sqLiteDatabase, MyNewsView) == false) {
            UpdateRecentStation(MyNewsView.id);
        }
        //---more option---
        popup_menu = (ImageView) findViewById(R.id.popup_menu);
        popup_menu.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("popup_menu","clicked");
                                showPopup(v);
                            }
                        }
                );
        progress = (ProgressBar) findViewById(R.id.progressBar);
        webnews_name = (TextView) findViewById(R.id.webnews_name);
        logo_waiter = (ImageView) findViewById(R.id.logo_waiter);
        home = (ImageView) findViewById(R.id.home);
        back = (ImageView) findViewById(R.id.back);
        // scroll
        scrollup = (ImageView) findViewById(R.id.scrollup);
        scrolldown = (ImageView) findViewById(R.id.scrolldown);
        // Speeds up. Example: inc goes 50 to 100 (2X), then 200 (4X), then 400 (8X); the next
        // doubling gives 800, which hits the cap test and wraps back to 50 (1X).
        scrollup.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (IsAutoScrollOn) {
                                    inc = inc * 2;
                                    inc = inc >= 50 * 16 ? 50 : inc;
                                    Toast toast = Toast.makeText(context, getString(R.string.speed_message) + (inc / 50) + "X", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                );
        // Slows down. Example: 400 to 200 to 100 to 50; halving 50 gives 25, which is raised back
        // to 50, so 1X is the floor.
        scrolldown.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (IsAutoScrollOn) {
                                    inc = inc / 2;
                                    inc = inc <= 50 ? 50 : inc;
                                    Toast toast = Toast.makeText(context, getString(R.string.speed_message) + (inc / 50) + "X", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                );
        scroll = (ImageView) findViewById(R.id.scroll);
        // Toggles auto-scroll. The popup's auto_scroll item reuses this listener through
        // performClick.
        scroll.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!IsAutoScrollOn) {
                                    AutoScrollOn();
                                } else {
                                    AutoScrollOff();
                                }
                            }
                        }
                );
        home.setAlpha(0.4f);
        back.setAlpha(0.4f);
        home.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finishes this viewer before starting a new MainActivity, so the
                                // viewer is not left in the back stack.
                                finish();
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                );
        back.setOnClickListener
                (
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Steps back through WebView history first and leaves the activity
                                // only when there is none; onKeyDown does the same for the
                                // hardware back key.
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    finish();
                                }
                            }
                        }
                );
        webnews_name.setText(MyNewsView.name);
        webnews_name.setTypeface(Database.GetFont(this));
        progress.setMax(100);
        // webView is assigned only here. The listeners above that use it run later, on user
        // events, so they see this value.
        webView = (WebView) findViewById(R.id.webView);
        // MyWebChromeClient drives the progress bar and the logo fade.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        progress.setProgress(0);
        Log.i("mobileUrl=", MyNewsView.mobileUrl);
        // Example: a mobileUrl of "null" or "" selects normalUrl; any other mobileUrl is used as
        // is.
        HomePageUrl = !MyNewsView.mobileUrl.equals("null") && !MyNewsView.mobileUrl.equals("") ? MyNewsView.mobileUrl : MyNewsView.normalUrl;
        // load setting:
        LoadSetting();

        webView.loadUrl(HomePageUrl);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        /*----catch link on the page*/
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         // Each navigation stops auto-scroll, because CurrentY
                                         // refers to the old page's position.
                                         AutoScrollOff();
                                     }
                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // Shows the auto-scroll toggle once a page has finished
                                         // loading.
                                         scroll.setVisibility(View.VISIBLE);
                                     }
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Loading every link in this same WebView and returning
                                         // true keeps navigation inside the app instead of handing
                                         // the URL to another app.
                                         view.loadUrl(url);
                                         return true;
                                     }
                                 }
        );



    }


    private void AutoScrollOff() {
        // Acts only after a Timer has been created. It hides the speed buttons, resets the icon
        // and clears the flag; cancelling an already cancelled Timer again has no effect.
        if (repeatTask != null) {
            repeatTask.cancel();
            scrolldown.setVisibility(View.GONE);
            scrollup.setVisibility(View.GONE);
            scroll.setImageResource(R.drawable.scroll_off);
            IsAutoScrollOn=false;
        }
    }

    private void AutoScrollOn() {
        // Shows the speed controls, then schedules ticks that start at once and repeat every 2000
        // ms.
        scroll.setImageResource(R.drawable.scroll);
        scrolldown.setVisibility(View.VISIBLE);
        scrollup.setVisibility(View.VISIBLE);
        IsAutoScrollOn=true;
        float webViewHeight = webView.getContentHeight();
        float WebViewScrollY = webView.getScrollY();
        // offset times content height gives back scrollY. For example, 300 / 2000 = 0.15, and 0.15
        // * 2000 = 300. With a content height of 0 the result is NaN, and the int cast turns it
        // into 0.
        float offset = WebViewScrollY / webViewHeight;
        scroll.setVisibility(View.VISIBLE);
        CurrentY = (int) (webViewHeight * offset);
        repeatTask = new Timer();
        repeatTask.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on a background thread, which must not touch views, so each
                // tick posts its work to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getContentHeight is in CSS pixels; multiplying by getScale converts it
                        // to screen pixels so it can be compared with the view height and scroll
                        // offset.
                        int webViewContentHeight = (int) Math.floor(webView.getContentHeight() * webView.getScale());
                        int webViewHeight = webView.getMeasuredHeight();
                        int webViewScrollY = webView.getScrollY();
                        // The bottom is reached when the visible height plus scrollY covers the
                        // content. Example: a height of 1000, scrollY of 4000 and content of 5000
                        // stops the scroll.
                        if ((webViewHeight + webViewScrollY) >= webViewContentHeight) {
                            AutoScrollOff();

                        } else {
                            // Animates from CurrentY rather than the live scrollY, so a manual
                            // scroll is undone on the next tick. The 500 ms animation in a 2000 ms
                            // period leaves the page still for 1.5 s.
                            ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollY", CurrentY, CurrentY + inc);
                            animation.setDuration(500);
                            animation.start();
                            CurrentY = CurrentY + inc;
                        }
                    }
                });
            }
        }, 0, 2000);
    }

    private void DialogBoxBookmark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Pre-filled with the page title so the user can accept it or edit it.
        final EditText edittext = new EditText(getBaseContext());
        builder.setTitle("Add a bookmark Title\n\n");
        edittext.setText(webView.getTitle());
        builder.setView(edittext);
        edittext.setTextColor(getResources().getColor(android.R.color.background_dark));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable ed = edittext.getText();
                // A blank or whitespace-only entry becomes null, and the site name is used
                // instead.
                String Page_name = ed.toString().trim().isEmpty() ? null : ed.toString().trim();
                String NewsWebName = MyNewsView.name;
                String Page_url = webView.getUrl();
                String Logo_url = MyNewsView.LogoUrl;
                // Falls back to the site name when the WebView has no title yet.
                String title = webView.getTitle() == null ? MyNewsView.name : webView.getTitle();
                //save into book mark:
                Bookmark bookmark = new Bookmark(title, NewsWebName, Page_url, Logo_url, null);
                // Overwrites Page_name after construction with the typed name, or with the site
                // name when nothing was typed.
                bookmark.Page_name = Page_name == null ? MyNewsView.name : Page_name;
                InsertBookMark(bookmark);
            }
        });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    private void TTS(String UrlPage) {

        // Jsoup fetches the page again over the network, so this runs on its own thread; the text
        // comes from that fetch, not from the WebView's content.
        new Thread(new Runnable() {
            public void run() {

                try {
                    Document doc = Jsoup.connect(UrlPage).get();
                    // Characters from index 1 up to, but not including, 500 of the body text are
                    // spoken, the span clamped to the text's length.
                    String text = doc.body().text();
                    final String title = text.substring(Math.min(1, text.length()), Math.min(500, text.length()));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), "The page title:" + title, Toast.LENGTH_SHORT).show();
                            // Each call builds a new engine, so the previous one is released
                            // before the field is replaced. Speech starts only in onInit, after
                            // the engine reports SUCCESS, and uses US English.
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
                    // Fetch failures are only printed, so the user sees no message.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // replaces characters not allowed in file names and picks a name not yet used under /Nuntio/
    private String Renamer(String title){
        String title2 = title, title3 = title, title4 = title, title5 = title, title6 = title, title7 = title, title1 = title, t;
        String pattern = ":";
        String replacement = "_";
        String pattern0 = "/";
        String replacement0 = "_";
        String pattern1 = "\\";
        String replacement1 = "_";
        String pattern2 = "<";
        String replacement2 = "_";
        String pattern3 = ">";
        String replacement3 = "_";
        String pattern4 = "|";
        String replacement4 = "_";
        String pattern5 = "?";
        String replacement5 = "_";
        String pattern6 = "*";
        String replacement6 = "_";
        String pattern7 = "\"";
        String replacement7 = "_";
        String pattern8 = "'";
        String replacement8 = "_";
        String pattern9 = ",";
        String replacement9 = "_";
        //---
        try {title1 = title.replace(pattern, replacement);} catch (Exception e) {return title;}
        try {title2 = title1.replace(pattern0, replacement0);} catch (Exception e) {return title1;}
        try {title3 = title2.replace(pattern1, replacement1);} catch (Exception e) {return title2;}
        try {title4 = title3.replace(pattern2, replacement2);} catch (Exception e) {return title3;}
        try {title5 = title4.replace(pattern3, replacement3);} catch (Exception e) {return title4;}
        try {title6 = title5.replace(pattern4, replacement4);} catch (Exception e) {return title5;}
        try {title7 = title6.replace(pattern5, replacement5);} catch (Exception e) {return title6;}
        try {title1 = title7.replace(pattern6, replacement6);} catch (Exception e) {return title7;}
        try {title2 = title1.replace(pattern7, replacement7);} catch (Exception e) {return title1;}
        try {title3 = title2.replace(pattern8, replacement8);} catch (Exception e) {return title2;}
        try {title4 = title3.replace(pattern9, replacement9);} catch (Exception e) {return title3;}
        t = title4;
        // Finds an unused name. Example: if "News.html" already exists it tries "News(1).html",
        // then "News(2).html", and so on, and returns the name without ".html". On any exception
        // it returns the last name built.
        try {
            String FILENAME = title4;
            String EXTENSION = ".html";
            FILENAME = FILENAME + EXTENSION;
            File root = Environment.getExternalStorageDirectory();
            File htmlFile = new File(root + "/Nuntio/", FILENAME);
            int i = 0;
            while (htmlFile.exists()) {
                i = i + 1;
                t = title4 + "(" + i + ")";
                FILENAME = t + EXTENSION;
                htmlFile = new File(root + "/Nuntio/", FILENAME);
            }
            return t;
        } catch (Exception e) {
            return t;
        }
    }
    private void DownloadAndUpdate(Document doc) {
        // abs:href resolves relative links against the document's base URI, so each logged value
        // is an absolute URL.
        Elements links = doc.select("a[href]");
        for (Element link : links) {
            Log.i("GetLinks", link.attr("abs:href"));
        }


    }
    /**
     * Opens its own writable connection, separate from the field, and closes it after the insert.
     * A null Logo bitmap makes compress throw; the inner catch absorbs that, byteArray stays null
     * and the Logo column is stored as NULL. inserted_at is stored in milliseconds since the
     * epoch.
     */
    private void InsertBookMark(Bookmark bookmark) {
        try {
            Log.i("MyNewsView.LogoUrl", "LogoUrl:" + bookmark.LogoUrl);
            SQLiteDatabase database = new NewsSqlHelper(context).getWritableDatabase();
            Date today = new Date();
            Timestamp this_time = new Timestamp(today.getTime());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            String Page_name = bookmark.Page_name;
            String NewsWebName = bookmark.NewsWebName;
            String Page_url = bookmark.Page_url;
            String LogoUrl = bookmark.LogoUrl;
            Bitmap StationLogo = bookmark.Logo;
            if (StationLogo == null) {
                Log.e("StationLogo", "EMPTYYYYYYYYYYYYY");
            } else {
                Log.e("StationLogo", "NOT EMPTYYYYYYY");
            }
            byte[] byteArray = null;
            try {
                StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ContentValues values = new ContentValues();
            values.put("Page_name", Page_name);
            values.put("NewsWebName", NewsWebName);
            values.put("Page_url", Page_url);
            values.put("LogoUrl", LogoUrl);
            values.put("inserted_at", this_time.getTime());
            if (byteArray == null) {
                Log.i("LOGO", "LOGO EMPTY");
                values.putNull("Logo");
            } else {
                values.put("Logo", byteArray);
            }
            // The nullColumnHack only matters for empty values, and these values are never empty.
            database.insert("bookmark", "description", values);
            database.close();
            Log.i("InsertBookMark", "SUCCCESSSSS");
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());

        }
    }
    /**
     * Writes a row to "saves" with the page name, URL, site name, logo URL and a millisecond
     * timestamp, using its own connection. Failures are logged and not reported to the caller.
     */
    private void InsertSavedPage(Saves saves) {
        try {
            SQLiteDatabase database = new NewsSqlHelper(context).getWritableDatabase();
            Date today = new Date();
            Timestamp this_time = new Timestamp(today.getTime());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            String Page_name = saves.Page_name;
            String Page_url = saves.Page_url;
            String NewsWebName = saves.NewsWebName;
            String LogoUrl = saves.LogoUrl;

            Bitmap StationLogo = null;
            byte[] byteArray = null;
            try {
                StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            } catch (Exception e) {
            }
            ContentValues values = new ContentValues();
            values.put("Page_name", Page_name);
            values.put("Page_url", Page_url);
            values.put("NewsWebName", NewsWebName);
            values.put("LogoUrl", LogoUrl);
            values.put("inserted_at", this_time.getTime());

            database.insert("saves", "description", values);
            database.close();
            Log.i("InsertSavedPage", "SUCCCESSSSS");
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());

        }
    }
    /**
     * Called from a background thread because Jsoup does network I/O. Every notification uses id
     * 0, so each new one replaces the last: first "Downloading", then success or a warning with
     * the exception message. title_new stays the raw title if the failure happens before Renamer
     * runs.
     */
    public void SaveWebPage(final String linkURL, final String title, final String Page_url) {
        NotificationManager mNotifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String title_new = title;
        try {
            //---Notificcation
            Notification.Builder noti = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title)
                    .setContentText("Downloading")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setAutoCancel(true);
            int notification_id = 0;

            mNotifyManager.notify(notification_id, noti.build());
            //---
            Document doc = null;
            doc = Jsoup.connect(linkURL).get();
            // The collision check in Renamer runs before the directory is created, which only
            // matters when /Nuntio/ does not exist yet.
            title_new = Renamer(title);
            String FILENAME = title_new;
            String EXTENSION = ".html";
            FILENAME = FILENAME + EXTENSION;
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root + "/Nuntio/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(root + "/Nuntio/", FILENAME);
            // try-with-resources closes the stream even when the write fails. getBytes uses the
            // platform default charset, which is UTF-8 on Android.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(doc.outerHtml().getBytes());
            }
            //---Notificcation
            Notification.Builder noti1 = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title_new)
                    .setContentText("Downloaded successfully !")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setAutoCancel(true);

            mNotifyManager.notify(notification_id, noti1.build());
            //---
            //Insert data to saved
            InsertSavedPage(new Saves(title_new, MyNewsView.name, Page_url, MyNewsView.LogoUrl, null));
        } catch (SocketTimeoutException e) {
            Notification.Builder noti4 = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title_new)
                    .setContentText("Downloaded error " + e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true);
            int notification_id = 0;
            mNotifyManager.notify(notification_id, noti4.build());
        } catch (MalformedURLException e) {
            Notification.Builder noti5 = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title_new)
                    .setContentText("Downloaded error " + e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true);
            int notification_id = 0;
            mNotifyManager.notify(notification_id, noti5.build());
        } catch (IOException e) {
            Notification.Builder noti6 = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title_new)
                    .setContentText("Downloaded error " + e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true);
            int notification_id = 0;
            mNotifyManager.notify(notification_id, noti6.build());
        } catch (Exception e) {
            Notification.Builder noti7 = new Notification.Builder(NewsViewer.this)
                    .setContentTitle(title_new)
                    .setContentText("Downloaded error " + e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setAutoCancel(true);
            int notification_id = 0;
            mNotifyManager.notify(notification_id, noti7.build());
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
        // Printing needs API 19 (KitKat); older devices get a toast instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(context, "Please Upgrate to Android KitKat or newer !", Toast.LENGTH_LONG).show();
        } else {
            PrintManager printManager = (PrintManager) this
                    .getSystemService(Context.PRINT_SERVICE);
            // The adapter renders the WebView's current page. The job name is the app name
            // followed by " Document".
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            String jobName = getString(R.string.app_name) + " Document";
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }

    /**
     * Sends a plain GET with a 30 s connect timeout and a 30 s read timeout. The body stream is
     * returned whatever the status code, and the caller must close it.
     */
    public static InputStream fetch(String urlString, String refUrl) throws MalformedURLException, IOException, SocketTimeoutException {
        HttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setParams(httpParameters);
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity().getContent();
    }

    /**
     * Reads the whole stream as UTF-8 into a String. The stream is not closed here.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(is, writer, "UTF-8");
        return writer.toString();
    }

    /**
     * Maps load progress to the progress bar and to the waiting logo's alpha, 1 - p/100. For
     * example, a progress of 30 gives alpha 0.7, and 100 gives 0, which fully hides the logo and
     * the bar.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", newProgress + "");
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
            float alphaValue = 1 - newProgress / 100f;
            Log.i("alphaValue", "" + alphaValue);
            logo_waiter.setAlpha(alphaValue);
            if (newProgress == 100) {
                progress.setVisibility(View.INVISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets inserted_at to now for the recent row with this id. The id is an int, so the
     * concatenated where clause can hold only digits. It closes the shared field connection, so it
     * must be the last use of sqLiteDatabase.
     */
    private void UpdateRecentStation(int station_id) {

        Date today = new Date();
        Timestamp this_time = new Timestamp(today.getTime());
        ContentValues values = new ContentValues();
        values.put("inserted_at", this_time.getTime());
        sqLiteDatabase.update("recent", values, "id=" + station_id, null);
        sqLiteDatabase.close();
        Log.i("Updated", "Station" + station_id + " updated");
    }

    /**
     * Copies every News field, including id, into a new "recent" row. The logo bitmap is stored as
     * PNG bytes when present; PNG is lossless, so the quality of 100 has no effect. A null bitmap
     * throws inside the inner try and leaves Logo NULL. Returns true only for a positive row id;
     * insert returns -1 on failure, and exceptions also yield false.
     */
    private boolean InsertDataIntoLocalDataBase_recent(SQLiteDatabase database, News news) {
        try {
            Log.i("InsertDataIntoLocalDataBase", news.id + "");
            Date date = new Date();
            Timestamp this_time = new Timestamp(date.getTime());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int id = news.id;
            String code = news.code;
            String city = news.city;
            String city_code = news.city_code;
            String countryCode = news.countryCode;
            String mobileUrl = news.mobileUrl;
            String name = news.name;
            String description = news.description;
            String normalUrl = news.normalUrl;
            String type = news.type;
            String category = news.category;
            String state = news.state;
            String twitterUrl = news.twitterUrl;
            String LogoUrl = news.LogoUrl;
            Bitmap StationLogo = news.Logo;
            byte[] byteArray = null;
            try {
                StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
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
            values.put("inserted_at", this_time.getTime());
            if (byteArray == null) {
                values.putNull("Logo");
            } else {
                values.put("Logo", byteArray);
            }
            long rowInserted = database.insert("recent", "description", values);
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS " + rowInserted);
            return rowInserted > 0;
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());

        }
        return false;
    }

    public void showPopup(View v) {
        // Setting the click listener after show() still works, because item clicks only arrive
        // later.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
               @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.save:
                        // WebView methods must be called on the UI thread, so the URL and title
                        // are read here and passed to the background thread. GetUrl and Page_url1
                        // hold the same value.
                        final String GetUrl = webView.getUrl();
                        // A null or empty page title falls back to the site name for the file and
                        // row name.
                        final String GetPageName = webView.getTitle() == null || webView.getTitle().isEmpty() ? MyNewsView.name : webView.getTitle();
                        final String Page_url1 = webView.getUrl();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SaveWebPage(GetUrl, GetPageName, Page_url1);
                            }
                        });
                        thread.start();
                        Toast.makeText(context, "Saving....", Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.print:
                        createWebPrintJob(webView);
                        return true;
                    case R.id.refresh:
                        webView.reload();
                        return true;
                    case R.id.tts:
                        // TTS fetches the current URL again rather than reading the text shown in
                        // the WebView.
                        TTS(webView.getUrl());
                        return true;
                    case R.id.bookmark:
                        DialogBoxBookmark();
                        return true;
                    case R.id.auto_scroll:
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
        // Handles only the press (ACTION_DOWN) of the back key. Returning true consumes it, so the
        // system does not also close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();

            } else {
                finish();
            }
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble
        // up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    public void setValue(int progress) {
        // The bar's max was set to 100 in onCreate, so the WebView's 0 to 100 progress maps onto
        // it directly.
        this.progress.setProgress(progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_viewer, menu);
        // Returning true makes the inflated menu_news_viewer items show.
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
            // action_settings is consumed without doing anything; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
