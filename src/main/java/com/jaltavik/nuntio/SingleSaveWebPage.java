/*
 * Adapts a list of Saves into list rows, each showing a page name, a web name, a date and a logo
 * fetched by URL through the Universal Image Loader singleton. The constructor decodes a fallback
 * bitmap, builds display options and configures the loader before any getView call uses them.
 * Selection is kept apart from the data, in a SparseBooleanArray keyed by row position.
 * toggleSelection, selectView and removeSelection each change it and then call
 * notifyDataSetChanged so the list redraws. Logos fade in once per URI, tracked in a static list
 * owned by the nested listener class.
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

public class SingleSaveWebPage extends BaseAdapter {

  TextView textView_song_name, textView_radio_name, textView_date;
  ImageView ImageView_ArtWork;
  Bitmap defaultLogo;
  /**
   * The caller's list, kept by reference; getItems hands back this same list, and outside changes
   * show once notifyDataSetChanged runs.
   */
  List<Saves> SavedPages;
  DisplayImageOptions options;
  Context context;
  /**
   * Maps row position to true for each selected row; deselecting deletes the key instead of
   * storing false, so size() equals the number of selected rows.
   */
  private SparseBooleanArray mSelectedItemsIds;
  private ImageLoader imageLoader;
  private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

  public SingleSaveWebPage(Context context, List<Saves> data) {
    this.SavedPages = data;
    this.context = context;
    mSelectedItemsIds = new SparseBooleanArray();
    try {

      // If decoding fails, defaultLogo stays null, and LoadArtWorkByFileName then has no fallback
      // bitmap to return.
      defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
    } catch (OutOfMemoryError e) {

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Loading, empty-URI and failed states all show the logo drawable, so a null or empty LogoUrl
    // still gives the row an image; bitmaps are cached in memory and on disk, rotated per EXIF
    // data and drawn with 20 px rounded corners.
    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo).showImageForEmptyUri(R.drawable.logo)
        .showImageOnFail(R.drawable.logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20)).build();

    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the default.
    config.threadPriority(Thread.NORM_PRIORITY - 2);
    config.denyCacheImageMultipleSizesInMemory();
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
    // LIFO serves the most recent request first, so rows just scrolled into view load before rows
    // already scrolled past.
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.writeDebugLogs(); // Remove for release app

    // Initialize ImageLoader with configuration.
    imageLoader = ImageLoader.getInstance();
    // Once the singleton has a configuration, later init calls are ignored with a warning, so
    // whichever adapter initialises it first decides its settings.
    imageLoader.init(config.build());
  }

  @Override
  public int getCount() {
    Log.i("getCount", "" + SavedPages.size());
    return SavedPages.size();
  }

  @Override
  public Object getItem(int arg0) {
    return SavedPages.get(arg0);
  }

  public void removeSelection() {
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  /**
   * Removes from the caller's list itself, since SavedPages holds the list passed in, not a copy.
   */
  public void remove(Saves object) {
    SavedPages.remove(object);
    notifyDataSetChanged();
  }

  public List<Saves> getItems() {
    return SavedPages;
  }

  public void toggleSelection(int position) {
    // SparseBooleanArray.get returns false for an absent key, so an unselected position becomes
    // selected; toggling position 3 twice puts and then deletes the key, and getSelectedCount goes
    // 1 and then 0.
    selectView(position, !mSelectedItemsIds.get(position));
  }

  public void selectView(int position, boolean value) {
    if (value) {
      mSelectedItemsIds.put(position, value);
    } else {
      mSelectedItemsIds.delete(position);
    }
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  public SparseBooleanArray getSelectedIds() {
    // Returns the live array; removeSelection replaces it, so a reference taken earlier keeps the
    // old selections.
    return mSelectedItemsIds;
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;

    ViewHolder holder = null;
    Log.i("getView 0", "working");

    LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // attachToRoot is false because the list view, not the inflater, adds the row to its
    // container.
    myCustomView = l.inflate(R.layout.single_save_webpages, container, false);
    holder = new ViewHolder(myCustomView);
    Log.i("getView 2", "working");

    try {
      Saves save = SavedPages.get(pos);
      // Date holds epoch milliseconds as a decimal string; a non-numeric value throws here, and
      // the catch below returns the fresh row with its text views unset.
      long time = Long.parseLong(save.Date);
      Date date = new Date(time);

      Log.i("Bookmark name", save.Page_name);
      holder.textView_song_name.setText(save.Page_name);
      holder.textView_radio_name.setText(save.NewsWebName);
      // Date.toString formats in the device's default time zone.
      holder.textView_date.setText(date.toString());

      // The anonymous listener is created per call but keeps its displayed images in the static
      // list of AnimateFirstDisplayListener, so an image fades in only on its first display.
      imageLoader.displayImage(save.LogoUrl, holder.ImageView_ArtWork, options, new ImageLoadingListener() {

        final List<String> displayedImages = AnimateFirstDisplayListener.displayedImages;

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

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
        public void onLoadingCancelled(String imageUri, View view) {

        }
      });
    } catch (Exception ex) {
      Log.i("Exception", ex.getMessage());
    }
    return myCustomView;
  }

  /**
   * Reads artwork from the saves table row whose id column equals position and decodes it; if
   * several rows match, the last non-null blob wins. The result, possibly null, is written to
   * saves.Logo, and the caller gets defaultLogo in place of null. Query errors are swallowed, and
   * an OutOfMemoryError while decoding only prints a trace, leaving whatever bitmap was decoded
   * earlier.
   */
  private Bitmap LoadArtWorkByFileName(Context context, Saves saves, int position) {
    Cursor mCursor = null;
    Bitmap image = null;

    try {
      Log.i("LoadArtWorkByFileName +++", "CALLED " + position);
      NewsSqlHelper databaseHelper = new NewsSqlHelper(context);
      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      String where = "id" + " = ?";
      String newsIdStr = position + "";
      mCursor = db.query("saves", null, where, new String[]{newsIdStr}, null, null, null);
      Log.i("cursor", "" + mCursor.getCount());
      Bitmap bmp = null;
      while (mCursor.moveToNext()) {
        // Index 5 depends on the saves table's column order, because the query selects every
        // column.
        byte[] artwork = mCursor.getBlob(5);
        if (artwork != null) {
          bmp = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
          image = bmp;
        }
      }
      db.close();
    } catch (OutOfMemoryError ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
    }
    saves.Logo = image;
    if (image == null) {
      return defaultLogo;
    } else {
      return image;
    }
  }

  @Override
  public long getItemId(int arg0) {
    // The id is just the position, so it shifts for later rows whenever an item is removed.
    return arg0;
  }

  /**
   * Fades an ImageView in over 500 ms the first time each URI finishes loading; the static list is
   * shared by every instance and by the listener built in getView, and nothing here ever clears
   * it.
   */
  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * synchronizedList makes each single contains or add call thread-safe.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
  }

  class ViewHolder {
    TextView textView_song_name, textView_radio_name, textView_date;
    ImageView ImageView_ArtWork;

    public ViewHolder(View view) {

      ImageView_ArtWork = (ImageView) view.findViewById(R.id.ImageView_ArtWork);
      textView_song_name = (TextView) view.findViewById(R.id.textView_song_name);
      textView_radio_name = (TextView) view.findViewById(R.id.textView_radio_name);
      textView_date = (TextView) view.findViewById(R.id.textView_date);
      // Only the page-name view receives the typeface supplied by Database.GetFont.
      textView_song_name.setTypeface(Database.GetFont(context));
    }
  }
}
