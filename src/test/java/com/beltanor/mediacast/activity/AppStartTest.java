/*
 * Seeds two images in different buckets, finds the single launcher activity through the package
 * manager, starts it and checks its toolbar title, drawer, cast menu item, posted notification,
 * running media server and grid count. Native graphics mode lets window.draw produce real pixels
 * for the saved picture.
 */
package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beltanor.mediacast.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches the activity that the manifest marks MAIN/LAUNCHER and saves a picture of
 * its window as target/screens/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensWithBarDrawerCastButtonNotificationAndServer() throws Exception {
        // Two images in two buckets, so the launcher's grid should show two albums.
        media("images", "DCIM/Camera/a.jpg", MediaStore.Images.Media.BUCKET_ID, 1, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        media("images", "Pictures/Screenshots/b.png", MediaStore.Images.Media.BUCKET_ID, 2, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Screenshots");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity may answer MAIN/LAUNCHER in the manifest.
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the manifest names a class that isn't an
        // Activity.
        Class<? extends Activity> type = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        BaseeActivity activity = (BaseeActivity) start(type, main);

        assertEquals("Photos", ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        // The cast button is visible before any device connects.
        assertTrue(activity.connectedMenu.isVisible());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The application's onCreate started the server; AppTestBase stops it after the test.
        assertTrue(app.mAndroidHTTPServer.isAlive());
        // The count is albums, one per bucket, not photos.
        assertEquals(2, ((GridView) activity.findViewById(R.id.grid_view)).getCount());

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the test's working directory.
        File png = new File("target/screens/launcher.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
