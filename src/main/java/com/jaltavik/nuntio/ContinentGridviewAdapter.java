/*
 * Supplies a grid with eight continent cells, each an image and a localized name. The constructor
 * pairs the R.array.Continent strings with a fixed list of drawables by index, and getView
 * inflates single_view_continent_layout cells, caching their child views in a ViewHolder for
 * reuse.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContinentGridviewAdapter extends BaseAdapter {//list adapter
    Context context;
    ArrayList<Continent> ListContient;

    public ContinentGridviewAdapter(Context context) {
        this.context = context;
        ListContient = new ArrayList<Continent>();
        // Names come from resources in the same order as the drawables below: index 0 pairs with
        // africa and index 7 with antarctica, so both lists must keep that order.
        String ContinentNames[] = this.context.getResources()
                .getStringArray(R.array.Continent);
        int ImageContient[] = {R.drawable.africa,
                R.drawable.europe, R.drawable.north_america,
                R.drawable.south_america, R.drawable.central_america,
                R.drawable.asia, R.drawable.australia,
                R.drawable.antarctica};

        // The fixed bound 8 needs at least 8 names in R.array.Continent; fewer throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 8; i++) {
            Continent c = new Continent(ImageContient[i], ContinentNames[i]);
            ListContient.add(c);
        }
    }

    @Override
    public int getCount() {
        return ListContient.size();
    }

    @Override
    public Object getItem(int position) {
        return ListContient.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the list does not change after construction.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder as tag, so findViewById runs only when a
        // cell is first inflated.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_view_continent_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Continent con = ListContient.get(position);
        // An OutOfMemoryError or other failure while setting the image or text is dropped, leaving
        // the cell as it was, which for a recycled view means its previous content.
        try {
            holder.MyContient.setImageResource(con.ImageId);
            holder.ContientName.setText(con.ContinentName);

        } catch (OutOfMemoryError err) {

        } catch (Exception err) {

        }
        return view;
    }

    class ViewHolder {
        ImageView MyContient;
        TextView ContientName;

        public ViewHolder(View v) {
            MyContient = (ImageView) v.findViewById(R.id.imageView1);
            ContientName = (TextView) v.findViewById(R.id.textView_contient_name);
        }
    }
}
