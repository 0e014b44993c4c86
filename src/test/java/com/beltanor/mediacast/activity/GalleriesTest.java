/*
 * Covers the three media galleries end to end under Robolectric. Rows are put into MediaStore
 * through the media helper and become album cells; tapping an album opens its list screen, and
 * tapping an item with a TV connected casts a URL on the app's local HTTP server. The tests read
 * the grids' adapters and the intents the screens start. The photo test also fetches the served
 * URL to check the status, content type, body and a 404. Further tests cover a missing media
 * provider, list screens handed an empty list, and a tap made with no TV connected.
 */
package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltanor.mediacast.R;
import com.beltanor.mediacast.component.AudioControl;
import com.beltanor.mediacast.component.PhoneMediaVideoController;
import com.connectsdk.device.ConnectableDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** The photo, video and music screens, from the MediaStore rows to the TV. */
public class GalleriesTest extends AppTestBase {

    /**
     * Reads a TextView by id from a cell the grid's adapter builds fresh.
     */
    private static String text(GridView grid, int position, int id) {
        return ((TextView) cell(grid, position).findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so clicks performed on it reach
     * whatever listeners the adapter sets on the cell.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * The list screens show the album name and item count in the action-bar title, which this
     * reads.
     */
    private static String title(BaseeActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void photoAlbumOpensItsPhotosAndTappingOneCastsItsServedUrl() throws Exception {
        // Two Camera photos share bucket 1 and a screenshot sits in bucket 2; DATE_TAKEN differs
        // so the album cover can be checked.
        media("images", "DCIM/Camera/old.jpg", MediaStore.Images.Media.BUCKET_ID, 1, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera", MediaStore.Images.Media.DATE_TAKEN, 100L);
        File newest = media("images", "DCIM/Camera/new.jpg", MediaStore.Images.Media.BUCKET_ID, 1, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera", MediaStore.Images.Media.DATE_TAKEN, 200L);
        media("images", "Pictures/Screenshots/s.png", MediaStore.Images.Media.BUCKET_ID, 2, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Screenshots", MediaStore.Images.Media.DATE_TAKEN, 150L);
        GalleryImageActivity albums = start(GalleryImageActivity.class);
        GridView grid = albums.findViewById(R.id.grid_view);
        // Three rows make two albums, Camera with 2 and Screenshots with 1, and Camera's cover is
        // the photo taken at 200 rather than 100.
        assertEquals(2, grid.getCount());
        assertEquals("Camera", text(grid, 0, R.id.album_name));
        assertEquals("2", text(grid, 0, R.id.album_count));
        assertEquals("Screenshots", text(grid, 1, R.id.album_name));
        assertEquals("1", text(grid, 1, R.id.album_count));
        assertEquals(newest.getAbsolutePath(), GalleryImageActivity.albumsSorted.get(0).coverPhoto.path);

        // Tapping the first album starts the photo list, whose title is the name with the count in
        // brackets.
        grid.performItemClick(null, 0, 0);
        GalleryImageListActivity photos = follow(albums, GalleryImageListActivity.class);
        assertEquals("Camera (2)", title(photos));
        GridView photoGrid = photos.findViewById(R.id.grid_view);
        assertEquals(2, photoGrid.getCount());

        ConnectableDevice tv = connect(photos);
        // The cell at position 1 casts the newer file, and its URL is the server's address and
        // port followed by the file's absolute path, with the generic image type.
        photoGrid.performItemClick(null, 1, 1);
        String url = "http://127.0.0.1:12345" + newest.getAbsolutePath();
        assertEquals(url, tv.getMediaInfo().getUrl());
        assertEquals("image/*", tv.getMediaInfo().getMimeType());

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/jpeg", connection.getContentType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        assertEquals("bytes of DCIM/Camera/new.jpg", body.toString("UTF-8"));
        // The same path with a suffix has no file behind it, so the server answers 404.
        HttpURLConnection missing = (HttpURLConnection) new URL(url + ".gone").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void videoBucketOpensItsVideosAndTappingOneCastsItAndOpensThePlayer() throws Exception {
        // Videos are grouped by bucket display name: Trips holds a.mp4 and b.mp4 with ids 1 and 3,
        // Clips holds c.mp4, and Trips is expected first.
        media("video", "Movies/Trips/a.mp4", MediaStore.Video.Media._ID, 1, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Trips", MediaStore.Video.Media.DISPLAY_NAME, "a.mp4");
        media("video", "Movies/Clips/c.mp4", MediaStore.Video.Media._ID, 2, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Clips", MediaStore.Video.Media.DISPLAY_NAME, "c.mp4");
        File second = media("video", "Movies/Trips/b.mp4", MediaStore.Video.Media._ID, 3, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Trips", MediaStore.Video.Media.DISPLAY_NAME, "b.mp4");
        GalleryVideoActivity buckets = start(GalleryVideoActivity.class);
        GridView grid = buckets.findViewById(R.id.grid_view);
        assertEquals(2, grid.getCount());
        assertEquals("Trips", text(grid, 0, R.id.album_name));
        assertEquals("Clips", text(grid, 1, R.id.album_name));

        // Here the cell's own click, not the grid's item click, opens the bucket.
        cell(grid, 0).performClick();
        GalleryVideoListActivity videos = follow(buckets, GalleryVideoListActivity.class);
        assertEquals("Trips (2)", title(videos));
        // The notification reopens the same album.
        assertEquals("Trips (2)", title(start(GalleryVideoListActivity.class, shadowOf(app.contentIntent).getSavedIntent())));
        GridView videoGrid = videos.findViewById(R.id.grid_view);
        // Within Trips, position 1 is b.mp4, after a.mp4.
        assertEquals("b.mp4", text(videoGrid, 1, R.id.album_name));

        ConnectableDevice tv = connect(videos);
        // Tapping the thumbnail inside the cell casts the video's served URL and also starts the
        // phone's player screen.
        cell(videoGrid, 1).findViewById(R.id.media_photo_image).performClick();
        assertEquals("http://127.0.0.1:12345" + second.getAbsolutePath(), tv.getMediaInfo().getUrl());
        assertEquals("video/*", tv.getMediaInfo().getMimeType());
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the tapped position and the whole bucket as a serialized list, so the
        // entry at index 1 is the tapped file.
        assertEquals(1, player.getIntExtra("position", -1));
        ArrayList<?> list = (ArrayList<?>) player.getSerializableExtra("array_list");
        assertEquals(2, list.size());
        assertEquals(second.getAbsolutePath(), ((PhoneMediaVideoController.VideoDetails) list.get(1)).path);
    }

    @Test
    public void musicAlbumOpensItsTracksCastsACoverTapAndHandsOtherTapsToAnAudioPlayer() throws Exception {
        // Tracks are grouped by album, with ALBUM_ID 7 for Rock and 8 for Jazz; only the last
        // track gets an explicit _ID, 3, which the content URI below uses.
        media("audio", "Music/r1.mp3", MediaStore.Audio.Media.TITLE, "First", MediaStore.Audio.Media.ALBUM, "Rock", MediaStore.Audio.Media.ALBUM_ID, 7L);
        media("audio", "Music/j1.mp3", MediaStore.Audio.Media.TITLE, "Blue", MediaStore.Audio.Media.ALBUM, "Jazz", MediaStore.Audio.Media.ALBUM_ID, 8L);
        File track = media("audio", "Music/r2.mp3", MediaStore.Audio.Media._ID, 3L, MediaStore.Audio.Media.TITLE, "Second", MediaStore.Audio.Media.ALBUM, "Rock", MediaStore.Audio.Media.ALBUM_ID, 7L);
        GalleryAudioActivity albums = start(GalleryAudioActivity.class);
        GridView grid = albums.findViewById(R.id.grid_view);
        assertEquals(2, grid.getCount());
        assertEquals("Rock", text(grid, 0, R.id.album_name));
        assertEquals("Jazz", text(grid, 1, R.id.album_name));
        // Each album's art is read from MediaStore and its file closed again: a closed one has no fd.
        assertFalse(MediaProvider.openedArt.isEmpty());
        // The non-empty check above matters, since an empty list would let this loop pass without
        // checking anything.
        for (ParcelFileDescriptor art : MediaProvider.openedArt) {
            assertThrows(IllegalStateException.class, art::getFd);
        }

        // A cell click opens the album's track list, titled with the album name and track count.
        cell(grid, 0).performClick();
        GalleryAudioListActivity tracks = follow(albums, GalleryAudioListActivity.class);
        assertEquals("Rock (2)", title(tracks));
        // As with videos, the notification's content intent reopens the same album.
        assertEquals("Rock (2)", title(start(GalleryAudioListActivity.class, shadowOf(app.contentIntent).getSavedIntent())));
        GridView trackGrid = tracks.findViewById(R.id.grid_view);
        assertEquals("Second", text(trackGrid, 1, R.id.album_name));

        trackGrid.performItemClick(null, 1, 1);
        Intent view = shadowOf(tracks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3), view.getData());
        assertEquals("audio/*", view.getType());

        ConnectableDevice tv = connect(tracks);
        // Once a TV is connected, the thumbnail tap casts the track's served URL and starts the
        // in-app player with the audio type and the album's list.
        cell(trackGrid, 1).findViewById(R.id.media_photo_image).performClick();
        assertEquals("http://127.0.0.1:12345" + track.getAbsolutePath(), tv.getMediaInfo().getUrl());
        assertEquals("audio/*", tv.getMediaInfo().getMimeType());
        Intent player = shadowOf(tracks).getNextStartedActivity();
        assertEquals("audio/*", player.getStringExtra("mimetype"));
        // Entry 1 of the player's list is the tapped track, matched by its file path.
        assertEquals(track.getAbsolutePath(), ((AudioControl.AudioDetails) ((ArrayList<?>) player.getSerializableExtra("array_list")).get(1)).thisdata);
    }

    @Test
    public void withNoMediaProviderEveryGalleryIsEmpty() {
        // Clearing the helper's rows and resetting the resolver's shadow leaves MediaStore queries
        // returning null, and each gallery must still start with an empty grid.
        MediaProvider.rows.clear();
        ShadowContentResolver.reset();
        assertNull(app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null));
        assertEquals(0, ((GridView) start(GalleryImageActivity.class).findViewById(R.id.grid_view)).getCount());
        assertEquals(0, ((GridView) start(GalleryVideoActivity.class).findViewById(R.id.grid_view)).getCount());
        assertEquals(0, ((GridView) start(GalleryAudioActivity.class).findViewById(R.id.grid_view)).getCount());
    }

    @Test
    public void listScreensWithAnEmptyListShowAnEmptyGrid() {
        // The list screens are started directly, with the bucket name and an empty list under the
        // extras they read.
        GalleryVideoListActivity videos = start(GalleryVideoListActivity.class, new Intent(app, GalleryVideoListActivity.class)
                .putExtra("BucketName", "Trips").putExtra("ArrayList", new ArrayList<PhoneMediaVideoController.VideoDetails>()));
        assertEquals(0, ((GridView) videos.findViewById(R.id.grid_view)).getCount());
        GalleryAudioListActivity tracks = start(GalleryAudioListActivity.class, new Intent(app, GalleryAudioListActivity.class)
                .putExtra("BucketName", "Rock").putExtra("ArrayList", new ArrayList<AudioControl.AudioDetails>()));
        assertEquals(0, ((GridView) tracks.findViewById(R.id.grid_view)).getCount());
    }

    @Test
    public void tappingMediaWithNoTvConnectedOpensTheDevicePicker() throws Exception {
        File photo = media("images", "DCIM/Camera/a.jpg", MediaStore.Images.Media.BUCKET_ID, 1, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        start(GalleryImageActivity.class);
        // The photo list takes its album through the Key_ID and Key_Name extras, both passed as
        // strings.
        GalleryImageListActivity photos = start(GalleryImageListActivity.class,
                new Intent(app, GalleryImageListActivity.class).putExtra("Key_ID", "0").putExtra("Key_Name", "Camera"));
        ((GridView) photos.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // With no TV connected, the tap opens the device picker instead of casting, no device is
        // chosen, and the cell still shows the file's name.
        idle();
        assertNotNull(latestDialog().findViewById(R.id.devicesListView));
        assertNull(app.mDevice);
        assertEquals(photo.getName(), text(photos.findViewById(R.id.grid_view), 0, R.id.album_name));
    }
}
