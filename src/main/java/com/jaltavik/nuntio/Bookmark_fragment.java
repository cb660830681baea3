/*
 * Shows the bookmark table as a list with multi-select delete, a delete-all confirmation and
 * pull-to-refresh, and opens NewsViewer3 on a tapped row. Every reload goes through Loader.
 * LoadBookmarks reads the table into LoadedBookmarks on whatever thread calls it. A message then
 * tells the handler, on the main thread, either to copy those rows into AllBookmarks and set a new
 * adapter or to show a toast when the read failed. Reloads happen at creation (off the UI thread),
 * on resume, each time the pager makes the page current, on refresh and after deletes.
 */
package com.jaltavik.nuntio;

import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bookmarks page: the bookmark table, newest first. SaveWebPages is its twin for saved pages.
 */
public class Bookmark_fragment extends Fragment {
    /**
     * Shown instead of the list when the table has no rows.
     */
    RelativeLayout no_favourites;
    ListView listView_bookmark;
    ProgressBar progressBar_loader_bookmark;
    /**
     * The list the adapter shows; item clicks index it by position. It is null until onCreateView.
     */
    List<Bookmark> AllBookmarks;
    singleBookmark bookmarkAdapter;
    /**
     * The activity, set in onCreateView; LoadBookmarks returns at once while it is still null.
     */
    Context context;
    private SwipeRefreshLayout swipeRefreshLayout, swipe_refresh_layout_no_fav;

