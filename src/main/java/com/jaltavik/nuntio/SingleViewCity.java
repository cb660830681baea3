/*
 * Adapts a list of City objects into list rows that show only each city's name, reusing recycled
 * row views through a ViewHolder stored as the view's tag.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SingleViewCity extends BaseAdapter {
  /**
   * The caller's list, kept by reference; its changes show after notifyDataSetChanged.
   */
  List<City> Cities;
  Context context;

  public SingleViewCity(Context context, List<City> data) {
    this.Cities = data;
    this.context = context;

  }

  @Override
  public int getCount() {
    return Cities.size();
  }

  @Override
  public Object getItem(int arg0) {
    return Cities.get(arg0);
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;
    ViewHolder holder = null;
    // A null child means no recycled view is on offer, so a row is inflated and its holder tagged;
    // otherwise the tag spares repeated findViewById calls.
    if (child == null) {
      LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      myCustomView = l.inflate(R.layout.single_view_city, container, false);
      holder = new ViewHolder(myCustomView);
      myCustomView.setTag(holder);
    } else {
      myCustomView = child;
      holder = (ViewHolder) myCustomView.getTag();

    }

    City sn = Cities.get(pos);
    holder.textView_region_name.setText(sn.CityName);

    return myCustomView;
  }

  @Override
  public long getItemId(int arg0) {
    // Ids are positions, so they change whenever the list does.
    return arg0;
  }

  class ViewHolder {
    TextView textView_region_name;

    public ViewHolder(View view) {
      textView_region_name = (TextView) view.findViewById(R.id.textView_region_name);

    }
  }
}
