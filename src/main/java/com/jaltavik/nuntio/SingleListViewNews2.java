/*
 * Binds a list of News items to ListView rows with a name, a description, a rounded logo loaded by
 * Universal Image Loader, and a favourite star. It also keeps a position-keyed selection set for
 * multi-select use. The constructor reads the favourite ids and initializes the ImageLoader
 * singleton that getView uses. A star click inserts or deletes the item in the local table through
 * NewsSqlHelper and then reloads the ids. Logo bitmaps for saving come from LoadArtWorkByFileName,
 * which reads stored bytes from a recent table, because the image loader callbacks here never set
 * News.Logo.
 */
package com.jaltavik.nuntio;

import android.content.ContentValues;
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

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SingleListViewNews2 extends BaseAdapter {

	Context context;
	List<News> NewsList;
	/**
	 * Favourite ids from the database; AlreadyFavStation searches it, and it is reassigned after
	 * each star click.
	 */
	List<Integer> ListId;
	ImageView ImageView_favourites, ImageView_play, StationLogo;
	NewsSqlHelper newsSqlHelper;
	Bitmap Default = null;
	/**
	 * Fallback bitmap returned by LoadArtWorkByFileName when no stored logo decodes; stays null if
	 * decoding fails.
	 */
	Bitmap defaultLogo ;
	/**
	 * Selected row positions mapped to true; unselected positions are removed, never stored as
	 * false.
	 */
	private SparseBooleanArray mSelectedItemsIds;


	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public SingleListViewNews2(Context context, List<News> data) {

		this.context = context;
		this.NewsList = data;
		// Loaded once at construction, so star icons follow this snapshot until a click refreshes
		// it.
		ListId = Database.LoadIDFavouriteStation(context);
		
		
		this.context = context;
		mSelectedItemsIds = new SparseBooleanArray();
		
		
		
		try {
			
			defaultLogo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Default = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
		} catch (OutOfMemoryError e2) {
		} catch (Exception e2) {
		}

		// Create global configuration and initialize ImageLoader with this
		// configuration
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo)
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				 .displayer(new RoundedBitmapDisplayer(20))
				.build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so loader threads get priority 3 and yield to the UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		// Cache files on disk are named by the MD5 of the URI, so any URL yields a valid file
		// name.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// Newest requests first, so the rows currently on screen load before ones that have
		// already scrolled past.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Configures the process-wide loader that getView later reaches through getInstance().
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Returns true at the first ListId entry equal to Id; an empty list or no match gives false.
	 */
	boolean AlreadyFavStation(int Id)
    {
    	boolean done=false;
    	for(int i=0;i<ListId.size();i++)
    	{
    		int id=ListId.get(i);
    		if(id==Id)
    		{
    			done=true;
    			break;
    		}
    		
    	}
    	return done;
    }
	
	@Override
	public int getCount() {
		return NewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return NewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an item's id changes once items before it are removed.
		return position;
	}
	
	public void removeSelection() {
		// Replaces the map instead of clearing it, so an array obtained earlier from
		// getSelectedIds keeps its old contents.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void remove(News object) {
		// Removes the first element equal to object and redraws; selection keys are positions and
		// are not shifted by this.
		NewsList.remove(object);
		notifyDataSetChanged();
	}

	public List<News> getItems() {
		// Returns the list the adapter reads, so changes made through it show up after
		// notifyDataSetChanged.
		return NewsList;
	}

	public void toggleSelection(int position) {
		// A missing key reads as false, so an unselected position becomes selected and a selected
		// one becomes unselected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	// Remove selection after unchecked
	public void selectView(int position, boolean value) {
		// Deleting rather than storing false keeps getSelectedCount equal to the number of
		// selected rows; for example, selecting 2 and 5 and then clearing 2 leaves a size of 1.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	// Get number of selected item
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	// Get total selected item
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}
	
	@Override
	public View getView(final int CurrentIndex, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates and creates the holder only for a new row; a recycled view supplies its holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.singleview_news, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			News mynews = NewsList.get(CurrentIndex);

			String LogoUrl = mynews.LogoUrl;

			ImageView_favourites = (ImageView) convertView
					.findViewById(R.id.ImageView_favourites);

			// The position rides in the tag so the click handler finds the right item even after
			// the view is reused for another row.
			ImageView_favourites.setTag(CurrentIndex);

			Log.i("stationname", NewsList.get(CurrentIndex).name + ":"
					+ NewsList.get(CurrentIndex).id);
			
            // Both branches set the icon, since a recycled star would otherwise keep the previous
            // row's state.
            if(AlreadyFavStation(NewsList.get(CurrentIndex).id))
            {
            	Log.i("AlreadyFavStation", NewsList.get(CurrentIndex).id+" "+NewsList.get(CurrentIndex).name);
            	ImageView_favourites.setImageResource(R.drawable.star);
            }
            else
            {

            	ImageView_favourites.setImageResource(R.drawable.star_grey);	
            }
            
			// A fresh listener per bind replaces whatever the recycled view held.
			ImageView_favourites.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					newsSqlHelper = new NewsSqlHelper(context);
					SQLiteDatabase newsdb = newsSqlHelper.getWritableDatabase();

                     int id=NewsList.get((Integer) v.getTag()).id;
					// Decided from ListId at click time: a known id turns the star grey and its
					// rows are deleted; an unknown one turns the star filled and the item is
					// inserted.
					if (AlreadyFavStation(id)) {
						((ImageView) v).setImageResource(R.drawable.star_grey);

						DeleteStationFromLocalDatabase(newsdb,
								NewsList.get((Integer) v.getTag()).id);
					} else {
						((ImageView) v).setImageResource(R.drawable.star);
						InsertDataIntoLocalDataBase(newsdb, NewsList.get((Integer) v
								.getTag()));
					}
					newsdb.close();
					
					// Refreshing after the write makes the next bind and the next click see this
					// change.
					ListId=Database.LoadIDFavouriteStation(context);

				}
			});

			holder.StationName.setText(NewsList.get(CurrentIndex).name);
			

			String Description = NewsList.get(CurrentIndex).description;

			// The literal text "null", or no description at all, is shown as an empty description.
			if (Description == null || Description.equals("null")) {
				Description = "";
			} else {
				Description = NewsList.get(CurrentIndex).description;
			}
			
			holder.StationDiscrption.setText(Description);

			Log.i("recent", "recent:"+NewsList.get(CurrentIndex).LogoUrl);
			// Starts an asynchronous load into the row's logo view; unlike the fade-in listener
			// below, nothing here writes to News.Logo.
			ImageLoader.getInstance().displayImage(NewsList.get(CurrentIndex).LogoUrl,
													holder.StationLogo, options, new ImageLoadingListener() {
															// Created per bind, so it only remembers URIs
															// completed through this one listener.
															final List<String> displayedImages = Collections
																	.synchronizedList(new LinkedList<String>());

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {

															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {
																
															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {
																if (loadedImage != null) {
																	ImageView imageView = (ImageView) view;
																	boolean firstDisplay = !displayedImages
																			.contains(imageUri);
																	// The first completion seen by this listener fades
																	// in over 500 ms and records the URI.
																	if (firstDisplay) {
																		FadeInBitmapDisplayer
																				.animate(
																						imageView,
																						500);
																		displayedImages
																				.add(imageUri);
																	}
																}
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {
															
															}
														});

		} catch (Exception e) {
		}

		// Exceptions while binding are swallowed, and the view is returned with whatever had been
		// set before the failure.
		return convertView;
	}

	

	private int DeleteStationFromLocalDatabase(SQLiteDatabase newsdb,
			int StationId) {
		Log.i("DeleteStationFromLocalDatabase", StationId + " ");
		// Bind argument built from the int, e.g. 42 as "42"; the return value is the count of
		// deleted rows, 0 if none matched.
		int recordDeleted = newsdb
				.delete("mynews", "id=?", new String[] { StationId + "" });

		Log.e("DeleteStationFromLocalDatabase", "DELETED " + recordDeleted);
		return recordDeleted;

	}
	
	// Reads the stored logo of a recent news entry, falling back to the default logo
	private Bitmap LoadArtWorkByFileName(Context context, final int position,
			final News song, int ID) {
		Bitmap picture = null;

        try {
        	Log.i("LoadArtWorkByFileName +++","CALLED "+ID);

            SQLiteDatabase newsdb = new NewsSqlHelper(context).getWritableDatabase();


            // Selects every column of rows in the recent table whose id equals ID.
            Cursor cursor =newsdb.query("recent", null, "id = ?", new String[] {  ""+ID }, null, null, null);

            Log.i("cursor", ""+cursor.getCount());

            while (cursor.moveToNext())
            {
                // Column index 15 of the recent table is read as the logo bytes; when several rows
                // match, the last non-null blob decoded wins.
                byte[] bb = cursor.getBlob(15);

                if (bb != null){

                    // A blob that cannot be decoded gives null, so the fallback below still
                    // applies.
                    picture = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                }

            }

            newsdb.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
        }
       

        // The News item always receives a bitmap here: the decoded one, or defaultLogo when
        // nothing decoded.
        song.Logo = picture == null ? defaultLogo : picture;

        if(picture==null)
		{
			picture=defaultLogo;
		}

		// Null only when no stored logo decoded and defaultLogo itself failed to decode in the
		// constructor.
		return picture;
	}

	private void InsertDataIntoLocalDataBase(SQLiteDatabase newsdb,
			News News) {
		try {
			Log.i("InsertDataIntoLocalDataBase", News.id + "");
			Date date = new Date();
			Timestamp timestamp = new Timestamp(date.getTime());

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			int id = News.id;
			String code = News.code;
			String city = News.city;
			String city_code = News.city_code;
			String countryCode = News.countryCode;
			String mobileUrl = News.mobileUrl;
			String name = News.name;
			String description = News.description;
			String normalUrl = News.normalUrl;
			String type = News.type;
			String category = News.category;
			String state = News.state;
			String twitterUrl = News.twitterUrl;
			String LogoUrl = News.LogoUrl;
			// Within this class, News.Logo is set only by LoadArtWorkByFileName; the image loader
			// callbacks never store it.
			Bitmap Logo=News.Logo;
			byte[] Logo_byte = null;

			// A null Logo makes compress throw; the catch leaves Logo_byte null and the column is
			// written as NULL.
			try {
				Logo.compress(Bitmap.CompressFormat.PNG,
						100, stream);
				Logo_byte = stream.toByteArray();
			} catch (Exception e) {
			}

			ContentValues contentValue = new ContentValues();
			// Put column/value pairs into contentValues as like as Hashmap
			contentValue.put("id", id);
			contentValue.put("code", code);
			contentValue.put("city", city);
			contentValue.put("city_code", city_code);
			contentValue.put("countryCode", countryCode);
			contentValue.put("mobileUrl", mobileUrl);
			contentValue.put("name", name);
			contentValue.put("description", description);
			contentValue.put("normalUrl", normalUrl);
			contentValue.put("type", type);
			contentValue.put("category", category);
			contentValue.put("state", state);
			contentValue.put("twitterUrl", twitterUrl);
			contentValue.put("LogoUrl", LogoUrl);
			// Epoch milliseconds of this insert, equal to date.getTime().
			contentValue.put("inserted_at", timestamp.getTime());

			if (Logo_byte == null) {
				contentValue.putNull("Logo");
			} else {
				contentValue.put("Logo", Logo_byte);
			}

			// "description" is SQLite's null-column hack, used only if no values are present; id
			// is always put, so it never applies.
			newsdb.insert(
					"myNews",
					"description", contentValue);
			Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
		} catch (Exception e) {
			Log.i("Exception:InsertData", e.getMessage());
		}

	}

	class ViewHolder {
		TextView StationName,StationDiscrption;
		ImageView StationLogo;

		public ViewHolder(View Item) {

			StationName = (TextView) Item
					.findViewById(R.id.textVie_station_name);
			// The font is set only when the holder is created, and recycled rows keep it.
			StationName.setTypeface(Database.GetFont(context));
			StationDiscrption = (TextView) Item
					.findViewById(R.id.textVie_station_description);
			StationLogo = (ImageView) Item.findViewById(R.id.ImageViewCountry);
			// Shown until the image loader swaps in its loading image.
			StationLogo.setImageResource(R.drawable.default_radio_logo);
		}
	}


	/**
	 * Displays image with "fade-in" effect
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every instance because it is static, so each URI fades in at most once per
		 * process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An unseen URI animates for 500 ms and is then recorded, so later displays skip
				// the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