    public Bookmark_fragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // Reads the table on the UI thread, so bookmarks added from another screen appear on
        // return.
        Loader();
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // FragmentPagerAdapter makes only the current page's menu visible, so this reloads every
        // time the user swipes to Bookmarks.
        if (visible) {
            Loader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark_fragment, container, false);
        context = getActivity();

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout_no_fav = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_no_fav);
        SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loader reads synchronously here, so both spinners can be stopped right after it.
                // The same listener serves the list layout and the empty-view layout.
                Loader();
                swipeRefreshLayout.setRefreshing(false);
                swipe_refresh_layout_no_fav.setRefreshing(false);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refresh);
        swipe_refresh_layout_no_fav.setOnRefreshListener(refresh);

        listView_bookmark = (ListView) rootView.findViewById(R.id.listView_bookmark);
        no_favourites = (RelativeLayout) rootView.findViewById(R.id.no_favourites);
        progressBar_loader_bookmark = (ProgressBar) rootView.findViewById(R.id.progressBar_loader_bookmark);
        AllBookmarks = new ArrayList<>();
        // A long press starts a selection bar whose menu offers delete and delete all.
        listView_bookmark.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_bookmark.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title counts the checked rows, for example "2 Selected". The adapter's own
                // selection, which delete reads, is toggled by the same position.
                mode.setTitle(listView_bookmark.getCheckedItemCount() + " Selected");
                bookmarkAdapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.activity_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false, because the menu built in onCreateActionMode is not changed afterwards.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        SparseBooleanArray selected = bookmarkAdapter.getSelectedIds();
                        // From the last selected position to the first, so removals do not shift
                        // the positions still to be handled.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                Bookmark selecteditem = (Bookmark) bookmarkAdapter.getItem(selected.keyAt(i));
                                // The row leaves the table by its id and the adapter by reference;
                                // the Loader call after the loop then rereads the table.
                                Database.RemoveFromBookmark(context, selecteditem.id);
                                bookmarkAdapter.remove(selecteditem);
                            }
                        }
                        Loader();
                        mode.finish();
                        return true;
                    case R.id.deleteAll:
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.Fragment_delete_bookmarks))
                                .setMessage(getResources().getString(R.string.Fragment_are_sure_bookmarks))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Database.ClearDatabaseTable_bookmarks(context);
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
                        // This runs as soon as the dialog is shown, not after the answer; clearing
                        // and reloading happen only in the yes callback.
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection when the bar closes, whether through finish after
                // an action or by the user.
                bookmarkAdapter.removeSelection();
            }
        });

        listView_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = AllBookmarks.get(position);
                Intent Start = new Intent(context, NewsViewer3.class);
                // With CLEAR_TOP, if a NewsViewer3 is already in the task, the activities above it
                // are closed and it receives this intent.
                Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NewsViewer3 reads these four extras: LogoUrl under "taswira", then Page_url,
                // NewsWebName and the Logo bitmap under "BitmapImage".
                Start.putExtra("taswira", bookmark.LogoUrl);
                Start.putExtra("Page_url", bookmark.Page_url);
                Start.putExtra("NewsWebName", bookmark.NewsWebName);
                Start.putExtra("BitmapImage", bookmark.Logo);
                startActivity(Start);
            }
        });

        // The first read runs on a worker thread. Loader hands the result to the handler, so the
        // views are only touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Loader();
            }
        }).start();
        return rootView;
    }

    /**
     * Reads the table on the calling thread, then asks the handler to redraw the page.
     */
    private synchronized void Loader() {
        // synchronized keeps a worker-thread read and a UI-thread read from filling
        // LoadedBookmarks at the same time.
        Bundle data = new Bundle();
        Message msg = handler.obtainMessage();
        // Any exception from the read, such as a failed query, becomes Done 0 and the toast. Done
        // 1 also covers the early return while context is null.
        try {
            LoadBookmarks();
            data.putInt("Done", 1);
        } catch (Exception e) {
            data.putInt("Done", 0);
        }
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment (the
     * main thread) and handles messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().getInt("Done") == 1) {
                try {
                    // Before onCreateView, AllBookmarks and the views are null, so this block
                    // throws and the catch only prints the trace.
                    AllBookmarks.clear();
                    AllBookmarks.addAll(LoadedBookmarks);
                    // Zero rows, for example after delete all, shows no_favourites and hides the
                    // list and its refresh layout; any other count does the reverse.
                    boolean empty = AllBookmarks.size() == 0;
                    no_favourites.setVisibility(empty ? View.VISIBLE : View.GONE);
                    swipeRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                    listView_bookmark.setVisibility(empty ? View.GONE : View.VISIBLE);
                    // A new adapter on each reload also drops any old selection state.
                    bookmarkAdapter = new singleBookmark(context, AllBookmarks);
                    listView_bookmark.setAdapter(bookmarkAdapter);
                    progressBar_loader_bookmark.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // getResources throws when the fragment is not attached; the catch keeps that
                    // from ending the app.
                    Toast.makeText(getActivity(), getResources().getString(R.string.Bookmark_fragment_Please_refresh), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** Rows read by the latest LoadBookmarks; the handler puts them in AllBookmarks on the UI thread. */
    List<Bookmark> LoadedBookmarks = new ArrayList<>();

    /**
     * Columns of bookmark: id, Page_name, NewsWebName, Page_url, LogoUrl, inserted_at, Logo. Date
     * holds inserted_at, in epoch milliseconds.
     */
    private void LoadBookmarks() {
        // Called before onCreateView too (setMenuVisibility); there is nothing to fill then.
        if (context == null) return;
        // Rows go into a local list and replace LoadedBookmarks only after the whole cursor is
        // read, so a read that throws leaves the previous rows in place.
        List<Bookmark> rows = new ArrayList<>();
        SQLiteDatabase db = new NewsSqlHelper(context).getWritableDatabase();
        Cursor c = db.query("bookmark", null, null, null, null, null, "inserted_at DESC");
        while (c.moveToNext()) {
            // Indexes follow the column order given above: 1 to 4 go to the constructor, 0 to id
            // and 5 to Date. Logo is passed null, and the table's Logo column is not read.
            Bookmark bookmark = new Bookmark(c.getString(1), c.getString(2), c.getString(3), c.getString(4), null);
            bookmark.id = c.getInt(0);
            bookmark.Date = c.getString(5);
            rows.add(bookmark);
        }
        c.close();
        db.close();
        LoadedBookmarks = rows;
    }
}
