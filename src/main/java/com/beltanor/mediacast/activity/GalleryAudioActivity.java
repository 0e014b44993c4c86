/*
 * Shows the device's audio grouped by album in a two-column grid of square cells and opens an
 * album's track list on tap. onCreate builds the grid, then loadData registers this activity with
 * AudioControl, whose callback loadAudio stores the full track list plus one track per album that
 * the inner adapter reads. Each cell decodes its album art through getAlbumart. A tap passes the
 * album name and the full list to GalleryAudioListActivity, which does the filtering. The activity
 * also points the shared notification back at itself through fields on the application object.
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
import com.beltanor.mediacast.component.AudioControl;
import com.beltanor.mediacast.component.AudioControl.AudioDetails;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileDescriptor;
import java.util.ArrayList;

/**
 * Acts as the listener AudioControl reports to, so loadAudio receives the tracks that loadData
 * requests.
 */
public class GalleryAudioActivity extends BaseeActivity implements AudioControl.loadAllAudioMediaInterface {

    private ListAdapter listAdapter;
    private GridView mView;
    private Context mContext;
    /**
     * Cell side in pixels; initializeView replaces the 100 default before the grid lays out any
     * cell.
     */
    private int itemWidth = 100;
    private View contentView;
    private TextView emptyView;

       /**
        * Full track list from the last loadAudio call; a tapped cell sends all of it, not just its
        * own album, to the list screen.
        */
       ArrayList<AudioDetails> audioDetailsArrayList= new ArrayList<>();
       /**
        * One representative track per album, or null until loadAudio runs, which getCount reads as
        * zero cells.
        */
       private ArrayList<AudioDetails> albumDetailsList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       mContext = getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.fragment_gallery, null, false);
        // Index 0 draws the gallery layout beneath the drawer's other children.
        drawer.addView(contentView, 0);
        setUpToolBar(getResources().getString(R.string.menu_audio));
        // Must follow the inflate, since it reads the grid from contentView and ends by starting
        // the audio load.
        initializeView(contentView);
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);

        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(GalleryAudioActivity.this, GalleryAudioActivity.class);
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.setAction(Intent.ACTION_MAIN);
        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(GalleryAudioActivity.this, 0,
                ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, 0);
        // Reposts the notification under NOTIFICATION_ID so tapping it brings back this album
        // grid; because the intents live on the application object, whichever screen set them last
        // decides the target.
        builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch( item.getItemId() ) {
            case android.R.id.home:
                // The toolbar's home button opens the navigation drawer from the start edge; the
                // superclass still gets the event afterwards.
                drawer.openDrawer(Gravity.START);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initializeView(View rootView) {
        mView = rootView.findViewById(R.id.grid_view);
        listAdapter = new ListAdapter(mContext);
        mView.setAdapter(listAdapter);
        // Read before the columns change and restored at the end; on a freshly built grid this is
        // position 0.
        int index = mView.getFirstVisiblePosition();
        mView.setNumColumns(2);
        // Two columns with three 4dp gaps: if dp(4) gives 12 px on a 1080 px wide display, the
        // side is (1080 - 36) / 2 = 522.
        itemWidth = (ApplicationOwnGallery.displaySize.x - (ApplicationOwnGallery.dp(4) * 3)) / 2;
        mView.setColumnWidth(itemWidth);
        listAdapter.notifyDataSetChanged();
        mView.setSelection(index);
        loadData();
    }

    private void loadData() {
        AudioControl control = new AudioControl();
        // The listener is set before loading starts so the results reach loadAudio.
        control.setLoadallaudiomediainterface(this);
        control.loadAllAudioMedia(mContext);
    }

    /**
     * Decodes the MediaStore album art for an album id and closes the file it opened. It returns
     * null when there is no art or when anything throws. A null id fails unboxing inside the try
     * and also gives null.
     */
    public Bitmap getAlbumart(Long album_id) {
        Bitmap bm = null;
        try {
            // Appending the album id selects one album's art, so id 7 gives .../albumart/7.
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null) {
               FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
            }
        } catch (Exception e) {
        }
        return bm;
    }

    // Keeps one entry per album name for the grid
    @Override
    public void loadAudio(ArrayList<AudioDetails> audioDetailsArrayList) {
        ArrayList<AudioDetails> albumList = new ArrayList<>();
        this.audioDetailsArrayList = audioDetailsArrayList;
        ArrayList<String> albumname = new ArrayList<>();
        for (int i = 0; i < audioDetailsArrayList.size(); i++) {
            AudioDetails audioDetails = audioDetailsArrayList.get(i);
            // Copies each track, but only the copy of the first track seen under each album name
            // is kept, so tracks A (album X), B (X), C (Y) give the list [A, C].
            AudioDetails details = new AudioDetails(audioDetails.thisId, audioDetails.thisTitle, audioDetails.thisArtist, audioDetails.thisalbumId, audioDetails.thisdata, audioDetails.albumKey, audioDetails.album);
            if (!albumname.contains(audioDetails.album)) {
                albumname.add(audioDetails.album);
                albumList.add(details);
            }
        }
        this.albumDetailsList = albumList;
        // Skips the refresh if the callback comes before the adapter exists; getCount still reads
        // albumDetailsList on the next bind.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds albumDetailsList into square cells sized by the outer itemWidth, so initializeView
     * must set that width before the grid lays out.
     */
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public ListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {

            return (albumDetailsList == null ? 0 : albumDetailsList.size());
        }


        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated, sized to itemWidth on both sides and tagged with its holder;
            // a recycled one reuses the tag and keeps its size.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.photo_picker_album_layout, parent, false);
                holder.img = convertView.findViewById(R.id.media_photo_image);
                holder.txtTitle = convertView.findViewById(R.id.album_name);
                holder.txtCount = convertView.findViewById(R.id.album_count);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                convertView.setLayoutParams(layoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AudioDetails mAudioDetails = albumDetailsList.get(position);

            Log.d("VideoPath", mAudioDetails.album + " and " + mAudioDetails.thisTitle);

            // The art is decoded on the UI thread on every bind, recycled cells included.
            Bitmap albumart = getAlbumart(mAudioDetails.thisalbumId);

            // Album id 0 shows the placeholder; any other id shows the decoded art, and a null
            // result from getAlbumart clears the image.
            if (mAudioDetails.thisalbumId != 0) {
                holder.img.setImageBitmap(albumart);
            } else {
                holder.img.setImageResource(R.drawable.nophotos);
            }
            holder.txtTitle.setText(mAudioDetails.album);



            // The listener is replaced on each bind, so a recycled cell opens the album it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        Intent intent = new Intent(mContext, GalleryAudioListActivity.class);
                        // GalleryAudioListActivity reads these two extras and filters the list by
                        // this album name.
                        intent.putExtra("BucketName", mAudioDetails.album);
                        intent.putExtra("ArrayList", audioDetailsArrayList);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("HelloException", e.getMessage());
                    }
                }
            });


            return convertView;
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

        private class ViewHolder {
            ImageView img;
            TextView txtTitle;
            TextView txtCount;
        }
    }


}
