package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.beltanor.mediacast.R;
import com.beltanor.mediacast.component.AudioControl.AudioDetails;
import com.beltanor.mediacast.component.PhoneMediaVideoController.VideoDetails;
import com.connectsdk.device.ConnectableDevice;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The player: its five buttons, the end of an item and its play, pause and full screen taps. */
public class VideoPlayerTest extends AppTestBase {

    /**
     * Prefix on every URL the TV receives: the file /sdcard/Movies/b.mp4 reaches it as SERVER
     * followed by that path.
     */
    private static final String SERVER = "http://127.0.0.1:12345";

    private VideoPlayerActivity player;
    private ConnectableDevice tv;

    /**
     * The view holds only the player last made for it, so call this again after each item change
     * instead of keeping the result.
     */
    private ExoPlayerHelper local() {
        return ((SimpleExoPlayerView) player.findViewById(R.id.videoView)).getPlayer();
    }

    /**
     * Each button has an index in the toast, as the checks below expect: next 1, previous 2,
     * rewind 3, fast forward 4, stop 0.
     */
    private void press(int button, String playing, int index) {
        tap(player.findViewById(button));
        assertEquals(playing, local().getVideoUrl());
        assertEquals("Item " + index + " clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsEndOfItemAndTapsDriveThePlayerAndTheTv() throws Exception {
        ArrayList<VideoDetails> videos = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            videos.add(new VideoDetails(0, 1, "Trips", "/sdcard/Movies/" + name + ".mp4", 0, null, null, name, null, null));
        }
        // The player opens once a TV is connected.
        tv = connect(start(GalleryImageActivity.class));
        // Built through a controller rather than start() so that the same activity can be put
        // through a configuration change later.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class)
                .putExtra("array_list", videos).putExtra("position", 0)
                .putExtra("mimetype", "video/*").putExtra("video_path", "/sdcard/Movies/a.mp4")).setup();
        player = controller.get();
        idle();
        assertEquals("/sdcard/Movies/a.mp4", local().getVideoUrl());
        assertTrue(local().isPlaying());
        // The notification reopens the player on its list.
        assertEquals("video/*", shadowOf(app.contentIntent).getSavedIntent().getStringExtra("mimetype"));

        ExoPlayerHelper first = local();
        press(R.id.next, "/sdcard/Movies/b.mp4", 1);
        // Moving to another item releases the old player, and the view now holds a new one.
        assertTrue(first.isReleased());
        assertEquals(SERVER + "/sdcard/Movies/b.mp4", tv.getMediaInfo().getUrl());
        press(R.id.next, "/sdcard/Movies/c.mp4", 1);
        // Next on the last of the three items wraps round to the first.
        press(R.id.next, "/sdcard/Movies/a.mp4", 1);
        assertEquals(SERVER + "/sdcard/Movies/a.mp4", tv.getMediaInfo().getUrl());
        // Previous on the first item stays there instead of wrapping to the last.
        press(R.id.previous, "/sdcard/Movies/a.mp4", 2);

        // Both skip 15 seconds from the same position, and not before the start.
        press(R.id.fastforward, "/sdcard/Movies/a.mp4", 4);
        assertEquals(15000, local().getCurrentPosition());
        assertEquals(15000, tv.getPosition());
        press(R.id.rewind, "/sdcard/Movies/a.mp4", 3);
        // Rewinding again from 0 leaves both positions at 0 rather than -15000.
        press(R.id.rewind, "/sdcard/Movies/a.mp4", 3);
        assertEquals(0, local().getCurrentPosition());
        assertEquals(0, tv.getPosition());

        // Time never passes in the stub player, so the end of an item is signalled by calling the
        // listener directly; 0 matches the stub's caller id, and ending a moves both players on to
        // b.
        player.onPlayerStateEnded(0);
        assertEquals("/sdcard/Movies/b.mp4", local().getVideoUrl());
        assertEquals(SERVER + "/sdcard/Movies/b.mp4", tv.getMediaInfo().getUrl());

        player.onPauseBtnTap();
        assertFalse(tv.isPlaying());
        // The local player is set to 700 before play, so the TV check below shows that play moves
        // the TV to the local position.
        local().seekTo(0, 700);
        player.onPlayBtnTap();
        assertTrue(tv.isPlaying());
        assertEquals(700, tv.getPosition());

        player.onFullScreenBtnTap();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Turning to landscape keeps the same player, item and position.
        ExoPlayerHelper playing = local();
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The change builds no new activity and no new player: both are the same objects as
        // before.
        assertSame(player, controller.get());
        assertSame(playing, local());
        assertEquals(700, local().getCurrentPosition());

        // Kept before stop so that the checks below read the player that was playing.
        ExoPlayerHelper last = local();
        tap(player.findViewById(R.id.stop));
        assertEquals("Item 0 clicked", ShadowToast.getTextOfLatestToast());
        assertFalse(tv.isPlaying());
        assertFalse(last.isPlaying());
        assertTrue(player.isFinishing());

        // The notification's Disconnect with the player still open.
        PendingIntent.getBroadcast(app, 100, new Intent("com.beltanor.mediacast_DISCONNECT"), PendingIntent.FLAG_NO_CREATE).send();
        // With FLAG_NO_CREATE, getBroadcast returns only a PendingIntent that already exists, and
        // a null result would make send() throw, so this also shows the notification registered
        // this action under request code 100.
        idle();
        assertFalse(tv.isConnected());
        // The app drops its device once the disconnect callbacks have run.
        assertNull(app.mDevice);
    }

    @Test
    public void anAlbumsTracksPlayInTurnOnThePlayerAndTheTv() {
        ArrayList<AudioDetails> tracks = new ArrayList<>();
        for (String name : new String[]{"r1", "r2"}) {
            tracks.add(new AudioDetails(1, name, "Band", 7, "/sdcard/Music/" + name + ".mp3", "rock", "Rock"));
        }
        tv = connect(start(GalleryImageActivity.class));
        // Starts on the second track, r2, so the first next wraps round to r1.
        player = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class)
                .putExtra("array_list", tracks).putExtra("position", 1)
                .putExtra("mimetype", "audio/*").putExtra("video_path", "/sdcard/Music/r2.mp3"));
        press(R.id.next, "/sdcard/Music/r1.mp3", 1);
        assertEquals(SERVER + "/sdcard/Music/r1.mp3", tv.getMediaInfo().getUrl());
        press(R.id.next, "/sdcard/Music/r2.mp3", 1);
        // Previous from the second track goes back to r1, unlike previous on the first item in the
        // other test.
        press(R.id.previous, "/sdcard/Music/r1.mp3", 2);
        assertEquals(SERVER + "/sdcard/Music/r1.mp3", tv.getMediaInfo().getUrl());
    }
}
