/*
 * Adapter of Region cells, each showing the region's drawable and its name. It keeps the caller's
 * list by reference, so changes to that list show after notifyDataSetChanged. Item ids are
 * positions, so they change whenever the list is reordered.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SingleViewRegion extends BaseAdapter {
  List<Region> Regions;
  Context context;

  public SingleViewRegion(Context context, List<Region> data) {
    this.Regions = data;
    this.context = context;
  }

  @Override
  public int getCount() {
    return Regions.size();
  }

  @Override
  public Object getItem(int arg0) {
    return Regions.get(arg0);
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;
    ViewHolder holder = null;
    // A region cell has the shape of a country cell: its flag and its name.
    if (child == null) {
      LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      myCustomView = l.inflate(R.layout.singleview_country_layout, container, false);
      holder = new ViewHolder(myCustomView);
      // The holder is stored as the view's tag on first inflate, so a recycled cell skips the
      // findViewById calls.
      myCustomView.setTag(holder);
    } else {
      myCustomView = child;
      holder = (ViewHolder) myCustomView.getTag();
    }

    Region sn = Regions.get(pos);
    // imageIds is 0 when the region has no flag drawable, which leaves the image empty.
    holder.imageViewRegion.setImageResource(sn.imageIds);
    holder.textViewRegionName.setText(sn.RegionName);

    return myCustomView;
  }

  @Override
  public long getItemId(int arg0) {
    return arg0;
  }

  /**
   * Caches the two child views of one cell.
   */
  class ViewHolder {
    TextView textViewRegionName;
    ImageView imageViewRegion;

    public ViewHolder(View view) {
      imageViewRegion = (ImageView) view.findViewById(R.id.ImageViewCountry);
      textViewRegionName = (TextView) view.findViewById(R.id.textViewCountry);
    }
  }
}
