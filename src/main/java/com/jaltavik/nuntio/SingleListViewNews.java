/*
 * Binds a list of News items to ListView rows that show a name, a description, a logo loaded in
 * the background by Universal Image Loader, and a star that marks the item as a favourite. The
 * constructor reads the favourite ids through Database and initializes the ImageLoader singleton
 * that getView uses later. A star click inserts the item into the local table through
 * NewsSqlHelper, or deletes it, and then reloads the id list so later binds show the new state.
 * The image loader callback stores the loaded bitmap on the News item, so a later insert can save
 * it as PNG bytes.
 */
package com.jaltavik.nuntio;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SingleListViewNews extends BaseAdapter {

	Context context;
	List<News> NewsList;
	/**
	 * Ids of favourite stations read from the database, searched by AlreadyFavStation and replaced
	 * after every star click.
	 */
	List<Integer> ListId;
	ImageView ImageView_favourites, ImageView_play, StationLogo;
	private ImageLoader imageLoader;
	NewsSqlHelper newsSqlHelper;
	/**
	 * Decoded copy of the logo drawable; it stays null if decoding throws or runs out of memory.
	 */
	Bitmap Default = null;

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public SingleListViewNews(Context context, List<News> data) {

		this.context = context;
		this.NewsList = data;

		// Read once here; every row's star state depends on this list until a click reloads it.
		ListId = Database.LoadIDFavouriteStation(context);
		
		try {
			Default = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}

		// Create global configuration and initialize ImageLoader with this
		// configuration
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo)
				.showImageForEmptyUri(R.drawable.default_radio_logo)
				.showImageOnFail(R.drawable.default_radio_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps a single decoded size per URI in the memory cache instead of one entry per target
		// view size.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache files are named by the MD5 hash of the image URI, so any URL maps to a valid
		// file name.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// Last in, first out: the newest requests, from rows just scrolled into view, are served
		// before older ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Sets up the process-wide singleton that getView reaches through
		// ImageLoader.getInstance().
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Linear scan of ListId that stops at the first id equal to Id; returns false for an empty
	 * list or no match.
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
		// The row position serves as the item id, so the id of an item changes when it moves in
		// NewsList.
		return position;
	}

	@Override
	public View getView(final int CurrentIndex, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a new row is inflated and has its children looked up; a recycled row reuses the
		// ViewHolder kept in its tag.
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

			// The tag holds the row position so the click handler looks up the item at click time;
			// a recycled star gets its new position here.
			ImageView_favourites.setTag(CurrentIndex);

			Log.i("stationname", NewsList.get(CurrentIndex).name + ":"
					+ NewsList.get(CurrentIndex).id);
			
            // Set on every bind because a recycled row still shows the previous row's icon: a
            // filled star for favourites, a grey one otherwise.
            if(AlreadyFavStation(NewsList.get(CurrentIndex).id))
            {
            	Log.i("AlreadyFavStation", NewsList.get(CurrentIndex).id+" "+NewsList.get(CurrentIndex).name);
            	ImageView_favourites.setImageResource(R.drawable.star);
            }
            else
            {
            	ImageView_favourites.setImageResource(R.drawable.star_grey);	
            }
            
			// Each bind installs a new listener, replacing the one from the view's previous row.
			ImageView_favourites.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					newsSqlHelper = new NewsSqlHelper(context);
					SQLiteDatabase newsdb = newsSqlHelper.getWritableDatabase();

                     int id=NewsList.get((Integer) v.getTag()).id;
					// Toggle on the current database state: for example, if id 7 is in ListId, the
					// icon turns grey and rows with id 7 are deleted; otherwise the item is
					// inserted with its current Logo.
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
					
					// Reloaded after the write so the next AlreadyFavStation call reflects this
					// click.
					ListId=Database.LoadIDFavouriteStation(context);

				}
			});

			holder.StationName.setText(NewsList.get(CurrentIndex).name);

			String Description = NewsList.get(CurrentIndex).description;

			// The literal text "null" is shown as an empty description.
			if (Description.equals("null")) {
				Description = "";
			} else {
				Description = NewsList.get(CurrentIndex).description;
			}

			holder.StationDiscrption.setText(Description);

			// Loads LogoUrl into the row's logo view with the options above; the listener also
			// records the loaded bitmap on the News item.
			ImageLoader.getInstance().displayImage(LogoUrl,
													holder.StationLogo, options, new ImageLoadingListener() {
															// This list belongs to the one listener created for
															// this bind, so it only tracks loads started by this
															// call.
															final List<String> displayedImages = Collections
																	.synchronizedList(new LinkedList<String>());

															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {
																// Clears the earlier bitmap so the item holds no
																// logo from a previous load while this one runs.
																NewsList.get(
																		CurrentIndex).Logo = null;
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
																	if (firstDisplay) {
																		FadeInBitmapDisplayer
																				.animate(
																						imageView,
																						500);
																		displayedImages
																				.add(imageUri);
																		// Kept so InsertDataIntoLocalDataBase can save it;
																		// CurrentIndex is the position captured when this
																		// bind ran.
																		NewsList.get(
																				CurrentIndex).Logo = loadedImage;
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

		// Any exception during binding is swallowed, and the row is returned with whatever the
		// earlier steps had set.
		return convertView;
	}

	private int DeleteStationFromLocalDatabase(SQLiteDatabase newsdb,
			int StationId) {
		Log.i("DeleteStationFromLocalDatabase", StationId + " ");
		// Removes rows whose id equals StationId, passed as a bind argument (42 becomes "42");
		// returns the number removed, 0 when none matched.
		int recordDeleted = newsdb
				.delete("mynews", "id=?", new String[] { StationId + "" });

		Log.e("DeleteStationFromLocalDatabase", "DELETED " + recordDeleted);
		return recordDeleted;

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
			Bitmap Logo=News.Logo;
			byte[] Logo_byte = null;

			// If Logo is null, compress throws, the catch leaves Logo_byte null, and the Logo
			// column is written as NULL below.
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
			// Epoch milliseconds of the insert; a Timestamp built from date.getTime() returns that
			// same value.
			contentValue.put("inserted_at", timestamp.getTime());

			if (Logo_byte == null) {
				contentValue.putNull("Logo");
			} else {
				contentValue.put("Logo", Logo_byte);
			}

			// The second argument is SQLite's null-column hack, used only for an empty
			// ContentValues, which cannot occur here because id is always put.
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
			// The font from Database is applied once, when the row is first inflated, and recycled
			// rows keep it.
			StationName.setTypeface(Database.GetFont(context));
			StationDiscrption = (TextView) Item
					.findViewById(R.id.textVie_station_description);
			StationLogo = (ImageView) Item.findViewById(R.id.ImageViewCountry);
			// Placeholder shown until the image loader displays its own loading image.
			StationLogo.setImageResource(R.drawable.default_radio_logo);
		}
	}


	/**
	 * Displays image with "fade-in" effect
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so all instances share one list, and a URI fades in only the first time any of
		 * them displays it in this process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI not yet recorded is animated over 500 ms and then recorded, so later
				// displays appear without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
