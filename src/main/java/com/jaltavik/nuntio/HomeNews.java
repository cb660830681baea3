/*
 * Shows the news items saved in the local "mynews" SQLite table as either a list or a grid. A
 * switch picks the view, and its choice is kept in the "Setting" preferences under "grid_list".
 * Every reload goes through Loader, which reads the database on whatever thread calls it and then
 * posts a message. That message's handler refills the shared FavNews list on the UI thread,
 * rebuilds both adapters over it and decides whether the list, the grid or the empty-state panel
 * is visible.
 * Loads start on a background thread in onCreateView and again from onResume, menu visibility
 * changes, pull-to-refresh and deletions. Both views support modal multi-selection to delete
 * chosen items or clear the table, and tapping an item opens it in NewsViewer.
 */
package com.jaltavik.nuntio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeNews extends Fragment {
    public HomeNews() {
        // Required empty public constructor
    }

    //Configuration params
    Intent intent;
    /**
     * Set to the hosting activity in onCreateView and read by GetDataStations and GetListGrid;
     * because it is static, every instance of this fragment shares it.
     */
    static Context context;
    static int user_id;
    ProgressDialog dialog = null;
    JSONObject jObj = null;
    /**
     * Mirrors the list/grid switch. The message handler reads it to choose which view to show once
     * data arrives, so a switch change made while the list is still empty takes effect on the next
     * load.
     */
    boolean GridChecked = false;
    /**
     * Fallback for the "grid_list" preference: 0 means the list view and 1 the grid view.
     */
    public static final int DEFAULT = 0;

    //Layouts
    ListView listview_station;
    /**
     * Both adapters are recreated on every load and wrap the same FavNews list, so a position in
     * either view is also an index into FavNews.
     */
    SingleViewFavouriteNews singleListViewNews;
    SingleViewFavouriteGridNews singleGridViewStation;
    LinearLayout favourites_layout;
    RelativeLayout no_favourites;

    //Data
    List<News> FavNews;
    /**
     * While this stays -1, the handler does not scroll the list after a reload.
     */
    int CurrentPlayingPosition = -1;

    // Refresh layout
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipe_refresh_layout_grid;
    private SwipeRefreshLayout swipe_refresh_layout_no_fav;

    //Grid View
    GridView gridView_favourites;
    Switch switch_list_grid;
    ProgressBar progressBar_loader;

    /**
     * Performs the first load off the UI thread when the view is created.
     */
    Thread LoaderThread;

    /**
     * Rows read by the latest GetDataStations; the handler puts them in FavNews on the UI thread.
     */
    List<News> LoadedNews = new ArrayList<News>();

    /**
     * Reads every row of "mynews" into LoadedNews, newest first by inserted_at.
     * Column 0 is read as an int, columns 1 to 13 as strings and column 14 as a long. The News
     * constructor receives the first fourteen values, with null as its last argument. An
     * exception is passed on to Loader, which then leaves the views as they were.
     */
    public void GetDataStations() {

        try {
            Log.i("GetDataStations", "CALLED");

            // A new list each time means a reload never duplicates rows, and an empty table leaves
            // an empty list that the handler turns into the empty-state panel.
            List<News> rows = new ArrayList<News>();
            // A new helper and writable database are opened on each call, kept in the fields
            // declared further down, and closed once the rows are read.
            newsSqlHelper = new NewsSqlHelper(context);
            sqLiteDatabase = newsSqlHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("mynews", null, null, null, null, null, "inserted_at DESC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String code = cursor.getString(1);
                String city = cursor.getString(2);
                String city_code = cursor.getString(3);
                String countryCode = cursor.getString(4);
                String mobileUrl = cursor.getString(5);
                String name = cursor.getString(6);
                String description = cursor.getString(7);
                String normalUrl = cursor.getString(8);
                String type = cursor.getString(9);
                String category = cursor.getString(10);
                String state = cursor.getString(11);
                String twitterUrl = cursor.getString(12);
                String LogoUrl = cursor.getString(13);
                long Date = cursor.getLong(14);

                News News = new News(id, code, city, city_code,
                        countryCode, mobileUrl, name, description,
                        normalUrl, type, category, state, twitterUrl,LogoUrl,null);

                rows.add(News);
                Log.i("HomeNews", "HomeNews:" + LogoUrl);
            }
            cursor.close();
            newsSqlHelper.close();
            LoadedNews = rows;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception ex) {
            throw ex;
        }
    }


    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, so items saved or removed elsewhere are picked
        // up; this call runs on the UI thread, so the query happens there too.
        Loader();
        super.onResume();
    }

    /**
     * Persists the view choice, 1 for grid and 0 for list. commit writes synchronously, so the
     * value is stored before GetListGrid next reads it.
     */
    private void GridListLoader(int i) {
        SharedPreferences shared = getActivity().getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("grid_list",i);
        editor.commit();
    }

    // Get either the grid or list
    private int GetListGrid() {
        // Reads the same "Setting" file as GridListLoader. When nothing has been stored yet it
        // returns DEFAULT, so the list view is the initial choice.
        SharedPreferences shared = context.
                getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int gridList = shared.getInt("grid_list", DEFAULT);
        Log.i("grid_list",""+gridList);
        return gridList;
    }
    /**
     * Restores the saved choice when the view is created. setChecked notifies the switch listener
     * only when the state actually changes. That listener is attached earlier in onCreateView, so
     * restoring grid mode on an unchecked switch also sets GridChecked.
     */
    private void ShowListGrid() {
        if (GetListGrid()==1){
            Log.i("GetListGrid","1");
            switch_list_grid.setChecked(true);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
        }else {
            Log.i("GetListGrid","0");
            switch_list_grid.setChecked(false);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipe_refresh_layout_grid.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Reloads whenever the fragment's menu is made visible; hiding it only logs.
        if (visible) {
            Loader();
            Log.i("Step1","VISBLE");
        } else {
             Log.i("Step1","NOOOOOOOOT VISBLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_news, container, false);
        // Stored before any load starts, because GetDataStations and GetListGrid use this static
        // context.
        context = getActivity();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout_grid = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_grid);
        swipe_refresh_layout_no_fav = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_no_fav);

        // Each of the three refresh layouts reloads synchronously on the UI thread and then clears
        // its spinner. The indicator therefore stops as soon as Loader returns, not when the
        // handler redraws.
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
        swipe_refresh_layout_grid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Loader();
                swipe_refresh_layout_grid.setRefreshing(false);
            }
        });
        // Created before the loader thread starts, since the handler clears and fills this list.
        FavNews = new ArrayList<News>();

        favourites_layout = (LinearLayout) view.findViewById(R.id.no_favourite_layout);
        listview_station = (ListView) view.findViewById(R.id.listView_favourite_station);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);
        switch_list_grid = (Switch) view.findViewById(R.id.switch_list_grid);
        gridView_favourites = (GridView) view.findViewById(R.id.gridView_favourites);
        progressBar_loader = (ProgressBar) view.findViewById(R.id.progressBar_loader);


        /* Multi selection for Grid*/
        gridView_favourites.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        // Long-pressing the grid enters a contextual action mode. Each check change puts the
        // selected count in the title and toggles that position in the grid adapter's selection
        // set.
        gridView_favourites.setMultiChoiceModeListener(new AbsListView.
                MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                mode.setTitle(gridView_favourites.getCheckedItemCount() + " Selected");
                singleGridViewStation.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.activity_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu did not change, so it is not
                // rebuilt.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.delete:

                        SparseBooleanArray selected = singleGridViewStation.getSelectedIds();
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                News selecteditem = singleListViewNews.getItem(selected.keyAt(i));
                                // Remove selected items following the ids
                                Database.RemoveFromFavourites(context,selecteditem.id);
                                singleListViewNews.remove(selecteditem);
                            }
                        }
                        // After the database rows are removed, Loader rebuilds both adapters from
                        // the table, so the views show what the table now holds.
                        Loader();
                        // Close CAB
                        mode.finish();
                        return true;
                    // The confirmation dialog is shown and the action mode is closed straight
                    // away. The table is cleared and reloaded only in the positive-button
                    // callback; "no" just dismisses the dialog.
                    case R.id.deleteAll:
                        Log.i("deleteAll","deleteAll");
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.Fragment_delete_mynews))
                                .setMessage(getResources().getString(R.string.Fragment_are_sure_mynews))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Database.ClearDatabaseTable_favourite(context);
                                        Loader();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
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
                // Leaving action mode clears the adapter's own selection record, so the next
                // selection starts empty.
                singleGridViewStation.removeSelection();
            }
        });




        // The empty-state panel sends the user to WorldNewsActivity.
        no_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent1 = new Intent(context,WorldNewsActivity.class);
                startActivity(intent1);
            }
        });
        /* Multi selection for List*/
        listview_station.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Grid mode is applied and saved only when there are items; with an empty list only
        // GridChecked changes, and the handler applies it at the next load. Turning the switch off
        // likewise saves 0 and swaps the views only when items exist.
        switch_list_grid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GridChecked=isChecked;

                if (isChecked && FavNews.size() > 0) {

                    Log.i("checked",""+isChecked);
                    GridListLoader(1);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
                } else {
                    if (FavNews.size() > 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipe_refresh_layout_grid.setVisibility(View.GONE);
                        GridListLoader(0);
                        Log.i("checked",""+isChecked);
                    }
                }
            }
        });

        // Same action-mode handling as the grid, acting on the list adapter's selection.
        listview_station.setMultiChoiceModeListener(new AbsListView.
                MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                mode.setTitle(listview_station.getCheckedItemCount() + " Selected");
                singleListViewNews.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.activity_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.delete:

                        SparseBooleanArray selected = singleListViewNews.getSelectedIds();
                        // Selected positions are visited from highest to lowest, so removing one
                        // item from the adapter never shifts a position still to be handled. With
                        // 2 and 5 selected, 5 is removed first and 2 still points at the same
                        // item.
                        for (int i = (selected.size() - 1); i >= 0; i--) {

                            if (selected.valueAt(i)) {

                                News selecteditem = singleListViewNews.getItem(selected.keyAt(i));
                                // Remove selected items following the ids
                                Database.RemoveFromFavourites(context,selecteditem.id);
                                Log.i("SELECETED ITEM",selecteditem.id+" "+selecteditem.name);


                                singleListViewNews.remove(selecteditem);
                            }
                        }
                        Loader();
                        // Close CAB
                        mode.finish();
                        return true;
                    case R.id.deleteAll:

                        // Same confirmation flow as in the grid: clearing happens only when the
                        // user confirms.
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.Fragment_delete_mynews))
                                .setMessage(getResources().getString(R.string.Fragment_are_sure_mynews))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Database.ClearDatabaseTable_favourite(context);
                                        Loader();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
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
                singleListViewNews.removeSelection();
            }
        });


        // The tapped position indexes FavNews directly, which works because the adapters wrap that
        // list. The News object is sent as the "NewsInfo" extra and its LogoUrl separately as
        // "taswira". CLEAR_TOP closes any activities above an existing NewsViewer in its task
        // instead of stacking another copy.
        listview_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News News = FavNews.get(position);
                Log.i("HOMENEWS CLICK","homenws:"+News.LogoUrl);
                String TaswiraUrl = News.LogoUrl;

                intent = new Intent(context, NewsViewer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("NewsInfo", News);
                intent.putExtra("taswira", TaswiraUrl);
                startActivity(intent);
            }
        });


        // Same as the list click, opening the tapped grid item.
        gridView_favourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News News = FavNews.get(position);
                String TaswiraUrl = News.LogoUrl;
                intent = new Intent(context, NewsViewer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("NewsInfo", News);
                intent.putExtra("taswira", TaswiraUrl);
                startActivity(intent);
            }
        });


        // The first load runs here on a separate thread. Its message reaches the handler, which
        // does all the view work on the handler's thread.
        LoaderThread=new Thread(new Runnable() {
            @Override
            public void run() {
                Loader();
            }
        });
        LoaderThread.start();

        // Runs before the first load reaches FavNews, so the switch listener may see an empty
        // list and only record GridChecked.
        ShowListGrid();
        return view;
    }

    //Add handler to handle incoming messages
    Handler handler = new Handler() {
        // The handler is created with the no-argument constructor while the fragment is being
        // constructed, so messages are handled on the looper of that thread. A Done value of 1
        // rebuilds both views. A value of 0 is ignored, leaving the current views as they were.
        @Override
        public void handleMessage(Message msg) {

            int done = msg.getData().getInt("Done");

            if (done == 1) {

                try {
                    Log.e("handleMessage", "Got the message:" + done);

                    // Adapters are detached and the spinner is shown while new ones are built.
                    listview_station.setAdapter(null);
                    gridView_favourites.setAdapter(null);
                    FavNews.clear();
                    FavNews.addAll(LoadedNews);
                    progressBar_loader.setVisibility(View.VISIBLE);

                    // The empty-state panel is hidden by default and shown only when the list is
                    // empty. With items, GridChecked picks the grid or the list; with none, both
                    // are hidden.
                    no_favourites.setVisibility(View.GONE);

                    if (FavNews.size() == 0) {
                        no_favourites.setVisibility(View.VISIBLE);

                    }

                    if (FavNews.size() > 0 && GridChecked) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipe_refresh_layout_grid.setVisibility(View.VISIBLE);

                    } else if(FavNews.size() > 0){
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipe_refresh_layout_grid.setVisibility(View.GONE);

                    }else {

                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipe_refresh_layout_grid.setVisibility(View.GONE);
                    }

                    // Fresh adapters over the same FavNews list replace the old ones, dropping any
                    // selection state the old adapters held.
                    singleListViewNews = new SingleViewFavouriteNews(context,
                            R.layout.single_list_fav_news_layout, FavNews);
                    singleGridViewStation = new SingleViewFavouriteGridNews(context, FavNews);


                    listview_station.setAdapter(singleListViewNews);
                    gridView_favourites.setAdapter(singleGridViewStation);


                    // runOnUiThread runs the block at once when already on the UI thread;
                    // otherwise it posts the block there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            singleListViewNews.notifyDataSetChanged();
                            singleGridViewStation.notifyDataSetChanged();
                        }
                    });



                    if (CurrentPlayingPosition != -1)
                        listview_station.smoothScrollToPosition(CurrentPlayingPosition);

                    // Reached only if every step above succeeded. Any exception jumps to the empty
                    // catch and leaves the spinner showing.
                    progressBar_loader.setVisibility(View.GONE);
                } catch (Exception ex) {

                }
            }
        }
    };
    /**
     * Synchronized, so the loader thread and UI-thread callers never read the table at the same
     * time. It reads the table on the calling thread, then posts Done=1 to the handler, or Done=0
     * if reading throws.
     */
    private synchronized void Loader() {

        try {
            Refresher();
            //Send a message to the handler so the UI thread can draw the view
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            bundle.putInt("Done", 1);        //Set the Done value so the calling Handler can know if the thread has done
            msg.setData(bundle);
            handler.sendMessage(msg);

        } catch (Exception ex) {
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            bundle.putInt("Done", 0);        //Set the Done value so the calling Handler can know if the thread has done
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Replaced by every GetDataStations call; these hold the most recently opened helper and
     * database.
     */
    NewsSqlHelper newsSqlHelper;
    SQLiteDatabase sqLiteDatabase;

    /**
     * The only step Loader runs before posting its message; it delegates entirely to
     * GetDataStations.
     */
    private void Refresher() {
       GetDataStations();
    }

}
