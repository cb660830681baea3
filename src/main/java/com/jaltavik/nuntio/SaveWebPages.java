/*
 * Shows the pages the user has saved for offline reading. Rows of the "saves" table are read
 * newest first and kept only when their "<Page_name>.html" file still exists in the Nuntio folder
 * on external storage; when none remain, an empty-state view is shown instead of the list. Loader
 * does the read and posts a Done flag to handler, which copies LoadedSaves into AllSaves and
 * rebuilds the adapter. Loads run on a background thread at view creation, and on the calling
 * thread on resume, on menu visibility, on pull-to-refresh and after deletes; Loader is
 * synchronized so two loads never overlap. A long-press action mode deletes the selected pages
 * (file first, then row) or clears the whole table after confirmation, and tapping a row opens
 * NewsViewer2 with that page's details.
 */
package com.jaltavik.nuntio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveWebPages extends Fragment {
    RelativeLayout no_favourites;
    ListView listView_bookmark;
    ProgressBar progressBar_loader_bookmark;
    /**
     * Backing list for the adapter and for item clicks, where a click position indexes it
     * directly; only the handler refills it.
     */
    List<Saves> AllSaves;
    /**
     * Adapter assigned only by the handler once a load succeeds; the action mode callbacks use it,
     * so it stays null until the first Done=1 message is handled.
     */
    SingleSaveWebPage singleSaveWebPage;
    /**
     * Runs the first load off the UI thread; it is started once, in onCreateView.
     */
    Thread LoaderThread;

    /**
     * Hosting activity, set in onCreateView; used for the database helper, toasts, dialogs and the
     * adapter.
     */
    Context context;
    /**
     * Helper and database are opened again on every load, and the helper is closed at the end of a
     * successful read.
     */
    SQLiteDatabase sqLiteDatabase;
    NewsSqlHelper stationSqlHelper;
    private SwipeRefreshLayout swipeRefreshLayout, swipe_refresh_layout_no_fav;


    public SaveWebPages() {
        // Required empty public constructor
    }


    /**
     * Looks up the saved page by its stored name plus ".html" in the Nuntio folder and deletes it,
     * showing a toast when the file is missing or an exception occurs; the action-mode delete uses
     * the result to decide whether to drop the database row.
     */
    private int DeleteFile(String filenamedelete) {
        // 0 --> File not exist
        // 1 --> File Exist and deleted
        // -1 --> File Exist and not deleted

        Log.i("DELETEFILE", "starting.........");
        try {
            // Stored names carry no extension, so ".html" is appended here and in the path below;
            // both must match the folder layout CheckFileExist uses.
            if (!CheckFileExist(filenamedelete + ".html")) {
                Log.i("DELETEFILE", "NOT EXIST");
                Toast.makeText(context, "File does not exist", Toast.LENGTH_LONG).show();
                return 0;
            } else {

                File res = Environment.getExternalStorageDirectory();
                File subfolder = new File(res + "/Nuntio/");
                File subfile = new File(subfolder + "/" + filenamedelete + ".html");
                if (subfile.exists()) {
                    // A false result from File.delete means the file is still there; this is
                    // reported as -1 so the caller keeps its row.
                    if (!subfile.delete()) return -1;
                    Log.i("DELETEFILE", "REMOVED");
                    return 1;

                }


            }
        } catch (Exception e) {
            Log.i("DELETEFILE", "CAN NOT REMOVED");
            Toast.makeText(context, "File could not be removed !", Toast.LENGTH_LONG).show();
        }


        // Reached after an exception, or when the file vanished between CheckFileExist and the
        // second exists check.
        return -1;
    }



    @Override
    public void onResume() {
        // Reloads on every resume so that pages saved meanwhile appear; this call runs on the UI
        // thread, including the database read.
        Loader();
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // A true value reloads the list; false only logs.
        if (visible) {
            Loader();
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark_fragment, container, false);
        // Set before any listener or the loader thread can use it.
        context = getActivity();


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout_no_fav = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_no_fav);


        // Each of the two refresh layouts, one around the list and one around the empty-state
        // view, reloads synchronously and then stops its spinner at once, since the reading is
        // done when Loader returns; the handler keeps only one of the two visible.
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
        listView_bookmark = (ListView) rootView.findViewById(R.id.listView_bookmark);
        no_favourites = (RelativeLayout) rootView.findViewById(R.id.no_favourites);
        progressBar_loader_bookmark = (ProgressBar) rootView.findViewById(R.id.progressBar_loader_bookmark);
        AllSaves = new ArrayList<>();
        // In modal multi-choice mode a long press starts the action mode below, and each check
        // change is mirrored into the adapter's own selection.
        listView_bookmark.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_bookmark.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // The title uses the list's checked count, so three checked rows give "3 Selected";
            // the adapter's selection, toggled here, is what delete reads later.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Capture total checked items


                mode.setTitle(listView_bookmark.getCheckedItemCount() + " Selected");
                // Toggle selection
                singleSaveWebPage.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                // The action bar uses the activity_main menu, whose delete and deleteAll items are
                // handled below.
                inflater.inflate(R.menu.activity_main, menu);
                return true;
            }

            // Returning false tells the framework that nothing in the menu changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    // Selected ids are walked from the last key down, so removing an item never
                    // shifts the positions still to visit: with positions 1 and 3 selected, 3 goes
                    // first and 1 still points to the same item.
                    case R.id.delete:
                        // Calls getSelectedIds method from ListViewAdapter Class
                        SparseBooleanArray selected = singleSaveWebPage
                                .getSelectedIds();
                        // Captures all selected ids with a loop
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                Saves selecteditem = (Saves) singleSaveWebPage
                                        .getItem(selected.keyAt(i));
                                // Remove selected items following the ids
                                int GetResult= DeleteFile(selecteditem.Page_name);
                                Log.i("GetResult",""+GetResult);
                                // The row is dropped when the file is gone, whether deleted now
                                // (1) or already missing (0); on -1 the row stays, so the next
                                // load shows the page again even though it leaves the adapter
                                // right away.
                                if(GetResult==0||GetResult==1){
                                    //res= 1 --> deleted
                                    //res= 0 --> does not exist
                                    //-1 --> cannot deleted because other error
                                    Database.RemoveFromSaves(context, selecteditem.id);
                                }
                                singleSaveWebPage.remove(selecteditem);
                            }
                        }
                        // Reload the list and close CAB
                        Loader();
                        // Loader has already read the database on this thread and queued the
                        // rebuild; finishing the mode then clears the old adapter's selection.
                        mode.finish();
                        return true;
                    case R.id.deleteAll:
                        Log.i("deleteAll","deleteAll");
                        // The table is cleared and the list reloaded only when Yes is pressed; the
                        // dialog does not block, so the action mode closes straight after it is
                        // shown.
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.Fragment_delete_saves))
                                .setMessage(getResources().getString(R.string.Fragment_are_sure_saves))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Database.ClearDatabaseTable_saves(context);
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
                // Clears the adapter's selection whenever the mode ends, whether by a menu action
                // or by back.
                singleSaveWebPage.removeSelection();

            }
        });

        listView_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from AllSaves in the same order, so list positions and
                // AllSaves indexes line up.
                Saves saves = AllSaves.get(position);
                String taswira = saves.LogoUrl;


                // Only logs; LoadSavedPages creates Saves with a null bitmap, and either way only
                // the logo URL is passed on.
                if(saves.Logo==null){
                    Log.i("HOMENEWS INTETNt","EMPTY LOGO");

                }else{Log.i("HOMENEWS INTETNt","NOT EMPTY LOGO");}
                Intent Start = new Intent(context, NewsViewer2.class);
                Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Start.putExtra("taswira", taswira);
                // The viewer gets the file name with ".html" restored, plus the source URL, the
                // site name and the logo URL under "taswira".
                Start.putExtra("Page_name_url", saves.Page_name + ".html");
                Start.putExtra("Page_url", saves.Page_url);
                Start.putExtra("NewsWebName", saves.NewsWebName);
                startActivity(Start);

            }
        });


        // The first load runs on its own thread; Loader hands its result to handler, so views are
        // changed only on the handler's thread.
        LoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Loader();

            }
        });
        LoaderThread.start();
        return rootView;
    }

    /*******************************************************************************************************************************
     *******************************************************************************************************************************
     *                                          SAVED PAGES LISTVIEW LOADER                                                        *
     *******************************************************************************************************************************
     ******************************************************************************************************************************/

    private synchronized void Loader() {
        // Because the method is synchronized, the loader thread and UI-thread callers take turns
        // and LoadedSaves is replaced by one load at a time; any exception from the read becomes a
        // Done=0 message instead of escaping.
        try {

            Refresher();
            Bundle data = new Bundle();
            // obtainMessage takes a pooled Message already addressed to handler.
            Message msg = handler.obtainMessage();
            data.putInt("Done", 1);
            msg.setData(data);
            handler.sendMessage(msg);

        } catch (Exception e) {
            Bundle data = new Bundle();
            Message msg = handler.obtainMessage();
            data.putInt("Done", 0);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //LOADER THREAD
    private void Refresher() {

        // Uses the fragment's context field, which is null until onCreateView has run.
        LoadSavedPages(context);


    }

    //LOADER THREAD HANDLER
    Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // fragment, and messages run there.
        @Override
        public void handleMessage(Message msg) {
            // A message without the Done key reads as 0 and takes the error branch.
            int result = msg.getData().getInt("Done");

            Log.e("handleMessage", "Got the message:" + result);
            if (result == 1) {
                Log.e("handleMessage  --> BookMarkSongsFragment", "Got the message:" + result);
                try {
                    // The adapter is detached before AllSaves changes, so the list never reads a
                    // half-updated list.
                    listView_bookmark.setAdapter(null);
                    AllSaves.clear();
                    // Takes whatever LoadedSaves holds now, the result of the latest finished
                    // load, even when that is not the load that posted this message.
                    AllSaves.addAll(LoadedSaves);
                    // Views are first reset to the list-showing state, then corrected below for an
                    // empty result.
                    progressBar_loader_bookmark.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    no_favourites.setVisibility(View.GONE);

                    // With an empty result only the empty-state layout, inside its own refresh
                    // layout, stays visible.
                    if (AllSaves.size() == 0) {
                        no_favourites.setVisibility(View.VISIBLE);
                    }
                    if (AllSaves.size() > 0) {

                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        listView_bookmark.setVisibility(View.VISIBLE);

                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        listView_bookmark.setVisibility(View.GONE);

                    }

                    // A new adapter is built for each load, so any earlier selection is dropped.
                    singleSaveWebPage = new SingleSaveWebPage(context, AllSaves);
                    listView_bookmark.setAdapter(singleSaveWebPage);


                    progressBar_loader_bookmark.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                try {
                    // Done=0 shows a toast asking the user to refresh; the try guards
                    // getResources, which throws when the fragment is not attached.
                    Toast.makeText(getActivity(), getResources().getString(R.string.Bookmark_fragment_Please_refresh), Toast.LENGTH_LONG).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };
    /*******************************************************************************************************************************
     *******************************************************************************************************************************
     *                              END SAVED PAGES LISTVIEW LOADER                                                      *
     *******************************************************************************************************************************
     ******************************************************************************************************************************/


    private boolean CheckFileExist(String Filename) {
        // Builds <external storage>/Nuntio/<Filename>, so Filename must include the extension.
        File res = Environment.getExternalStorageDirectory();
        File subfolder = new File(res + "/Nuntio/");
        File subfile = new File(subfolder + "/" + Filename);
        if (subfile.exists()) {
            //File Exist
            return true;

        }
        return false;
    }

    /** Rows read by the latest LoadSavedPages; the handler puts them in AllSaves on the UI thread. */
    List<Saves> LoadedSaves = new ArrayList<>();

    private void LoadSavedPages(Context context) {
        // Reads every row of "saves" newest first by inserted_at, taking columns 0 to 5 by index
        // as id, page name, site name, URL, logo URL and date, so it depends on the table's column
        // order. Rows are gathered in a local list and published to LoadedSaves only at the end,
        // so the handler never sees a partial result.
        try {
            Log.i("LoadSongSaved","CALLED");
            List<Saves> rows = new ArrayList<>();
            stationSqlHelper = new NewsSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Cursor c = sqLiteDatabase.query("saves", null, null, null, null, null, "inserted_at DESC");
            while (c.moveToNext()) {
                int _id = c.getInt(0);
                String Page_name = c.getString(1);
                String NewsWebName = c.getString(2);
                String Page_url = c.getString(3);
                String LogoUrl = c.getString(4);
                String Date = c.getString(5);


                // Rows whose html file is gone are skipped but left in the table.
                if(CheckFileExist(Page_name+".html")){
                    Saves saves = new Saves(Page_name,NewsWebName,Page_url,LogoUrl,null);
                    // id and Date are set after construction because the constructor takes
                    // neither.
                    saves.id = _id;
                    saves.Date = Date;
                    Log.i("LoadSongSaved",""+LogoUrl);
                    rows.add(saves);
                }

            }
            c.close();
            stationSqlHelper.close();
            LoadedSaves = rows;
            Log.e("LoadSongBookmark", "" + rows.size());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Other exceptions propagate, so Loader sends Done=0.
            throw e;
        }
    }


}
