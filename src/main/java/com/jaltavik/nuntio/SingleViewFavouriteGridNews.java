/*
 * Adapts a list of News items into grid cells, each showing a name and a logo loaded by URL
 * through the Universal Image Loader singleton. The constructor decodes two fallback bitmaps,
 * builds display options and configures the loader, and getView then reuses recycled cells through
 * a ViewHolder tag. Selection is kept per position in a SparseBooleanArray; toggleSelection,
 * selectView and removeSelection change it, each followed by notifyDataSetChanged. LoadLogo
 * decodes a logo blob from the mynews table. Logos fade in once per URI, tracked in a static list
 * in the nested listener class.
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
import java.util.LinkedList;
import java.util.List;

public class SingleViewFavouriteGridNews extends BaseAdapter {

  /**
   * Default is LoadLogo's fallback and DefaultGrid holds the logo drawable; both stay null when
   * decoding fails, because the catches swallow the error.
   */
  Bitmap Default = null, DefaultGrid = null;
  Context context;
  /**
   * The caller's list, held by reference; remove and getItems act on that same list.
   */
  List<News> Stations;
  DisplayImageOptions options;
  private ImageLoader imageLoader;
  /**
   * Holds only selected positions, as true; deselecting deletes the key.
   */
  private SparseBooleanArray mSelectedItemsIds;
  private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

  public SingleViewFavouriteGridNews(Context context, List<News> data) {
    this.context = context;
    this.Stations = data;
    mSelectedItemsIds = new SparseBooleanArray();
    try {

      Default = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
      DefaultGrid = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
    } catch (OutOfMemoryError e) {

    } catch (Exception e) {

    }

    // Every fallback state shows the logo drawable, so an item with a null or empty LogoUrl still
    // gets one; images are cached in memory and on disk, EXIF-rotated and drawn with 20 px rounded
    // corners.
    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo).showImageForEmptyUri(R.drawable.logo)
        .showImageOnFail(R.drawable.logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20)).build();

    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    // NORM_PRIORITY is 5, so loader threads run at priority 3, below the default.
    config.threadPriority(Thread.NORM_PRIORITY - 2);
    // Keeps one decoded size per URI in the memory cache instead of a copy for each target size.
    config.denyCacheImageMultipleSizesInMemory();
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
    // Last-in-first-out loading serves the cells the user scrolled to most recently first.
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.writeDebugLogs(); // Remove for release app

    // Initialize ImageLoader with configuration.
    imageLoader = ImageLoader.getInstance();
    // If the singleton is already initialised, this init is ignored with a warning, so the first
    // configuration built wins.
    imageLoader.init(config.build());
  }

  @Override
  public int getCount() {
    return Stations.size();
  }

  @Override
  public Object getItem(int arg0) {
    return Stations.get(arg0);
  }

  public void removeSelection() {
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  public void remove(News object) {
    Stations.remove(object);
    notifyDataSetChanged();
  }

  public List<News> getItems() {
    return Stations;
  }

  public void toggleSelection(int position) {
    // An absent key reads as false, so toggling an unselected position selects it; for example,
    // toggling 2 and then 5 gives a count of 2, and toggling 2 again drops it to 1.
    selectView(position, !mSelectedItemsIds.get(position));
  }

  public void selectView(int position, boolean value) {
    if (value) mSelectedItemsIds.put(position, value);
    else mSelectedItemsIds.delete(position);
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  /**
   * Returns the live array; once removeSelection swaps in a new one, an earlier reference still
   * holds the old selections.
   */
  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;
    ViewHolder holder = null;
    // Inflates and looks up views only when no recycled cell is offered; the holder travels on the
    // view's tag for reuse.
    if (child == null) {
      LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      myCustomView = l.inflate(R.layout.single_home_news_grid, container, false);
      holder = new ViewHolder(myCustomView);

      myCustomView.setTag(holder);
    } else {
      myCustomView = child;
      holder = (ViewHolder) myCustomView.getTag();
    }
    // Any exception in this block is swallowed, and the cell is returned showing whatever it
    // already showed.
    try {
      News nn = Stations.get(pos);
      // Each bind sets the text and requests a logo, overwriting what a recycled cell displayed.
      holder.StationName.setText(nn.name);
      // The listener keeps its displayed images in AnimateFirstDisplayListener's shared list, so
      // an image fades in for 500 ms only on its first display.
      imageLoader.displayImage(nn.LogoUrl, holder.StationLogo, options, new ImageLoadingListener() {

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

    }

    return myCustomView;
  }

  /**
   * Decodes the blob in column 15 of the mynews row whose id column equals id; if several rows
   * match, the last non-null blob wins. The result, possibly null, is stored in news.Logo, and
   * Default is returned in place of null. Query errors are swallowed, and an OutOfMemoryError
   * while decoding keeps whatever was decoded earlier.
   */
  private Bitmap LoadLogo(Context context, News news, int id) {
    Cursor mCursor = null;
    Bitmap image = null;

    try {
      Log.i("LoadStationById", "CALLED " + id);
      NewsSqlHelper songsDataHelper = new NewsSqlHelper(context);
      SQLiteDatabase db = songsDataHelper.getWritableDatabase();
      String where = "id" + " = ?";
      String newsIdStr = id + "";
      mCursor = db.query("mynews", null, where, new String[]{newsIdStr}, null, null, null);
      Log.i("cursor", "" + mCursor.getCount());
      Bitmap bmp = null;
      while (mCursor.moveToNext()) {
        // Index 15 is tied to the mynews column order, because the query selects every column.
        byte[] artwork = mCursor.getBlob(15);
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
    news.Logo = image;

    return image == null ? Default : image;

  }

  @Override
  public long getItemId(int arg0) {
    // Ids equal positions, so they shift after a removal.
    return arg0;
  }

  /**
   * Fades a view in over 500 ms only the first time a given URI loads. The static list is separate
   * from the one in SingleSaveWebPage and is shared by every listener in this adapter.
   */
  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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

  /**
   * Caches the name text and logo image of one grid cell, so findViewById runs once per inflated
   * cell.
   */
  class ViewHolder {
    TextView StationName;
    ImageView StationLogo;

    public ViewHolder(View view) {
      StationName = (TextView) view.findViewById(R.id.textView_Grid_Station);
      StationLogo = (ImageView) view.findViewById(R.id.ImageView_Grid_Station);
    }
  }
}
