/*
 * Adapter of MenuData cells that reuses the continent cell layout: each cell shows the drawable
 * whose resource id is in Id and the Title text. The list is kept by reference and item ids are
 * positions.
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

public class SingleWebNews extends BaseAdapter {
  List<MenuData> Menus;
  Context context;

  public SingleWebNews(Context context, List<MenuData> data) {
    this.Menus = data;
    this.context = context;
  }

  @Override
  public int getCount() {
    return Menus.size();
  }

  @Override
  public Object getItem(int arg0) {
    return Menus.get(arg0);
  }

  @Override
  public View getView(int pos, View child, ViewGroup container) {
    View myCustomView = null;
    ViewHolder holder = null;
    // Same cell as a continent: an image and a name.
    if (child == null) {
      LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      myCustomView = l.inflate(R.layout.single_view_continent_layout, container, false);
      holder = new ViewHolder(myCustomView);
      // Tagging the holder lets a recycled view skip the findViewById calls.
      myCustomView.setTag(holder);
    } else {
      myCustomView = child;
      holder = (ViewHolder) myCustomView.getTag();
    }

    MenuData md = Menus.get(pos);
    // Id is a drawable resource id; 0 leaves the image empty.
    holder.imageViewMenu.setImageResource(md.Id);
    holder.textViewTitle.setText(md.Title);

    return myCustomView;
  }

  @Override
  public long getItemId(int arg0) {
    // The position is used as the id, since Id holds a drawable, not a row id.
    return arg0;
  }

  class ViewHolder {
    ImageView imageViewMenu;
    TextView textViewTitle;

    public ViewHolder(View view) {
      imageViewMenu = (ImageView) view.findViewById(R.id.imageView1);
      textViewTitle = (TextView) view.findViewById(R.id.textView_contient_name);
    }
  }
}
