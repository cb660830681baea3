/*
 * Adapts the caller's list of Bookmark objects to list rows. Each row shows the page name, the
 * site name, a date built from epoch milliseconds, and a logo that Universal Image Loader fetches
 * asynchronously. A multi-select mode is kept in a SparseBooleanArray keyed by row position:
 * toggleSelection and selectView change it, getSelectedIds and getSelectedCount read it, and
 * removeSelection clears it. The constructor configures and initializes the process-wide
 * ImageLoader singleton, which getView then uses for each row's logo.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class singleBookmark extends BaseAdapter {
    Context context;
    TextView textView_song_name, textView_radio_name, textView_date;
    ImageView ImageView_ArtWork;
    /**
     * Decoded once in the constructor; it stays null if decoding runs out of memory or throws.
     */
    Bitmap defaultLogo;

    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;

    List<Bookmark> Bookmarks;
    /**
     * Holds only true entries, because selectView deletes a key on false, so size() equals the
     * number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;


    public singleBookmark(Context context, List<Bookmark> Bookmarks) {

        // The list is kept by reference, so remove() changes the caller's list too.
        this.Bookmarks = Bookmarks;
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        try {

            defaultLogo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo);
        } catch (OutOfMemoryError e) {


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The logo shows while loading, for an empty URI and on failure. Loaded images get
        // 20-pixel rounded corners and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.logo) // resource or drawable
                .showImageOnFail(R.drawable.logo) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        // The disk cache holds 50 MiB under MD5 file names. LIFO order serves the newest requests
        // (the rows just shown) first, and loader threads run below normal priority.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());


    }

    @Override
    public int getCount() {
        Log.i("getCount", Bookmarks.size() + "");
        return Bookmarks.size();
    }


    @Override
    public Object getItem(int position) {
        return Bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an item is removed.
        return position;
    }


    public void removeSelection() {
        // Replaces the array instead of clearing it, so an array returned earlier by
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        this.notifyDataSetChanged();
    }

    public void remove(Bookmark item) {
        // Removes by equals. Selection keys are not shifted, so after a removal they index into
        // the shortened list.
        Bookmarks.remove(item);
        this.notifyDataSetChanged();
    }

    public List<Bookmark> getItems() {
        return Bookmarks;
    }

    public void toggleSelection(int position) {
        // get returns false for an absent key, so an unselected row becomes selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("getView 0", "working");
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so a new ViewHolder is
        // built each time too.
        View row = mInflater.inflate(R.layout.single_bookmark, parent, false);

        final ViewHolder holder = new ViewHolder(row);
        Log.i("getView 2", "working");

        try {


            // A bad position or an unparsable date throws, is logged below, and returns the row
            // with its layout defaults.
            final Bookmark bookmark = Bookmarks.get(position);
            // bookmark.Date must hold epoch milliseconds as a decimal string. A parse failure is
            // caught below and leaves the row with its layout's default text.
            Long currenttime = Long.parseLong(bookmark.Date);
            // Date.toString formats in the device's default time zone.
            Date date = new Date(currenttime);
            Log.i("Bookmark name", bookmark.Page_name);
            holder.textView_song_name.setText(bookmark.Page_name);
            holder.textView_radio_name.setText(bookmark.NewsWebName);
            holder.textView_date.setText(date.toString());

            // The load is asynchronous; options supply the placeholder, and the listener fades the
            // image in when it finishes.
            ImageLoader.getInstance().displayImage(bookmark.LogoUrl, holder.ImageView_ArtWork, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                // This list is created anew for each getView call, so it only remembers URIs shown
                // through this one listener.
                final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
            });

        } catch (Exception ex) {
            Log.i("Exception", ex.getMessage());
        }
        return row;
    }


    private Bitmap LoadArtWorkByFileName(Context context, Bookmark bookmark, int position, int ID) {
        Bitmap ArtWorkBitmap = null;
        try {
            Log.i("LoadArtWorkByFileName +++", "CALLED " + ID);



            NewsSqlHelper databaseHelper = new NewsSqlHelper(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Cursor cursor = db.query("bookmark", // Bookmark
                    // table
                    null, // The columns to return
                    "id = ?", // The columns for the WHERE clause
                    new String[]{ID + ""}, null,
                    null, null);
            Log.i("cursor", cursor.getCount() + "");
            while (cursor.moveToNext()) {
                byte[] ImageByte = cursor.getBlob(5);
                if (ImageByte != null) {
                    ArtWorkBitmap = BitmapFactory.decodeByteArray(ImageByte, 0, ImageByte.length);


                }


            }
            db.close();

        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception ex) {
        }
        // bookmark.Logo stays null when nothing decodes, while the caller gets defaultLogo instead.
        bookmark.Logo = ArtWorkBitmap;
        if (ArtWorkBitmap == null)
            ArtWorkBitmap = defaultLogo;


        return ArtWorkBitmap;
    }

    /**
     * Looks up the row's four views once and gives only the title the font from Database.GetFont.
     */
    class ViewHolder {
        ImageView ImageView_ArtWork;
        TextView textView_song_name, textView_radio_name, textView_date;


        public ViewHolder(View v) {
            ImageView_ArtWork = (ImageView) v.findViewById(R.id.ImageView_ArtWork);


            textView_song_name = (TextView) v.findViewById(R.id.textView_song_name);
            textView_radio_name = (TextView) v.findViewById(R.id.textView_radio_name);
            textView_date = (TextView) v.findViewById(R.id.textView_date);


            textView_song_name.setTypeface(Database.GetFont(context));


        }


    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every adapter in the process, and each URI fades in only the
         * first time any of them shows it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains scans the whole synchronized list, one entry per distinct URI shown so
                // far.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

    }

}
