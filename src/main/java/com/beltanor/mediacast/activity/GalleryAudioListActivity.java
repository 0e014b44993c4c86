/*
 * Shows the tracks of one album in a two-column grid of square cells and lets each one be played
 * locally or cast. onCreate reads the full track list and album name that GalleryAudioActivity
 * passed in and copies the matching tracks into audioDetailsList. Only then does it call
 * initializeView, because the adapter counts and binds from that list. A tap on a cell sends the
 * track's MediaStore URI out as an ACTION_VIEW intent. A tap on the art of a track with a nonzero
 * album id casts it through the device held on the application object and opens
 * VideoPlayerActivity. Like the album screen, it points the shared notification back at itself.
 */
package com.beltanor.mediacast.activity;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.mediacast.AndroidHTTPServer;
import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.Utils;
import com.beltanor.mediacast.adapter.BaseFragmentAdapter;
import com.beltanor.mediacast.component.AudioControl.AudioDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;

public class GalleryAudioListActivity extends BaseeActivity implements Serializable {

    /**
     * Tracks of the chosen album, filled once in onCreate before initializeView; the adapter, item
     * clicks and the player intent all index it by grid position.
     */
    private ArrayList<AudioDetails> audioDetailsList = new ArrayList<>();
    private TextView emptyView;
    private View contentView;
    private String bucketName;
    private ListAdapter listAdapter;
    private GridView mView;
    private Context context;
    /**
     * Cell side in pixels, computed in initializeView the same way as on the album screen.
     */
    private int itemWidth = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       context = getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.fragment_gallery, null, false);
        drawer.addView(contentView, 0);

        // Replaces the application context set above, so the adapter and the item click below work
        // from this activity.
        context = this;
        // Reads the keys GalleryAudioActivity puts: the full track list and the tapped album's
        // name.
        ArrayList<AudioDetails> audioDetailsArrayList = (ArrayList<AudioDetails>) getIntent().getSerializableExtra("ArrayList");
        bucketName = getIntent().getStringExtra("BucketName");
        setTitle(bucketName);
        ArrayList<String> albumname = new ArrayList<>();

        // Keep only the tracks of the chosen album
        for (int i = 0; i < audioDetailsArrayList.size(); i++) {
            AudioDetails audioDetails = audioDetailsArrayList.get(i);
            AudioDetails details = new AudioDetails(audioDetails.thisId, audioDetails.thisTitle, audioDetails.thisArtist, audioDetails.thisalbumId, audioDetails.thisdata, audioDetails.albumKey, audioDetails.album);
            // Exact, case-sensitive match on the album name; with tracks A (X), B (Y), C (X) and
            // bucket X the list becomes [A, C].
            if (bucketName.equals(audioDetails.album)) {
                albumname.add(audioDetails.album);
                audioDetailsList.add(details);
            }
            // Runs on every pass with the running count, so the last pass leaves the total, giving
            // X (1), X (1), X (2) for the example above.
            setUpToolBar(bucketName + " (" +audioDetailsList.size()+")");

        }


        // Must come after the filtering, since it binds the adapter to audioDetailsList and
        // refreshes it.
        initializeView();
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(GalleryAudioListActivity.this, GalleryAudioListActivity.class).putExtras(getIntent());
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.setAction(Intent.ACTION_MAIN);
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(GalleryAudioListActivity.this, 0,
                ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification now reopens this activity with this album's extras, replacing the one
        // posted under the same id.
        builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void initializeView() {

        mView = findViewById(R.id.grid_view);
        emptyView = findViewById(R.id.searchEmptyView);
        // Returning true consumes every touch on the empty view so none reach the views behind it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        emptyView.setText("NoPhotos");
        listAdapter = new ListAdapter(context);
        mView.setAdapter(listAdapter);
        // Read before the columns change and restored afterwards; on a freshly built grid this is
        // position 0.
        int index = mView.getFirstVisiblePosition();
        mView.setNumColumns(2);
        // Two columns with three 4dp gaps, halved from what remains of the display width, as on
        // the album screen.
        itemWidth = (ApplicationOwnGallery.displaySize.x - (ApplicationOwnGallery.dp(4) * 3)) / 2;
        mView.setColumnWidth(itemWidth);
        listAdapter.notifyDataSetChanged();
        mView.setSelection(index);


        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                         @Override
                                         public void onItemClick(AdapterView<?> list, View rootView, final int i, long l


                                         ) {
                                             try {

                                                 // Tracks without a file path do nothing on a cell
                                                 // tap.
                                                 if (audioDetailsList.get(i).thisdata == null) {
                                                     return;
                                                 }
                                                 // Opens the track through its content URI built from
                                                 // thisId; thisdata only decides whether the tap
                                                 // acts.
                                                 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                                 // The track's MediaStore address, which a player can open.
                                                 Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioDetailsList.get(i).thisId);
                                                 intent.setDataAndType(uri, "audio/*");//Set mime-type of file manually
                                                 // If no app handles the intent, the exception is
                                                 // caught and its stack trace printed, with nothing
                                                 // shown to the user.
                                                 context.startActivity(intent);
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                     }

        );

        // Only refreshes the adapter; the list was already filled in onCreate.
        loadAllAudio(audioDetailsList);
    }


    private void initializeActionBar() {

    }

    private void loadAllAudio(ArrayList<AudioDetails> audioDetailsList) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Binds audioDetailsList into square cells showing album art and track title, loading the art
     * through the shared ImageLoader.
     */
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;
        private DisplayImageOptions options;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public ListAdapter(Context context) {
            mContext = context;
            // The placeholder stands in while loading, for an empty URI and on failure; loaded art
            // is cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nophotos)
                    .showImageForEmptyUri(R.drawable.nophotos)
                    .showImageOnFail(R.drawable.nophotos)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();

            // Initializes the shared ImageLoader singleton with default settings, which
            // displayImage needs before its first call.
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }

        @Override
        public boolean isEmpty() {
            return audioDetailsList == null;
        }

        @Override
        public int getCount() {
            // Counts the filtered list, which is empty rather than null when no track matched.
            return (audioDetailsList.size());
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // Every cell reports type 1, so all recycled views come from one pool.
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only inflates when no recycled view is given; with no holder, the child views are
            // looked up on every bind.
            if (convertView == null) {
                LayoutInflater viewinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = viewinflater.inflate(R.layout.photo_picker_album_layout, parent, false);

            }


            // Size is reset on each bind, making every cell itemWidth square.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            convertView.setLayoutParams(layoutParams);

            // Position indexes audioDetailsList directly; the listener below captures this track
            // and position for the tap.
            final AudioDetails audioDetails = audioDetailsList.get(position);
            ImageView imageView = convertView.findViewById(R.id.media_photo_image);
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            // Appending the album id selects one album's art, e.g. id 7 gives .../albumart/7,
            // which ImageLoader loads asynchronously into the cell.
            Uri uri = ContentUris.withAppendedId(sArtworkUri, audioDetails.thisalbumId);
            // Only cells with a nonzero album id get the cast listener. The others show the
            // placeholder, and a recycled one drops the listener it had, so its taps go to the grid.
            if (audioDetails.thisalbumId != 0) {
                imageLoader.displayImage(uri.toString(), imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Casts the track to the connected device, otherwise asks for a device
                        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
                            // A device object that is no longer connected also leads to the device
                            // picker instead of casting.
                            if (!((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                                listCastDeviceDialog();
                            } else {
                                Log.d("AUDIO_URL", Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(audioDetails.thisdata).toString());
                                // The cast URL is the string from Utils.getIpAddress, a colon,
                                // AndroidHTTPServer.PORT, then the track's file path unchanged,
                                // since parsing and printing the Uri returns the same string.
                                playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(audioDetails.thisdata).toString(), "audio/*");
                                // After casting starts, VideoPlayerActivity opens with the whole
                                // album list, this position, the audio mime type and the file
                                // path.
                                Intent intent = new Intent(GalleryAudioListActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("array_list", audioDetailsList);
                                intent.putExtra("position", position);
                                intent.putExtra("mimetype", "audio/*");
                                intent.putExtra("video_path", Uri.parse(audioDetails.thisdata).toString());
                                startActivity(intent);
                            }
                        } else {
                            // No device chosen yet, so the device picker is shown rather than
                            // casting.
                            listCastDeviceDialog();
                        }
                    }
                });
            } else {
                imageView.setImageResource(R.drawable.nophotos);
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
            }
            TextView textView = convertView.findViewById(R.id.album_name);
            // Cells show the track title, while the album name appears in the toolbar.
            textView.setText(audioDetails.thisTitle);


            return convertView;
        }

        public Bitmap getAlbumart(Long album_id) {
            Bitmap bm = null;
            try {
                final Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");

                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                }
            } catch (Exception e) {
            }
            return bm;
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
        public boolean hasStableIds() {
            return true;
        }

    }


}
