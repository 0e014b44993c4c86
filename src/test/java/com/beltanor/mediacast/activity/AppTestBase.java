package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app as the phone runs it: the application from the manifest, Wi-Fi at 127.0.0.1, MediaStore
 * rows served by a provider over files the test makes, and TVs announced as the network would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Holds the files media() writes; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ApplicationOwnGallery app;

    @Before
    public void setUpPhone() throws Exception {
        app = (ApplicationOwnGallery) RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The app's media URLs then use the loopback address, where its own server listens.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The provider's tables are static and the JVM outlives each test, so rows and art from
        // earlier tests are cleared here.
        MediaProvider.rows.clear();
        MediaProvider.openedArt.clear();
        // A new process: the albums of an earlier test's app are gone.
        GalleryImageActivity.albumsSorted = null;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // material's SnackbarManager is a static singleton that outlives each test's activities.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Nulling the private field drops the instance kept from earlier tests; this throws if the
        // library renames the class or the field.
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        // Stopping frees port 12345, which the next test's application binds again.
        app.mAndroidHTTPServer.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the window visible; idle() then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity that the last one asked for, with its intent. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // The started intent is taken off the shadow's queue; the assert message names the
        // activity actually requested.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** Makes a file with these bytes and serves it as a MediaStore row of that kind. */
    protected File media(String kind, String path, Object... columns) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's bytes name its path, so a served response can be matched to its file:
            // "DCIM/Camera/a.jpg" holds "bytes of DCIM/Camera/a.jpg".
            out.write(("bytes of " + path).getBytes("UTF-8"));
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // columns come in name and value pairs, as in BUCKET_ID, 1, BUCKET_DISPLAY_NAME, "Camera";
        // an odd count throws.
        for (int i = 0; i < columns.length; i += 2) {
            row.put((String) columns[i], columns[i + 1]);
        }
        List<Map<String, Object>> table = MediaProvider.rows.get(kind);
        if (table == null) {
            MediaProvider.rows.put(kind, table = new ArrayList<>());
        }
        table.add(row);
        return file;
    }

    protected ConnectableDevice announce(String id, String ip, String name, String model) {
        ConnectableDevice tv = new ConnectableDevice(id, ip, name, model);
        // Added as discovery would report it; idle() then runs what listeners post in response.
        DiscoveryManager.getInstance().addDevice(tv);
        idle();
        return tv;
    }

    /** Opens the device picker from the cast button. */
    protected ListView openPicker(BaseeActivity activity) {
        // action_settings is the cast button that opens the picker dialog.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.devicesListView);
    }

    /** Announces a TV and connects it from the device picker, as a tap on its row does. */
    protected ConnectableDevice connect(BaseeActivity activity) {
        ConnectableDevice tv = announce("tv-1", "127.0.0.2", "Living Room", "Bravia");
        ListView list = openPicker(activity);
        // Row 0 is expected to be the TV just announced.
        list.performItemClick(null, 0, 0);
        idle();
        return tv;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A finger's tap: down and up on the view, then the click it posts. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Point (1, 1) lies inside any view larger than one pixel, so CircularLayout's bounds
        // check accepts the up event; the 50 ms gap keeps it a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** MediaStore as the phone has it: rows by kind ("images", "video", "audio"), and album art. */
    public static class MediaProvider extends ContentProvider {
        static final Map<String, List<Map<String, Object>>> rows = new HashMap<>();
        static final List<ParcelFileDescriptor> openedArt = new ArrayList<>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Every art request, whatever its URI, gets a new empty temp file opened
                // read-only.
                ParcelFileDescriptor art = ParcelFileDescriptor.open(File.createTempFile("art", ".png"), ParcelFileDescriptor.MODE_READ_ONLY);
                // Kept in a static list that setUpPhone clears before each test.
                openedArt.add(art);
                return art;
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Map<String, Object>> table = rows.get(uri.getPathSegments().get(1));
            for (Map<String, Object> row : table == null ? new ArrayList<Map<String, Object>>() : table) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns a row lacks come back null; selection, args and sort order are
                    // ignored, so rows arrive in the order media() added them.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
