/*
 * Shows the videos of one album as a two-column grid of square thumbnails inside the base
 * activity's drawer layout. onCreate takes the full video list and the album name from the
 * launching intent and keeps only the entries whose bucket name matches. It then sets up the grid,
 * whose adapter reads that filtered list and the computed cell width. It also points the ongoing
 * notification back at this screen. Tapping a thumbnail either asks for a cast device or streams
 * the file through the local HTTP server and opens the player.
 */
package com.beltanor.mediacast.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.mediacast.AndroidHTTPServer;
import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.Utils;
import com.beltanor.mediacast.adapter.BaseFragmentAdapter;
import com.beltanor.mediacast.component.PhoneMediaVideoController;
import com.beltanor.mediacast.component.VideoThumbleLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class GalleryVideoListActivity extends BaseeActivity {
    private View contentView;
    Context context;
    private GridView mView;
    private TextView emptyView;
    private ListAdapter listAdapter;
    protected Dialog mConnectingProgressDialog;
    String albumName;
    ArrayList<PhoneMediaVideoController.VideoDetails> videoDetailsArrayList;
    /**
     * Holds only the current album's entries, and the adapter reads it directly, so it must be
     * filled before initializeView attaches the adapter.
     */
    private ArrayList<PhoneMediaVideoController.VideoDetails> videoDetailsList = new ArrayList<>();
    /**
     * Replaced in initializeView during onCreate, before the grid lays out any cell.
     */
    private int itemWidth = 100;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_gallery_video_list, null, false);
        drawer.addView(contentView, 0);
        // The launching intent must carry this list under "ArrayList", because the loop below
        // reads it with no null check.
        videoDetailsArrayList = (ArrayList<PhoneMediaVideoController.VideoDetails>) getIntent().getSerializableExtra("ArrayList");
        context = this;
        albumName = getIntent().getStringExtra("BucketName");
        setTitle(albumName);
        // Each entry is copied into a new VideoDetails whose last argument is null, and only
        // matching ones are kept; with 5 entries of which 2 share the album's bucket name, the
        // list ends with 2 items.
        for (int i = 0; i < videoDetailsArrayList.size(); i++) {
            PhoneMediaVideoController.VideoDetails videoDetails;
            videoDetails = new PhoneMediaVideoController.VideoDetails(videoDetailsArrayList.get(i).imageId, videoDetailsArrayList.get(i).bucketId, videoDetailsArrayList.get(i).bucketName, videoDetailsArrayList.get(i).path, videoDetailsArrayList.get(i).dateTaken, videoDetailsArrayList.get(i).resolution, videoDetailsArrayList.get(i).size, videoDetailsArrayList.get(i).displayname, videoDetailsArrayList.get(i).duration, null);

            // The "BucketName" extra must be present, because equals is called on it.
            if (albumName.equals(videoDetailsArrayList.get(i).bucketName)) {
                videoDetailsList.add(videoDetails);

            }
            // Runs once per input entry, so the last call sets the final count, for example
            // "Camera (2)"; with an empty input list the toolbar title is never set here.
            setUpToolBar(albumName + " (" + videoDetailsList.size() + ")");
        }
        // Must follow the filtering, since the adapter counts and binds videoDetailsList.
        initializeView(contentView);

        // Tapping the ongoing notification reopens this activity with this album's list and name,
        // through a PendingIntent with request code 0 that FLAG_UPDATE_CURRENT keeps on these
        // extras.
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(GalleryVideoListActivity.this, GalleryVideoListActivity.class).putExtras(getIntent());
        ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(GalleryVideoListActivity.this, 0, ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notifying with the same id updates the existing notification in place instead of posting
        // a second one.
        builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
        // Add as notification
        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the drawer, then still lets the superclass handle the same item.
        if (item.getItemId() == android.R.id.home) {//Navigation icon click
            drawer.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeView(View view) {

        mView = view.findViewById(R.id.grid_view);
        emptyView = view.findViewById(R.id.searchEmptyView);
        // Returning true consumes every touch on the empty view, so touches do not pass through to
        // views beneath it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        emptyView.setText("NoPhotos");
        mView.setAdapter(listAdapter = new ListAdapter(context));
        int index = mView.getFirstVisiblePosition();
        mView.setNumColumns(2);
        // Subtracts three 4dp gaps (both edges and the middle) from the screen width and halves
        // the rest; if dp(4) is 12 on a 1080-pixel screen, each cell is (1080 - 36) / 2 = 522
        // pixels.
        itemWidth = (ApplicationOwnGallery.displaySize.x - ((3) * ApplicationOwnGallery.dp(4))) / 2;
        mView.setColumnWidth(itemWidth);
        listAdapter.notifyDataSetChanged();
        mView.setSelection(index);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Grid item clicks do nothing here, and playback starts from the listener that getView
            // puts on each cell's image.
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });
        // Only refreshes the adapter, which reads the field rather than this argument.
        loadAllVideo(videoDetailsList);
    }

    /**
     * Shows a full-width, 500-pixel-tall dialog that the user cannot dismiss. The device's
     * friendly name replaces the layout's text only when a device exists and reports itself
     * connected.
     */
    public void videoConnectingDialog() {
        mConnectingProgressDialog = new Dialog(this, R.style.DialogTheme);
        mConnectingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConnectingProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 500);

        mConnectingProgressDialog.setCancelable(false);
        mConnectingProgressDialog.setContentView(R.layout.custom_progressdialog);
        TextView textView = mConnectingProgressDialog.findViewById(R.id.connecting);
        TextView streamingTextView = mConnectingProgressDialog.findViewById(R.id.connectingTo);
        streamingTextView.setText("Streaming to");
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
            textView.setText(((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName());
        }
        mConnectingProgressDialog.show();


    }


    private void loadAllVideo(final ArrayList<PhoneMediaVideoController.VideoDetails> videoDetailsList) {
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }

    /**
     * Binds videoDetailsList to the grid, sizes every cell to itemWidth square and attaches
     * per-item tap handling.
     */
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private VideoThumbleLoader thumbleLoader;

        public ListAdapter(Context context) {
            mContext = context;
            thumbleLoader = new VideoThumbleLoader(context);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nophotos) // resource or drawable
                    .showImageForEmptyUri(R.drawable.nophotos) // resource or drawable
                    .showImageOnFail(R.drawable.nophotos) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();
            // Uses the library's default configuration built from this context.
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty only for a null list, so an empty list still counts as non-empty.
            if (videoDetailsList == null) {
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return videoDetailsList.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are reached by position through videoDetailsList, not through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which hasStableIds declares stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so everything below must overwrite all per-item state.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.photo_picker_album_layout, parent, false);
            }
            // The params come from inflating against the grid, so they exist here; setting both
            // sides to itemWidth keeps cells square.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            convertView.setLayoutParams(params);
            final PhoneMediaVideoController.VideoDetails videoDetails = videoDetailsList.get(position);
            ImageView photoImage = convertView.findViewById(R.id.media_photo_image);
            if (videoDetails.path != null) {
                // Thumbnails are looked up by the media id converted to a string.
                thumbleLoader.DisplayImage(videoDetails.imageId + "", GalleryVideoListActivity.this.context, photoImage, null);

            } else {
                photoImage.setImageResource(R.drawable.nophotos);
            }
            TextView textView = convertView.findViewById(R.id.album_name);

            textView.setText(videoDetails.displayname);
            // The listener is set again on every bind so that a recycled cell captures the current
            // position and videoDetails.
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (videoDetails.path == null) {
                            return;
                        }
                        // With no device, or a device that is not connected, the user is asked to
                        // pick one; only a connected device streams.
                        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
                            if (!((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                                listCastDeviceDialog();
                            } else {
                                // The URL is the phone's IP, a colon, the server port and then the
                                // file path, for example
                                // "<ip>:<port>/storage/emulated/0/Movies/a.mp4".
                                Log.d("VIDEO_URL", Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse("" + videoDetails.path).toString());

                                playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse("" + videoDetails.path).toString(), "video/*");
                                Intent mIntent = new Intent(GalleryVideoListActivity.this, VideoPlayerActivity.class);
                                // The player receives the whole album list and the tapped index
                                // along with the path.
                                mIntent.putExtra("array_list", videoDetailsList);
                                mIntent.putExtra("position", position);
                                mIntent.putExtra("mimetype", "video/*");
                                mIntent.putExtra("video_path", Uri.parse(videoDetails.path).toString());
                                startActivity(mIntent);

                            }
                        } else {

                            listCastDeviceDialog();

                        }
                    } catch (Exception e) {
                        // Any exception is only printed, so the tap simply has no further effect.
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            // Every cell reports type 1, which is valid because types must lie below the count of
            // 2 returned next.
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }
}
