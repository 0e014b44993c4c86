/*
 * Looks up the album whose index arrives as the "Key_ID" extra in the static
 * GalleryImageActivity.albumsSorted list and shows its photos in a two-column grid of square cells
 * sized from the display width. A tap turns the photo's absolute path into a URL on this phone's
 * media server and passes it to playMediaFiles when the shared device is connected, or calls
 * listCastDeviceDialog otherwise. On creation it also points the status notification's tap at this
 * screen and reposts it.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.Utils;
import com.beltanor.mediacast.adapter.BaseFragmentAdapter;
import com.beltanor.mediacast.component.PhoneMediaControl.AlbumEntry;
import com.beltanor.mediacast.component.PhoneMediaControl.PhotoEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Shows the photos of the album that GalleryImageActivity passes as "Key_ID" (its position in
 * albumsSorted) and "Key_Name". Tapping a photo casts it to the connected device.
 */
public class GalleryImageListActivity extends BaseeActivity {

    /**
     * The same AlbumEntry object held in albumsSorted; the adapter reads its photos list on every
     * call.
     */
    private AlbumEntry album;
    private GridView mView;
    private ListAdapter listAdapter;
    /**
     * 100 only until initializeView computes the real width.
     */
    private int itemWidth = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_gallery, null, false);
        // Index 0 makes the content the drawer's first child, the place DrawerLayout keeps for
        // main content.
        drawer.addView(contentView, 0);
        // Key_ID must be a decimal index into albumsSorted, and that list must already be loaded,
        // or this throws.
        album = GalleryImageActivity.albumsSorted.get(Integer.parseInt(getIntent().getStringExtra("Key_ID")));
        // Example: a Key_Name of "Camera" with 12 photos gives the title "Camera (12)".
        setUpToolBar(getIntent().getStringExtra("Key_Name") + " (" + album.photos.size() + ")");
        initializeView(contentView);
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);

        ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(this, GalleryImageListActivity.class);
        ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(this, 0, ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, 0);
        builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
        // Posting under the same NOTIFICATION_ID replaces the earlier notification, so its tap now
        // opens this screen.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeView(View view) {
        mView = (GridView) view.findViewById(R.id.grid_view);
        mView.setAdapter(listAdapter = new ListAdapter(this));
        mView.setNumColumns(2);
        // Three 4dp gaps come off the display width before halving; at 1080 pixels and density 3
        // that is (1080 - 12 * 3) / 2 = 522.
        itemWidth = (ApplicationOwnGallery.displaySize.x - ApplicationOwnGallery.dp(4) * 3) / 2;
        mView.setColumnWidth(itemWidth);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no device, or one not connected, the device chooser is shown instead.
                if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                    // The URL is the Wi-Fi base, then ":12345", then the absolute path, which
                    // already starts with a slash as the server expects; the port literal has to
                    // stay equal to AndroidHTTPServer.PORT.
                    playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":12345" + album.photos.get(position).path, "image/*");
                } else {
                    listCastDeviceDialog();
                }
            }
        });
    }

    /**
     * Positions map one to one onto album.photos, which getItem and getItemId follow.
     */
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public ListAdapter(Context context) {
            mContext = context;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nophotos)
                    .showImageForEmptyUri(R.drawable.nophotos)
                    .showImageOnFail(R.drawable.nophotos)
                    .cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
            // The loader keeps the first configuration it was given; later init calls on the
            // singleton don't replace it.
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }

        @Override
        public int getCount() {
            return album.photos.size();
        }

        @Override
        public Object getItem(int i) {
            return album.photos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.photo_picker_album_layout, viewGroup, false);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each cell, recycled or new, is forced square at itemWidth, whatever size the layout
            // file gives it.
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            view.setLayoutParams(layoutParams);
            PhotoEntry photo = album.photos.get(i);
            imageLoader.displayImage("file://" + photo.path, (ImageView) view.findViewById(R.id.media_photo_image), options);
            ((TextView) view.findViewById(R.id.album_name)).setText(new File(photo.path).getName());
            ((TextView) view.findViewById(R.id.album_count)).setText("");
            return view;
        }
    }
}
