/*
 * Shows the device's photo albums as a two-column grid of square tiles inside the drawer layout
 * supplied by BaseeActivity. onCreate builds the views and then starts an album load. The load
 * callback copies the result into the static albumsSorted list and refreshes the inner
 * ListAdapter, which draws each tile from that list. Tapping a tile opens GalleryImageListActivity
 * with the album's position and name. Because albumsSorted is static, every instance of this
 * activity shares the last loaded album list.
 */
package com.beltanor.mediacast.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.adapter.BaseFragmentAdapter;
import com.beltanor.mediacast.component.PhoneMediaControl;
import com.beltanor.mediacast.component.PhoneMediaControl.AlbumEntry;
import com.beltanor.mediacast.component.PhoneMediaControl.loadAlbumPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class GalleryImageActivity extends BaseeActivity
{

	private TextView			emptyView;
	/**
	 * Stays null until the first load finishes, so readers must treat null as no albums yet; it is
	 * replaced, not appended to, on each load.
	 */
	public static ArrayList<AlbumEntry>	albumsSorted;
	private Context				mContext;
	private Integer				cameraAlbumId	= null;
	private AlbumEntry			selectedAlbum	= null;
	private GridView			mView;
	private int					itemWidth		= 100;
	private ListAdapter			listAdapter;
	private View				contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mContext = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_gallery, null, false);
		// Index 0 places the content under any views the drawer already holds; drawer, builder,
		// notificationManager and NOTIFICATION_ID are not declared here and come from the parent
		// class.
		drawer.addView(contentView, 0);
		setUpToolBar(getResources().getString(R.string.menu_image));
		initializeView(contentView);
		overridePendingTransition(R.anim.activity_alpha_action_in,0);
		
		// The notification is only re-pointed at this activity when the application already holds
		// a notification intent, so this screen never creates the first notification.
		if (((ApplicationOwnGallery) getApplicationContext()).notificationIntent != null)
		{
			((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(this,
					GalleryImageActivity.class);
			((ApplicationOwnGallery) getApplicationContext()).notificationIntent.setAction(Intent.ACTION_MAIN);
			((ApplicationOwnGallery) getApplicationContext()).notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(this, 0,
					((ApplicationOwnGallery) getApplicationContext()).notificationIntent, 0);
			builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	private void initializeView(View view)
	{
		mView	= view.findViewById(R.id.grid_view);
		emptyView = view.findViewById(R.id.searchEmptyView);
		// Returning true consumes every touch on the empty view, so taps on it do not reach the
		// grid behind it.
		emptyView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		emptyView.setText("NoPhotos");
		mView.setAdapter(listAdapter = new ListAdapter(mContext));
		// The scroll position is read before the column setup and restored afterwards, so changing
		// the column count does not jump the grid back to the top.
		int index = mView.getFirstVisiblePosition();
		mView.setNumColumns(2);
		
		// Two columns with three gaps of dp(4) between and around them; for example, with
		// displaySize.x at 1080 and dp(4) returning 12, (1080 - 36) / 2 gives tiles 522 wide.
		itemWidth = (ApplicationOwnGallery.displaySize.x - ApplicationOwnGallery.dp(4) * 3) / 2;
		mView.setColumnWidth(itemWidth);
		
		listAdapter.notifyDataSetChanged();
		mView.setSelection(index);
		mView.setOnItemClickListener(new GridView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				
				Intent intent = new Intent(getApplicationContext(), GalleryImageListActivity.class);
				Bundle b = new Bundle();
				// Position is sent as a string, and it indexes albumsSorted in its current sorted
				// order, so the next screen must read the same list order.
				b.putString("Key_ID", "" + position);
				b.putString("Key_Name", "" + albumsSorted.get(position).bucketName);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		LoadAllAlbum();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				drawer.openDrawer(Gravity.START);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void LoadAllAlbum()
	{

		new PhoneMediaControl().setLoadalbumphoto(new loadAlbumPhoto()
		{
			@Override
			public void loadPhoto(ArrayList<AlbumEntry> loadedAlbums)
			{
				// Copying into a new list keeps later changes to the loader's list from affecting
				// what the adapter shows.
				albumsSorted = new ArrayList<AlbumEntry>(loadedAlbums);
				
				if (mView != null)
				{
					// The empty view is attached only after the first load, so the NoPhotos text
					// does not flash while albums are still loading.
					if (mView.getEmptyView() == null)
					{
						mView.setEmptyView(emptyView);
					}
				}
				if(listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		// The listener is registered before the load is started; the final argument is passed
		// unchanged to PhoneMediaControl.
		PhoneMediaControl.loadGalleryPhotosAlbums(mContext, 0);

	}

	private class ListAdapter extends BaseFragmentAdapter
	{
		private Context				mContext;
		private ImageLoader			imageLoader	= ImageLoader.getInstance();
		private DisplayImageOptions	options;

		public ListAdapter(Context context)
		{
			mContext = context;
			options  = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.nophotos)
										.showImageForEmptyUri(R.drawable.nophotos) 
										.showImageOnFail(R.drawable.nophotos)
										.cacheInMemory(true)
										.cacheOnDisc(true).considerExifParams(true).build();
			
			// ImageLoader is a shared singleton, and Universal Image Loader ignores a repeated
			// init once it has been configured, so creating several adapters keeps the first
			// configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		@Override
		public boolean isEnabled(int i)
		{
			return true;
		}

		@Override
		public int getCount()
		{
			// With no selected album the count is the number of albums, and 0 while albumsSorted
			// is still null.
			if (selectedAlbum != null)
			{
				return selectedAlbum.photos.size();
			} else
			{
				return albumsSorted != null ? albumsSorted.size() : 0;
			}

		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			if (view == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.photo_picker_album_layout, viewGroup, false);
			}

			// Size is reapplied on every bind, recycled views included, so each tile stays square
			// at itemWidth.
			ViewGroup.LayoutParams layoutparms = view.getLayoutParams();
			layoutparms.width = itemWidth;
			layoutparms.height = itemWidth;
			view.setLayoutParams(layoutparms);
			AlbumEntry entry = albumsSorted.get(i);
			ImageView imageView = view.findViewById(R.id.media_photo_image);
			
			if(entry.coverPhoto!=null && entry.coverPhoto.path!=null)
			{
				imageLoader.displayImage(("file://"+entry.coverPhoto.path), imageView, options);
			}
			else
			{
				imageView.setImageResource(R.drawable.nophotos);
			}
			TextView nameTextView = view.findViewById(R.id.album_name);
			nameTextView.setText(entry.bucketName);
			if (cameraAlbumId != null && entry.bucketId == cameraAlbumId)
			{
			}
			TextView countTextView = view.findViewById(R.id.album_count);
			// The count shows how many photos the album holds, not its position.
			countTextView.setText("" + entry.photos.size());
			return view;
		}

		@Override
		public int getItemViewType(int i) {
			// Two view types keep album tiles and photo tiles from being recycled into each other;
			// getViewTypeCount must stay at 2 to match.
			if (selectedAlbum != null)
			{
				return 1;
			} else
			{
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEmpty() {
			if (selectedAlbum != null)
			{
				return selectedAlbum.photos.isEmpty();
			} else
			{
				return albumsSorted == null || albumsSorted.isEmpty();
			}
		}
	}
}
