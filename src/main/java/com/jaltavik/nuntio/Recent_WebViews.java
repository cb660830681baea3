/*
 * Shows the rows of the recent table as a list, newest first, with multi-select delete, a
 * confirmed delete-all and tap-to-open. Every refresh goes through Loader, which reads the
 * database and then posts a message to handler. The handler then refills the shared FavNews list,
 * rebuilds the adapter and switches between the list, the empty view and the progress bar. Loader
 * is triggered by a background thread started in onCreateView, by onResume, when the menu becomes
 * visible, by either swipe gesture and after deletions. onCreateView must run first, because it
 * creates FavNews, sets the static context and finds every view the handler touches.
 */
package com.jaltavik.nuntio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Recent_WebViews extends Fragment {
    ListView listview_station;
    /**
     * Backing list for both the adapter and item clicks; GetDataStations clears and refills it in
     * place, so position n in the view maps to FavNews.get(n).
     */
    List<News> FavNews;
    ProgressBar progressBar_loader;
    SingleListViewNews2 singleListViewnews;
    ProgressDialog dialog = null;

    JSONObject jObj = null;
    boolean GridChecked = false;
    int CurrentPlayingPosition = -1;
    LinearLayout favourites_layout;
    RelativeLayout no_favourites;
    NewsSqlHelper newsSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    private SwipeRefreshLayout swipeRefreshLayout;//refresh if there are at least one item
    private SwipeRefreshLayout swipe_refresh_layout_no_fav;//refresh if there are no items
static int user_id;
    Intent intent;
    /**
     * Static, so it holds the activity of the most recently created view for every instance; it is
     * used for the database helper, the adapter, the dialog and the intents.
     */
    static Context context;
    Thread LoaderThread;




    public Recent_WebViews() {
        // Required empty public constructor
    }


    /** Rows read by the latest GetDataStations; the handler puts them in FavNews on the UI thread. */
    List<News> LoadedNews = new ArrayList<News>();

    /**
     * Reads every row of recent into LoadedNews, ordered by inserted_at descending, so the newest
     * entry comes first. Any exception, including a missing table, is caught here and ends the
     * read with the rows added so far, so Loader still reports success.
     */
    public void GetDataStations() {
        List<News> rows = new ArrayList<News>();

        try { Log.i("GetDataStations","CALLED");

            newsSqlHelper = new NewsSqlHelper(context);
            sqLiteDatabase = newsSqlHelper.getWritableDatabase();
            // Opening the writable database creates the tables through NewsSqlHelper.onCreate if
            // the file does not exist yet.
            Cursor cr = sqLiteDatabase.query("recent", null, null, null, null, null, "inserted_at" + " DESC");

            while (cr.moveToNext()) {


                // Indexes follow the column order of the recent table, from 0 for id to 13 for
                // LogoUrl and 14 for inserted_at; the logo blob at 15 is not read, and News gets
                // null in its place.
                int id = cr.getInt(0);
                String code = cr.getString(1);
                String city = cr.getString(2);
                String city_code = cr.getString(3);
                String countryCode = cr.getString(4);
                String mobileUrl = cr.getString(5);
                String name = cr.getString(6);
                String description = cr.getString(7);
                String normalUrl = cr.getString(8);
                String type = cr.getString(9);
                String category = cr.getString(10);
                String state = cr.getString(11);
                String twitterUrl = cr.getString(12);
                String LogoUrl = cr.getString(13);
                long Date = cr.getLong(14);

                News station = new News(id, code, city, city_code, countryCode, mobileUrl, name, description,
                        normalUrl, type, category, state, twitterUrl,
                        LogoUrl, null);
                rows.add(station);
            }
            cr.close();
            newsSqlHelper.close();

        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception e) {

        } finally {
            LoadedNews = rows;
        }
    }








    @Override
    public void onResume() {
        // Reloads on every resume, synchronously on the main thread, so rows added or removed
        // elsewhere appear.
        Loader();
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // Becoming visible also triggers a reload, so returning to this page refreshes it even
        // without a resume.
        if (visible) {
            Loader();
            Log.i("Step1","VISBLE");
        } else {
            Log.i("Step1","NOOOOOOOOT VISBLE");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent__web_views, container, false);

        FavNews = new ArrayList<News>();
        context = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout_no_fav = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_no_fav);

        // Two refresh layouts exist because only one is shown at a time. Loader runs synchronously
        // here, so the spinner stops only after the read has finished and the message has been
        // posted.
        swipe_refresh_layout_no_fav.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Loader();
                swipe_refresh_layout_no_fav.setRefreshing(false);


            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Loader();
                swipeRefreshLayout.setRefreshing(false);


            }
        });






        favourites_layout = (LinearLayout) view.findViewById(R.id.no_favourite_layout);
        listview_station = (ListView) view.findViewById(R.id.listView_favourite_station);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);
        progressBar_loader = (ProgressBar) view.findViewById(R.id.progressBar_loader);
        // Modal multiple choice starts a contextual action bar on long press; the adapter keeps
        // its own selection, toggled in step with the list's checked state.
        listview_station.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listview_station.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = listview_station.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(checkedCount + " Selected");
                // Calls toggleSelection method from ListViewAdapter Class
                singleListViewnews.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.activity_main, menu);
                return true;
            }

            //use this to perform action like delete
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.delete:
                        // Get the list of selected items from the adapter
                        SparseBooleanArray selecteds = singleListViewnews
                                .getSelectedIds();


                        // Loop all selected items
                        for (int i = (selecteds.size() - 1); i >= 0; i--) {
                            // If the current item is selected
                            if (selecteds.valueAt(i)) {
                                // Walking the selection from its last entry to its first removes
                                // higher positions before lower ones, so each remaining key still
                                // points at the same adapter item; the row is deleted from recent
                                // by id, then dropped from the adapter.
                                News selectedItem = (News) singleListViewnews.getItem(selecteds.keyAt(i));
                                Database.RemoveFromRecent(context, selectedItem.id);
                                singleListViewnews.remove(selectedItem);

                            }


                        }

                        // Reloading from the database makes FavNews and a fresh adapter match what
                        // was actually deleted.
                        Loader();
                        mode.finish(); // Action picked, so close the CAB
                        return true;


                    case R.id.deleteAll:
                        Log.i("deleteAll", "deleteAll");
                        // The dialog returns at once; the table is cleared only if the positive
                        // button is tapped, and the action mode is finished before that choice is
                        // made.
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.Fragment_delete_recent))
                                .setMessage(getResources().getString(R.string.Fragment_are_sure_recent))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Database.ClearDatabaseTable_recent(context);
                                        Loader();
                                    }
                                })


                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();


                        mode.finish();
                        return true;


                    default:


                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                singleListViewnews.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }
        });
        listview_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


              // Position indexes FavNews directly, which holds because the adapter was built over
              // that same list.
              News     news = FavNews.get(position);
                String url=news.LogoUrl;
                intent = new Intent(context, NewsViewer.class);
                // NEW_TASK allows starting from this stored context, and CLEAR_TOP closes any
                // activities above an existing NewsViewer in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // The whole News object is passed under NewsInfo, so it must be Serializable or
                // Parcelable; its LogoUrl travels separately under taswira.
                intent.putExtra("NewsInfo",

                        news);
                intent.putExtra("taswira",  url);
                startActivity(intent);



            }
        });


        // The first load runs off the main thread; the view is returned before it finishes, and
        // handler fills the list afterwards.
        LoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
               Loader();
            }
        });




        LoaderThread.start();


        return view;

    }






    /**
     * Synchronized on the fragment, so the startup thread and the resume, visibility and swipe
     * calls never read the table at the same time. Done 1 means the read finished and asks handler
     * to redraw; Done 0 follows only an exception outside GetDataStations, and handler ignores it.
     */
    private synchronized void Loader() {
        try {


               Refresher();
                Bundle data = new Bundle();
                Message message = handler.obtainMessage();
                data.putInt("Done", 1);
                message.setData(data);
                handler.sendMessage(message);


        } catch (Exception e) {
            Bundle data = new Bundle();
            Message message = handler.obtainMessage();
            data.putInt("Done", 0);
            message.setData(data);
            handler.sendMessage(message);
        }
    }


    /**
     * Built without a Looper argument, so it binds to the thread that constructs the fragment and
     * handles messages there, which lets the background load change views through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            int done = msg.getData().getInt("Done");

            if (done == 1) {
                try {
                    Log.e("handleMessage", "Got the message:" + done);
                    // Clearing the adapter and showing the progress bar first hides the old list
                    // during the rebuild. For example, with 0 rows only no_favourites ends up
                    // visible; with 3 rows the swipe layout and list are visible and no_favourites
                    // stays hidden.
                    listview_station.setAdapter(null);
                    FavNews.clear();
                    FavNews.addAll(LoadedNews);
                    progressBar_loader.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    listview_station.setVisibility(View.GONE);
                    no_favourites.setVisibility(View.GONE);
                    if (FavNews.size() == 0) {
                        no_favourites.setVisibility(View.VISIBLE);
                    }


                    if (FavNews.size() > 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        listview_station.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        listview_station.setVisibility(View.GONE);
                    }

                    // A new adapter each time, built over the same FavNews list that item clicks
                    // read from.
                    singleListViewnews = new SingleListViewNews2(context, FavNews);

                    listview_station.setAdapter(singleListViewnews);

                    progressBar_loader.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }


        }

    };




    private void Refresher() {
        GetDataStations();
    }








}
