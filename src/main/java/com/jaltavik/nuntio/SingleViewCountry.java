/*
 * Adapts a list of Country objects into list rows showing a flag image and a name. A row is
 * inflated only when no recycled view is supplied, and its views are kept in a ViewHolder stored
 * as the view's tag.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SingleViewCountry extends BaseAdapter {
  List<Country> Countries;
  Context context;

  public SingleViewCountry(Context context, List<Country> data) {
    this.Countries = data;
    this.context = context;

  }

  @Override
  public int getCount() {
    return Countries.size();
  }

  @Override
  public Object getItem(int arg0) {
    return Countries.get(arg0);
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;
    ViewHolder holder = null;
    // Inflation and view lookup happen once per row view; a recycled child already carries its
    // ViewHolder in the tag.
    if (child == null) {
      LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      myCustomView = l.inflate(R.layout.singleview_country_layout, container, false);
      holder = new ViewHolder(myCustomView);
      myCustomView.setTag(holder);
    } else {
      myCustomView = child;
      holder = (ViewHolder) myCustomView.getTag();

    }

    Country sn = Countries.get(pos);
    Log.i("getView", "" + sn.CountryName + " " + sn.imageIds + " " + sn.Iso);
    // imageIds is used as a drawable resource id and is set on every bind, so a recycled row never
    // keeps the previous country's flag.
    holder.imageViewCountry.setImageResource(sn.imageIds);
    holder.textViewCountryName.setText(sn.CountryName);

    return myCustomView;
  }

  @Override
  public long getItemId(int arg0) {
    // The position doubles as the row id.
    return arg0;
  }

  class ViewHolder {
    TextView textViewCountryName;
    ImageView imageViewCountry;

    public ViewHolder(View view) {
      imageViewCountry = (ImageView) view.findViewById(R.id.ImageViewCountry);
      textViewCountryName = (TextView) view.findViewById(R.id.textViewCountry);

    }
  }
}
