/*
 * Lists the device's videos grouped by folder, as a two-column grid of square tiles with one tile
 * per bucket. onCreate builds the grid, points the app notification at this activity, and asks
 * PhoneMediaVideoController for every video. The loadVideo callback keeps the full list in
 * videoDetailsList and a one-per-bucket list in arrayVideoDetails, then refreshes ListAdapter.
 * ListAdapter draws tiles from arrayVideoDetails, and a tap opens GalleryVideoListActivity with
 * the bucket name and the full video list.
 */
package com.beltanor.mediacast.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.adapter.BaseFragmentAdapter;
import com.beltanor.mediacast.component.PhoneMediaVideoController;
import com.beltanor.mediacast.component.PhoneMediaVideoController.VideoDetails;
import com.beltanor.mediacast.component.PhoneMediaVideoController.loadAllVideoMediaInterface;
import com.beltanor.mediacast.component.VideoThumbleLoader;

import java.util.ArrayList;

public class GalleryVideoActivity extends BaseeActivity implements
		loadAllVideoMediaInterface {
	private GridView mView;
	private TextView emptyView;
	private int itemWidth = 100;
	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_gallery, null, false);
		drawer.addView(view, 0);
		setUpToolBar(getResources().getString(R.string.menu_video));
		initializeView(view);
		overridePendingTransition(R.anim.activity_alpha_action_in,0);
		((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(
				this, GalleryVideoActivity.class);
		((ApplicationOwnGallery) getApplicationContext()).notificationIntent
				.setAction(Intent.ACTION_MAIN);
		((ApplicationOwnGallery) getApplicationContext()).notificationIntent
				.addCategory(Intent.CATEGORY_LAUNCHER);
		((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent
				.getActivity(this, 0,
						((ApplicationOwnGallery) getApplicationContext()).notificationIntent,
						0);
		builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
		notificationManager.notify(NOTIFICATION_ID, builder.build());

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

	private void initializeView(View view)
	{
		mView=view.findViewById(R.id.grid_view);
		mView.setAdapter(listAdapter = new ListAdapter(this));
		int index = mView.getFirstVisiblePosition();
		mView.setNumColumns(2);
		// Three gaps around two columns; with displaySize.x at 720 and dp(4) returning 8, (720 -
		// 24) / 2 gives 348-wide tiles.
		itemWidth = (ApplicationOwnGallery.displaySize.x - ApplicationOwnGallery.dp(4) * 3)
				/ 2;
		mView.setColumnWidth(itemWidth);
		listAdapter.notifyDataSetChanged();
		mView.setSelection(index);
		loadData();
	}

	private void loadData()
	{
		PhoneMediaVideoController controller = new PhoneMediaVideoController();
		// The callback is set before the load starts so loadVideo receives the result; the
		// activity is passed as the Context for the query.
		controller.setLoadallvideomediainterface(this);
		controller.loadAllVideoMedia(this);
	}

	private class ListAdapter extends BaseFragmentAdapter
	{
		private Context mContext;
		private VideoThumbleLoader thumbleLoader;
		private LayoutInflater inflater;

		public ListAdapter(Context context)
		{
			mContext = context;
			thumbleLoader = new VideoThumbleLoader(mContext);

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Caches the tile's child views in the view tag so recycled tiles skip the findViewById
		 * lookups.
		 */
		private class ViewHolder
		{
			ImageView img;
			TextView txtTitle, txtCount;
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
			// Stays 0 until loadVideo has stored the grouped list.
			return arrayVideoDetails != null ? arrayVideoDetails.size() : 0;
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
			View vi = view;
			ViewHolder holder = null;
			
			if (view == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.photo_picker_album_layout,
						viewGroup, false);
				holder.img = vi.findViewById(R.id.media_photo_image);
				holder.txtTitle = vi.findViewById(R.id.album_name);
				holder.txtCount = vi.findViewById(R.id.album_count);
				// Sizing is done only when a tile is inflated, since a recycled tile keeps the
				// square layout params it already has.
				ViewGroup.LayoutParams lay = vi
						.getLayoutParams();
				lay.width = itemWidth;
				lay.height = itemWidth;
				vi.setLayoutParams(lay);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();
			final VideoDetails mVideoDetails = arrayVideoDetails.get(i);
			Log.d("VideoPath", mVideoDetails.path + " and "+ mVideoDetails.bucketName);
			// Thumbnails are looked up by the video's imageId turned into a string.
			thumbleLoader.DisplayImage("" + mVideoDetails.imageId,
					mContext, holder.img, null);
			holder.txtTitle.setText(mVideoDetails.bucketName);
			// The listener is reset on every bind and captures this position's entry, so a
			// recycled tile opens the bucket it now shows rather than an earlier one.
			vi.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent(mContext,
								GalleryVideoListActivity.class);
						intent.putExtra("BucketName", mVideoDetails.bucketName);
						// The whole unfiltered list is sent along with the bucket name, so the
						// next screen can pick out that bucket's videos itself.
						intent.putExtra("ArrayList", videoDetailsList);
						startActivity(intent);
					} catch (Exception e)
					{
						e.printStackTrace();
						Log.e("HelloException", e.getMessage());
					}
				}
			});
			return vi;
		}
	}

	/**
	 * Holds the full result of the last load, shared by reference with the list the controller
	 * passed in.
	 */
	ArrayList<VideoDetails>	videoDetailsList	= new ArrayList<VideoDetails>();
	/**
	 * One entry per bucket; null before the first load, which getCount reads as empty.
	 */
	private ArrayList<VideoDetails>	arrayVideoDetails	= null;

	@Override
	public void loadVideo(ArrayList<VideoDetails> videoDetailsList)
	{
		// keeps the first video of each bucket as that bucket's entry
		ArrayList<VideoDetails> bucketEntries = new ArrayList<VideoDetails>();
		// Only the reference is stored, so the list is not copied.
		this.videoDetailsList = videoDetailsList;
		ArrayList<String> bucketNameList = new ArrayList<String>();
		for (int i = 0; i < videoDetailsList.size(); i++)
		{

			VideoDetails details = videoDetailsList.get(i);
			VideoDetails videoDetails = new VideoDetails(
					details.imageId, details.bucketId, details.bucketName, details.path, details.dateTaken,
					details.resolution, details.size, details.displayname, details.duration, null);
			// Buckets are matched by name with a linear search; for videos in buckets Camera,
			// Camera and Downloads, the result is two tiles, with Camera represented by the first
			// of its videos.
			if (!(bucketNameList.contains(details.bucketName)))
			{
				bucketNameList.add(details.bucketName);
				bucketEntries.add(videoDetails);
			}
		}
		arrayVideoDetails = bucketEntries;
		if(listAdapter!=null)
		{
			// The null check covers a callback that arrives before initializeView has created the
			// adapter.
			listAdapter.notifyDataSetChanged();	
		}
	}
}
