/*
 * Adapter rows for a list of News. Each row shows the site name in the app font and its logo,
 * loaded by Universal Image Loader, with the app logo shown while loading, for an empty URL and on
 * failure. It also keeps a set of selected positions that the multi-select bar toggles, reads
 * through getSelectedIds and clears with removeSelection.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * List adapter of My news; it tracks the selected rows, keyed by position, for multi-select removal.
 */
public class SingleViewFavouriteNews extends ArrayAdapter<News> {

  Context context;
  int resource;
  DisplayImageOptions options;
  private SparseBooleanArray mSelectedItemsIds;

  public SingleViewFavouriteNews(Context context, int resource, List<News> data) {
    super(context, resource, data);
    this.context = context;
    this.resource = resource;
    mSelectedItemsIds = new SparseBooleanArray();
    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo).showImageForEmptyUri(R.drawable.logo)
        .showImageOnFail(R.drawable.logo).cacheInMemory(true).cacheOnDisk(true).build();
    // Each new adapter calls init on the shared ImageLoader; the library keeps its first
    // configuration and ignores later ones.
    ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
  }

  public void removeSelection() {
    // A fresh array rather than a cleared one, so an array returned earlier by getSelectedIds
    // keeps its content.
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  public void toggleSelection(int position) {
    // Stored positions are only ever true, because toggling a selected one deletes its key; size()
    // therefore counts the selected rows.
    if (!mSelectedItemsIds.get(position)) mSelectedItemsIds.put(position, true);
    else mSelectedItemsIds.delete(position);
    notifyDataSetChanged();
  }

  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    // The font is set once, when the row is inflated; recycled rows keep it.
    if (child == null) {
      child = LayoutInflater.from(context).inflate(resource, container, false);
      ((TextView) child.findViewById(R.id.textVie_station_name)).setTypeface(Database.GetFont(context));
    }
    News nn = getItem(pos);
    ((TextView) child.findViewById(R.id.textVie_station_name)).setText(nn.name);
    ImageLoader.getInstance().displayImage(nn.LogoUrl, (ImageView) child.findViewById(R.id.ImageViewCountry), options);
    return child;
  }
}
