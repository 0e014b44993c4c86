/*
 * Drives the cast-device picker of the gallery screens under Robolectric. The tests check how
 * discovered TVs are listed, how tapping one connects it, and how a disconnect from the picker,
 * the notification or the TV itself resets the shared app state. Each test starts a screen and
 * announces TVs through the base-class helpers. It then reads the picker's adapter, app.mDevice,
 * the notification layout and the cast item's icon. The launch listener's error path is probed in
 * two ways: by calling it directly, and through a stub TV whose media player always fails. Only an
 * internal server error leads to a resend, and that resend happens just once.
 */
package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanor.mediacast.R;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The device picker, connecting and disconnecting, and a launch that fails. */
public class DevicesTest extends AppTestBase {

    /**
     * Builds the row view fresh from the adapter, with no old view to recycle, and reads it as a
     * TextView, so each call shows the label the adapter would draw for that position now.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Finds the device by identity, not equality, and clicks each matching position, passing the
     * position as the id too; it calls idle before returning so the caller's assertions see the
     * state after the connect.
     */
    private static void tapRow(ListView list, ConnectableDevice tv) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == tv) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Applies the app's notification layout to a new view on every call, so the text read reflects
     * the latest update made to that layout.
     */
    private String notificationText() {
        View notification = app.notificationLayout.apply(app, null);
        return ((TextView) notification.findViewById(R.id.connectedDeviceName)).getText().toString();
    }

    private int notificationDisconnectVisibility() {
        // Reads the Disconnect button's visibility from a newly applied copy of the same
        // notification layout.
        return app.notificationLayout.apply(app, null).findViewById(R.id.disconenctButton).getVisibility();
    }

    /**
     * A connection shows in three places, all checked here: the cast item uses the white connected
     * drawable, the notification names the TV, and a snackbar on the given screen repeats those
     * words.
     */
    private void assertConnectedTo(BaseeActivity activity, String name) {
        assertEquals(R.drawable.connectedwhite, shadowOf(activity.connectedMenu.getIcon()).getCreatedFromResId());
        assertEquals("Connected to " + name, notificationText());
        assertEquals("Connected to " + name, ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Disconnected state is checked on the device itself, on the app's shared current-device
     * field, in the notification text and in the cast item, whose icon goes back to the plain cast
     * drawable.
     */
    private void assertDisconnected(BaseeActivity activity, ConnectableDevice tv) {
        assertFalse(tv.isConnected());
        assertNull(app.mDevice);
        assertEquals("Not Connected", notificationText());
        assertEquals(R.drawable.cast, shadowOf(activity.connectedMenu.getIcon()).getCreatedFromResId());
    }

    @Test
    public void pickerListsTvsByNameOncePerAddressAndConnectsAndDisconnects() throws Exception {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        ConnectableDevice living = announce("1", "127.0.0.3", "Living Room", "Bravia");
        announce("2", "127.0.0.4", "bedroom", "Box");
        ListView list = openPicker(activity);
        // This TV is announced after the picker is already open, so the list must update live;
        // with a null friendly name its row shows the model name instead.
        announce("3", "127.0.0.5", null, "Aquos");
        // Three rows for three addresses, and 'bedroom' sits between 'Aquos' and 'Living Room', so
        // the order ignores case; by plain character codes 'b' would follow 'L'.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Aquos", row(list, 0));
        assertEquals("bedroom", row(list, 1));
        assertEquals("Living Room", row(list, 2));
        // A second TV at the bedroom's address replaces that row instead of adding one: the count
        // stays three and row 1 now reads Attic.
        ConnectableDevice attic = announce("4", "127.0.0.4", "Attic", "Box");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Attic", row(list, 1));
        // Removing the TV that took the address drops its row, leaving two; the earlier bedroom
        // entry does not come back.
        DiscoveryManager.getInstance().removeDevice(attic);
        idle();
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, living);
        assertTrue(living.isConnected());
        assertSame(living, app.mDevice);
        assertEquals("http://127.0.0.1:12345/sdcard/mediacast/defaultconnected.png", living.getMediaInfo().getUrl());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mediacast/defaultconnected.png").isFile());
        assertConnectedTo(activity, "Living Room");

        // A picker opened while connected carries a Disconnect button, found through the list's
        // root view, that is visible.
        View disconnect = openPicker(activity).getRootView().findViewById(R.id.disconnectButton);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        disconnect.performClick();
        idle();
        assertDisconnected(activity, living);

        // The notification's Disconnect runs the receiver of every open screen.
        GalleryVideoActivity second = start(GalleryVideoActivity.class);
        // The first screen stays alive while a second screen connects the same TV, so both must
        // react to the notification's Disconnect.
        tapRow(openPicker(second), living);
        assertTrue(living.isConnected());
        // FLAG_NO_CREATE returns only a PendingIntent that already exists, here with request code
        // 100 and this action, so the broadcast sent is the one the app created; if none existed,
        // the call would return null and send would throw.
        PendingIntent.getBroadcast(app, 100, new Intent("com.beltanor.mediacast_DISCONNECT"), PendingIntent.FLAG_NO_CREATE).send();
        idle();
        assertDisconnected(activity, living);
        assertDisconnected(second, living);
    }

    @Test
    public void onlyAnInternalServerErrorSendsTheLastMediaAgain() {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        ConnectableDevice tv = connect(activity);
        LaunchSession first = tv.getLaunchSession();

        // An error whose message is not an internal server error leaves the launch session
        // unchanged, so nothing was sent again.
        activity.mLaunchListener.onError(new ServiceCommandError("Not Found"));
        idle();
        assertSame(first, tv.getLaunchSession());

        // The lower-case message still counts: a new launch session replaces the first, the
        // default image URL is sent again, and the toast uses the capitalised wording.
        activity.mLaunchListener.onError(new ServiceCommandError("internal server error"));
        idle();
        assertNotSame(first, tv.getLaunchSession());
        assertEquals("http://127.0.0.1:12345/sdcard/mediacast/defaultconnected.png", tv.getMediaInfo().getUrl());
        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnotherTvLetsTheFirstGoAndATvThatDropsClearsTheNotification() {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        ConnectableDevice living = connect(activity);
        // While a TV is connected, the notification's Disconnect button is visible.
        assertEquals(View.VISIBLE, notificationDisconnectVisibility());
        ConnectableDevice bedroom = announce("tv-2", "127.0.0.9", "Bedroom", "Box");
        // Picking a second TV from the picker also disconnects the first one and makes the second
        // the app's device.
        tapRow(openPicker(activity), bedroom);
        assertFalse(living.isConnected());
        assertSame(bedroom, app.mDevice);
        assertTrue(bedroom.isConnected());
        assertEquals("Connected to Bedroom", notificationText());

        // The TV goes off by itself: no Disconnect is left to tap.
        bedroom.disconnect();
        idle();
        assertNull(app.mDevice);
        assertEquals("Not Connected", notificationText());
        // A drop started by the TV clears app.mDevice and the notification text just as Disconnect
        // does, and also hides the button as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, notificationDisconnectVisibility());
    }

    @Test
    public void aClosedScreenHearsNoMoreOfDiscovery() {
        // Built with its controller kept, so the test can destroy this screen later.
        ActivityController<GalleryVideoActivity> screen = Robolectric.buildActivity(GalleryVideoActivity.class).setup();
        openPicker(screen.get());
        // After destroy, a new announcement must not reach this screen's device adapter, so its
        // count stays at zero.
        screen.destroy();
        announce("9", "127.0.0.9", "Attic", "Box");
        assertEquals(0, screen.get().mCastedListDeviceAdapter.getCount());
    }

    @Test
    public void aLaunchThatKeepsFailingIsSentAgainOnlyOnce() {
        // A one-element array lets the anonymous player count calls, since an inner class can
        // capture only effectively final locals.
        int[] launches = {0};
        // Stub TV whose player reports an internal server error on every image display and sends
        // media playback down the same path, so every launch fails the same way.
        ConnectableDevice broken = new ConnectableDevice("5", "127.0.0.6", "Broken", "Box") {
            @Override
            public MediaPlayer getMediaPlayer() {
                return new MediaPlayer() {
                    @Override
                    public void displayImage(MediaInfo info, LaunchListener listener) {
                        launches[0]++;
                        listener.onError(new ServiceCommandError("Internal Server Error"));
                    }

                    @Override
                    public void playMedia(MediaInfo info, boolean shouldLoop, LaunchListener listener) {
                        displayImage(info, listener);
                    }

                    @Override
                    public void closeMedia(LaunchSession session, ResponseListener<Object> listener) {
                    }
                };
            }
        };
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        DiscoveryManager.getInstance().addDevice(broken);
        tapRow(openPicker(activity), broken);
        // Two launches: one when the TV connects and a single resend after its error; the resend's
        // own error does not cause a third.
        assertEquals(2, launches[0]);
    }
}
