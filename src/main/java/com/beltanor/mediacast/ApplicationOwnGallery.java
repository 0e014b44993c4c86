/*
 * Sets up process-wide state when the app starts: it records screen density and display size,
 * which dp() and grid sizing read, copies a bundled image to external storage if absent, starts
 * the HTTP server and then starts device discovery. The public fields carry the connected device,
 * its media session and the notification pieces between screens, and activities write and read
 * them directly through the application context.
 */
package com.beltanor.mediacast;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the state every screen shares: the connected device, its media session, the status
 * notification and the media server. It starts the media server and device discovery when the
 * app starts.
 */
public class ApplicationOwnGallery extends Application {

    public static Point displaySize = new Point();
    /**
     * Stays 1 until onCreate runs, so an earlier dp(n) returns n unchanged.
     */
    private static float density = 1;

    public ConnectableDevice mDevice;
    public RemoteViews notificationLayout;
    public Intent notificationIntent;
    public PendingIntent contentIntent;
    public String lastConnectedId;
    public LaunchSession mLaunchSession;
    public MediaControl mMediaControl;
    public AndroidHTTPServer mAndroidHTTPServer;

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        copyDefaultConnectedImage();
        mAndroidHTTPServer = new AndroidHTTPServer();
        try {
            // If start throws, the error is only printed and the app runs on with a server that
            // isn't listening, so media URLs to port 12345 get no answer.
            mAndroidHTTPServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // init has to come before getInstance, which needs the initialized manager.
        DiscoveryManager.init(getApplicationContext());
        DiscoveryManager.getInstance().start();
    }

    /**
     * Converts dp to pixels, rounded up.
     */
    public static int dp(int value) {
        // Example: at density 1.5, dp(4) is ceil(6.0) = 6 and dp(3) is ceil(4.5) = 5.
        return (int) Math.ceil(density * value);
    }

    /**
     * Puts the image sent to a newly connected device at /sdcard/mediacast/defaultconnected.png.
     */
    private void copyDefaultConnectedImage() {
        File image = new File(Environment.getExternalStorageDirectory(), "mediacast/defaultconnected.png");
        // An existing file is kept as it is and never overwritten.
        if (image.exists()) {
            return;
        }
        image.getParentFile().mkdirs();
        try (InputStream in = getAssets().open("defaultconnected.png");
             OutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
