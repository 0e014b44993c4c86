/*
 * Serves as the base screen for the casting screens: it sets up the toolbar, the navigation drawer
 * and a custom status notification with a disconnect button, and it lets the user pick a
 * discovered device from a dialog and connect to it. The chosen device, its media control, its
 * launch session, the notification layout and lastConnectedId live on the ApplicationOwnGallery
 * application object, so every screen built on this class reads and writes the same connection
 * state. Media reaches the device as a URL sent through the device's media player, and the launch
 * listener keeps the returned control so the pause, resume, seek and stop helpers can drive
 * playback. customNotification must run before any notify call, because it creates
 * notificationManager and builder. listCastDeviceDialog must run before discovery events arrive,
 * because it creates the adapter those callbacks fill.
 */
package com.beltanor.mediacast.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beltanor.mediacast.AndroidHTTPServer;
import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.Utils;
import com.beltanor.mediacast.adapter.CastedListDeviceAdapter;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses inherit the drawer, the cast menu item and the playback helpers; several methods
 * check the concrete subclass with instanceof to hide the cast item, skip a drawer entry or change
 * what Back does.
 */
public class BaseeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DiscoveryManagerListener {

    private static final String LOG = "BASE_ACTIVITY";

    protected Toolbar toolbar;
    protected NavigationView navigationView;
    protected Context mContext;
    protected ActionBarDrawerToggle toggle;
    protected DrawerLayout drawer;
    protected DevicePicker mDevicePicker;
    /**
     * Holds the latest dialog made by connectingDialog; it stays null until a device first becomes
     * ready in this activity.
     */
    protected Dialog mConnectingProgressDialog;
    protected MenuItem connectedMenu;
    /**
     * Holds the adapter of the last opened device dialog; the discovery callbacks add, reorder and
     * remove devices in it.
     */
    protected CastedListDeviceAdapter mCastedListDeviceAdapter;
    /**
     * Both notificationManager and builder are assigned only by customNotification, and every
     * later notify call rebuilds the notification from builder.
     */
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder builder;
    /**
     * Each post uses this one id, so a new post replaces the shown notification instead of adding
     * a second one.
     */
    protected int NOTIFICATION_ID = 1;
    /**
     * The last media sent and its URL and type are kept so the launch listener can send the same
     * media again after an error.
     */
    protected MediaInfo mediaInfo;
    private String mediaURL;
    private String mimeType;
    /**
     * This icon, title and description go into the MediaInfo of every media item sent.
     */
    private String iconURL = "http://www.connectsdk.com/files/2013/9656/8845/test_image_icon.jpg";
    private String title = "Media Cast";
    private String description = "Streaming is active";
    /**
     * Tracks each activity instance separately, so each instance sends the default image only on
     * the first device-ready event it receives.
     */
    private Boolean isFirstTime = true;
    /**
     * Set when a launch is sent again after an internal server error, cleared when a launch
     * succeeds, so each failing media is sent again only once.
     */
    private boolean isLaunchRetried = false;

    /**
     * The toolbar has to exist before the drawer toggle wraps it, and customNotification has to
     * run here because onResume, which follows, posts builder.build(). The disconnect receiver is
     * registered per instance, so every live screen gets the broadcast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basee);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = BaseeActivity.this;
        setUpToolBar(getResources().getString(R.string.app_name));
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        mDevicePicker = new DevicePicker(this);
        customNotification();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.beltanor.mediacast_DISCONNECT");
        registerReceiver(disconnectReceiver, intentFilter);
    }

    /**
     * Undoes the receiver registration from onCreate and the discovery listener added by
     * listCastDeviceDialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disconnectReceiver != null) unregisterReceiver(disconnectReceiver);
        DiscoveryManager.getInstance().removeListener(this);
    }

    /**
     * Reposts the notification from builder so the shown one matches the current state of the
     * shared layout, and rebuilds the menu so the cast icon reflects the connection.
     */
    @Override
    protected void onPause() {
        invalidateOptionsMenu();
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        super.onPause();
    }

    /**
     * Does the same as onPause: the notification is reposted from builder and the cast icon is
     * redrawn for the current connection state.
     */
    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        super.onResume();
    }

    /**
     * Reacts to the broadcast sent by the notification's disconnect button. After updating the UI
     * it disconnects the shared device and overwrites lastConnectedId.
     */
    BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On the main thread runOnUiThread runs the Runnable at once, so the snackbar below
            // still reads the device name before disconnect() further down. The action string must
            // match the broadcast Intent that customNotification attaches to the disconnect
            // button. A screen that replaced the base layout, as the player does, has no bar menu
            // or drawer, so only the notification is updated there.
            if (action.equalsIgnoreCase("com.beltanor.mediacast_DISCONNECT")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectedMenu != null) {
                            connectedMenu.setIcon(R.drawable.cast);
                            Snackbar.make(drawer, "Disconnected from " + ((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.connectedDeviceName, "Not Connected");
                        ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.INVISIBLE);
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                        invalidateOptionsMenu();
                    }
                });
                ((ApplicationOwnGallery) getApplicationContext()).mDevice.disconnect();
                ((ApplicationOwnGallery) getApplicationContext()).lastConnectedId = "123";
            }
        }
    };

    /**
     * Builds a fresh custom layout on each call and stores it on the application object, replacing
     * the one used by earlier screens. Its connected text and button are restored only when the
     * shared device is connected at that moment. Both branches leave notificationManager and
     * builder set and post one notification.
     */
    public void customNotification() {
        Log.d("NOTIFICATION", "TESTING");
        // Android O and later need a notification channel before a notification can be posted on
        // it, so this branch creates the channel first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_notificationlayout);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            // With setOnlyAlertOnce, the repeated notify calls made from the lifecycle methods and
            // listeners update the notification without vibrating again.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                    .setSmallIcon(R.drawable.airplay)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("In progress")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(0)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setCustomContentView(((ApplicationOwnGallery) getApplicationContext()).notificationLayout);
            ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(this, GalleryImageActivity.class);
            ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.setAction(Intent.ACTION_MAIN);
            ((ApplicationOwnGallery) getApplicationContext()).notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(this, 0, ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the notification opens GalleryImageActivity with a launcher-style main
            // intent; FLAG_UPDATE_CURRENT reuses the pending intent with request code 0.
            builder.setContentIntent(((ApplicationOwnGallery) getApplicationContext()).contentIntent);
            // The action string has to match the filter registered in onCreate, or the disconnect
            // button would reach no receiver.
            PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 100, new Intent("com.beltanor.mediacast_DISCONNECT"), 0);
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setOnClickPendingIntent(R.id.disconenctButton, pendingSwitchIntent);
            // This covers a screen opened while a device is already connected: the new layout gets
            // the device name and a visible disconnect button.
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.connectedDeviceName, "Connected to " + ((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName());
                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.VISIBLE);
            }
            // Only in this branch is the first post built from builder.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            // Below Android O the first post is a Notification object built directly, while
            // builder is still prepared because later notify calls use builder.build().
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.ic_launcher, "Custom Notification", when);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout = new RemoteViews(getPackageName(), R.layout.custom_notificationlayout);
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.title, "Custom notification");
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.text, "This is a custom layout");
            // The legacy notification shows the same shared layout as its content view.
            notification.contentView = ((ApplicationOwnGallery) getApplicationContext()).notificationLayout;
            // This builder is not posted here; onPause, onResume and the listeners post it later,
            // and each of those posts replaces the legacy notification.
            builder = new NotificationCompat.Builder(mContext)
                    .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                    .setSmallIcon(R.drawable.airplay)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("In progress")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(0)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setCustomContentView(((ApplicationOwnGallery) getApplicationContext()).notificationLayout);
            ((ApplicationOwnGallery) getApplicationContext()).notificationIntent = new Intent(this, GalleryImageActivity.class);
            ((ApplicationOwnGallery) getApplicationContext()).contentIntent = PendingIntent.getActivity(this, 0, ((ApplicationOwnGallery) getApplicationContext()).notificationIntent, 0);
            // The legacy notification opens GalleryImageActivity with a plain intent, while
            // builder gets its own launcher-style intent a few steps below.
            notification.contentIntent = ((ApplicationOwnGallery) getApplicationContext()).contentIntent;
            // FLAG_NO_CLEAR applies only to this first legacy post, not to the later posts made
            // from builder.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            Intent notificationIntent = new Intent(this, GalleryImageActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with FLAG_UPDATE_CURRENT updates the pending intent created just
            // above for the same component.
            PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
            Intent switchIntent = new Intent("com.beltanor.mediacast_DISCONNECT");
            // This uses request code 100 and the same disconnect action as the receiver filter,
            // matching the other branch.
            PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(mContext, 100, switchIntent, 0);
            ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setOnClickPendingIntent(R.id.disconenctButton, pendingSwitchIntent);
            // Unlike the other branch, this one shows the disconnect button but leaves the device
            // name text as it is.
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.VISIBLE);
            }
            // The Notification object is posted here, not builder.build().
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Sends a media URL to the shared device once it is connected. The type picks the call, and
     * the result goes to mLaunchListener. If the device is missing or not connected, the method
     * only logs and the stored URL and type stay unchanged.
     */
    public void playMediaFiles(String media, String type) {
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                mimeType = type;
                mediaURL = media;
                mediaInfo = new MediaInfo.Builder(media, type)
                        .setTitle(title)
                        .setDescription(description)
                        .setIcon(iconURL).build();
                if (type.equalsIgnoreCase("image/*")) {
                    ((ApplicationOwnGallery) getApplicationContext()).mDevice.getMediaPlayer().displayImage(mediaInfo, mLaunchListener);
                }
                // Video and audio both go through playMedia with looping off.
                if (type.equalsIgnoreCase("video/*")) {
                    ((ApplicationOwnGallery) getApplicationContext()).mDevice.getMediaPlayer().playMedia(mediaInfo, false, mLaunchListener);
                }
                if (type.equalsIgnoreCase("audio/*")) {
                    ((ApplicationOwnGallery) getApplicationContext()).mDevice.getMediaPlayer().playMedia(mediaInfo, false, mLaunchListener);
                }
            } else {
                Log.d(LOG, "Device not connected");
            }
        } else {
            Log.d(LOG, "Device null");
        }
    }

    /**
     * Needs a connected device and a media control kept from a successful launch; the pause result
     * is ignored because no listener is passed.
     */
    public void pauseVideo() {
        Log.d(LOG, "STREAMING_PAUSE");
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null) {
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.pause(null);
                }
            } else {
                Log.d(LOG, "Device not connected");
            }
        } else {
            Log.d(LOG, "Device null");
        }
    }

    /**
     * Sends the seek and then the play without waiting for the seek to finish; both results are
     * ignored.
     */
    public void resumeVideo(long last_value) {
        Log.d(LOG, "STREAMING_RESUME");
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null) {
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.seek(last_value, null);
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.play(null);
                }
            } else {
                Log.d(LOG, "Device not connected");
            }
        } else {
            Log.d(LOG, "Device null");
        }
    }

    /**
     * Seeks 15 seconds past last_value, in milliseconds; 1000 becomes 16000. Then it plays.
     */
    public void forwardVideo(long last_value) {
        Log.d(LOG, "STREAMING_RESUME");
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null) {
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.seek(last_value + 15000, null);
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.play(null);
                }
            } else {
                Log.d(LOG, "Device not connected");
            }
        } else {
            Log.d(LOG, "Device null");
        }
    }

    /**
     * Seeks 15 seconds before last_value, in milliseconds, and not before 0; 20000 becomes 5000.
     * Then it plays.
     */
    public void rewindVideo(long last_value) {
        Log.d(LOG, "STREAMING_RESUME");
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null) {
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.seek(Math.max(0, last_value - 15000), null);
                    ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.play(null);
                }
            } else {
                Log.d(LOG, "Device not connected");
            }
        } else {
            Log.d(LOG, "Device null");
        }
    }

    /**
     * Unlike the other helpers, this one checks only for a media control and does not check
     * whether the device is connected.
     */
    public void stopStreaming() {
        Log.d(LOG, "STOP_STREAMING");
        if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null)
            ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.stop(null);
    }

    /**
     * Must be called after setContentView, because it looks the toolbar up in the inflated layout.
     */
    public void setUpToolBar(String content) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(content);
        setSupportActionBar(toolbar);
    }

    /**
     * Back closes an open drawer first. With a connected device, the gallery image screen moves
     * the task to the background instead of finishing, so the activity and its receiver stay
     * alive. Every other case falls through to the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
                if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                    if (this instanceof GalleryImageActivity) {
                        moveTaskToBack(true);
                    } else {
                        super.onBackPressed();
                    }
                } else
                    super.onBackPressed();
            } else
                super.onBackPressed();
        }
    }

    /**
     * The cast item is hidden on ScreenMirroringActivity and HelpActivity. On
     * ScreenMirroringPCActivity it is left as inflated, with no icon change. Everywhere else its
     * icon shows whether the shared device is connected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basee, menu);
        // connectedMenu stays null until the menu is first created. The receiver and device
        // listener call setIcon on it.
        connectedMenu = menu.findItem(R.id.action_settings);
        if (this instanceof ScreenMirroringActivity) {
            connectedMenu.setVisible(false);
        } else if (!(this instanceof ScreenMirroringPCActivity)) {
            if (this instanceof HelpActivity) {
                connectedMenu.setVisible(false);
            } else {
                if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null) {
                    if (((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                        connectedMenu.setIcon(R.drawable.connectedwhite);
                    } else {
                        connectedMenu.setIcon(R.drawable.cast);
                    }
                } else {
                    connectedMenu.setIcon(R.drawable.cast);
                }
            }
        }
        return true;
    }

    /**
     * The item with id action_settings is the cast button and opens the device dialog; other items
     * go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            listCastDeviceDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog and a new adapter on every call, so discovery results fill the list
     * shown most recently.
     */
    public void listCastDeviceDialog() {
        final Dialog deviceListDialog = new Dialog(BaseeActivity.this, R.style.DialogTheme);
        deviceListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceListDialog.setCancelable(true);
        deviceListDialog.setContentView(R.layout.custom_listdevices);
        ImageView infoButton = deviceListDialog.findViewById(R.id.infoIcon);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help();
            }
        });
        Button cancelButton = deviceListDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceListDialog.dismiss();
            }
        });
        ListView deviceListView = deviceListDialog.findViewById(R.id.devicesListView);
        mCastedListDeviceAdapter = new CastedListDeviceAdapter(BaseeActivity.this);
        deviceListView.setAdapter(mCastedListDeviceAdapter);
        // The empty view is set only when the new adapter starts with no items.
        if (mCastedListDeviceAdapter.getCount() == 0) {
            TextView emptyView = deviceListDialog.findViewById(R.id.empty);
            emptyView.setVisibility(View.VISIBLE);
            deviceListView.setEmptyView(emptyView);
        }
        // The disconnect button is shown and wired only when a device is connected; otherwise it
        // keeps the visibility set in the layout.
        Button disconnectButton = deviceListDialog.findViewById(R.id.disconnectButton);
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click acts only when lastConnectedId equals the current device id,
                    // ignoring case; otherwise nothing happens and the dialog stays open.
                    if (((ApplicationOwnGallery) getApplicationContext()).lastConnectedId.equalsIgnoreCase(((ApplicationOwnGallery) getApplicationContext()).mDevice.getId())) {
                        Log.d(LOG, "Disconnecting from same device");
                        // The click already runs on the main thread, so this Runnable runs at once
                        // and reads the device name before disconnect() below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectedMenu.setIcon(R.drawable.cast);
                                Snackbar.make(drawer, "Disconnected from " + ((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.connectedDeviceName, "Not Connected");
                                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.INVISIBLE);
                                notificationManager.notify(NOTIFICATION_ID, builder.build());
                                invalidateOptionsMenu();
                            }
                        });
                        ((ApplicationOwnGallery) getApplicationContext()).mDevice.disconnect();
                        ((ApplicationOwnGallery) getApplicationContext()).lastConnectedId = "123";
                        deviceListDialog.dismiss();
                    }
                }
            });
        }
        // The activity becomes a discovery listener only here, after the adapter above is created.
        // This keeps mCastedListDeviceAdapter non-null inside the discovery callbacks. It is taken
        // off first, so each opening leaves it registered once; onDestroy takes it off for good.
        DiscoveryManager.getInstance().removeListener(BaseeActivity.this);
        DiscoveryManager.getInstance().addListener(BaseeActivity.this);
        // Picking a device replaces the shared one. The device-ready or connection-failed callback
        // then reports the outcome, while the dialog is closed straight away.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(LOG, "Connecting from different device");
                // A device picked in place of the shared one is let go before it takes its place.
                if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice != parent.getItemAtPosition(position)) {
                    ((ApplicationOwnGallery) getApplicationContext()).mDevice.disconnect();
                }
                ((ApplicationOwnGallery) getApplicationContext()).mDevice = (ConnectableDevice) parent.getItemAtPosition(position);
                ((ApplicationOwnGallery) getApplicationContext()).mDevice.addListener(mDeviceListener);
                ((ApplicationOwnGallery) getApplicationContext()).mDevice.connect();
                ((ApplicationOwnGallery) getApplicationContext()).lastConnectedId = ((ApplicationOwnGallery) getApplicationContext()).mDevice.getId();
                // The menu is redrawn now, but the connected icon is set only when onDeviceReady
                // runs.
                invalidateOptionsMenu();
                deviceListDialog.dismiss();
            }
        });
        deviceListDialog.show();
    }

    /**
     * This single listener per activity is attached to each device the user picks in this
     * activity's dialog.
     */
    protected ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            Log.d(LOG, "Paring Required");
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            // This clears the shared device field, not the device passed in, and detaches this
            // listener from it.
            Log.d(LOG, "Connection Failed");
            ((ApplicationOwnGallery) getApplicationContext()).mDevice.removeListener(mDeviceListener);
            ((ApplicationOwnGallery) getApplicationContext()).mDevice = null;
        }

        @Override
        public void onDeviceReady(final ConnectableDevice device) {
            connectingDialog();
            if (isFirstTime) {
                // The default image URL is the device's IP address, a colon, the server port and
                // then a file path, so it is served by the app's own HTTP server.
                playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + "/sdcard/mediacast/defaultconnected.png", "image/*");
                isFirstTime = false;
            }
            Log.d(LOG, "Connected to " + ((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectedMenu.setIcon(R.drawable.connectedwhite);
                    if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
                        ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.connectedDeviceName, "Connected to " + ((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName());
                        ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.VISIBLE);
                    }
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                    Snackbar.make(drawer, "Connected to " + device.getFriendlyName(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    invalidateOptionsMenu();
                }
            });
            // Waits 3000 ms and then closes the connecting dialog, which cannot be cancelled by
            // the user.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mConnectingProgressDialog != null) {
                        mConnectingProgressDialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // Stops the media control if there is one and forgets it and its session, then
            // detaches this listener from the device that left. Only if that device is still the
            // shared one is it cleared and the notification set to "Not Connected", its
            // disconnect button hidden.
            Log.d(LOG, "Disconnecting from " + device.getFriendlyName());
            if (((ApplicationOwnGallery) getApplicationContext()).mMediaControl != null) {
                ((ApplicationOwnGallery) getApplicationContext()).mMediaControl.stop(null);
                stopStreaming();
                ((ApplicationOwnGallery) getApplicationContext()).mMediaControl = null;
                ((ApplicationOwnGallery) getApplicationContext()).mLaunchSession = null;
            }
            device.removeListener(mDeviceListener);
            if (((ApplicationOwnGallery) getApplicationContext()).mDevice == device) {
                ((ApplicationOwnGallery) getApplicationContext()).mDevice = null;
                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setTextViewText(R.id.connectedDeviceName, "Not Connected");
                ((ApplicationOwnGallery) getApplicationContext()).notificationLayout.setViewVisibility(R.id.disconenctButton, View.INVISIBLE);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            Log.d(LOG, "Capability Updated");
        }
    };

    /**
     * Handles the result of each launch sent by playMediaFiles. A success stores the session and
     * control used by the pause, resume, seek and stop helpers.
     */
    protected MediaPlayer.LaunchListener mLaunchListener = new MediaPlayer.LaunchListener() {
        @Override
        public void onError(ServiceCommandError error) {
            Log.d(LOG, "Could not launch image: " + error.toString());
            // Only an error whose text equals this string, ignoring case, closes the previous
            // session and resends the last media, once: a second such error before a launch
            // succeeds is not sent again.
            if (error.toString().equalsIgnoreCase("Internal Server Error") && !isLaunchRetried) {
                // The old session is closed, if there is one, before the same media is sent again.
                if (((ApplicationOwnGallery) getApplicationContext()).mLaunchSession != null) {
                    ((ApplicationOwnGallery) getApplicationContext()).mDevice.getMediaPlayer().closeMedia(((ApplicationOwnGallery) getApplicationContext()).mLaunchSession, null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Internal Server Error", Toast.LENGTH_LONG).show();
                    }
                });
                isLaunchRetried = true;
                // Resends the URL and type stored by the last playMediaFiles call; that method
                // checks the connection again before sending.
                playMediaFiles(mediaURL, mimeType);
            }
        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            Log.d(LOG, "Successfully launched image!");
            // Clearing the flag on success lets a later media item get its own single retry after
            // an internal server error.
            isLaunchRetried = false;
            ((ApplicationOwnGallery) getApplicationContext()).mLaunchSession = object.launchSession;
            ((ApplicationOwnGallery) getApplicationContext()).mMediaControl = object.mediaControl;
        }
    };

    /**
     * Makes a new dialog 500 pixels tall on each call and replaces the previous reference. The
     * device name is shown only if the device is already connected; otherwise the layout's own
     * text remains.
     */
    public void connectingDialog() {
        mConnectingProgressDialog = new Dialog(BaseeActivity.this, R.style.DialogTheme);
        mConnectingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConnectingProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 500);
        mConnectingProgressDialog.setCancelable(false);
        mConnectingProgressDialog.setContentView(R.layout.custom_progressdialog);
        TextView connecting = mConnectingProgressDialog.findViewById(R.id.connecting);
        if (((ApplicationOwnGallery) getApplicationContext()).mDevice != null && ((ApplicationOwnGallery) getApplicationContext()).mDevice.isConnected()) {
            connecting.setText(((ApplicationOwnGallery) getApplicationContext()).mDevice.getFriendlyName());
        }
        mConnectingProgressDialog.show();
    }

    /**
     * The supported-devices entry opens a second dialog whose local variable shadows the outer
     * one. The cancel text closes only the outer help dialog.
     */
    public void help() {
        final Dialog myDialog = new Dialog(BaseeActivity.this, R.style.DialogTheme);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDialog.setCancelable(true);
        myDialog.setContentView(R.layout.alertdialog_help);
        LinearLayout supportedDevicesLayout = myDialog.findViewById(R.id.supportedDevices);
        supportedDevicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog myDialog = new Dialog(mContext, R.style.DialogTheme);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                myDialog.setCancelable(true);
                myDialog.setContentView(R.layout.layout_supporteddevices);
                myDialog.show();
            }
        });
        LinearLayout help_layout = myDialog.findViewById(R.id.helpLayout);
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(BaseeActivity.this, HelpActivity.class);
                startActivity(myIntent);
            }
        });
        TextView cancel = myDialog.findViewById(R.id.cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * The gallery and web entries start the shared HTTP server if it is not running, because cast
     * media is served from it. A start failure is only printed, and the screen opens anyway. An
     * entry for the current screen does nothing. The drawer is always closed and the event is
     * reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.image_gallery) {
            if (!(this instanceof GalleryImageActivity)) {
                if (!((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.isAlive()) {
                    try {
                        ((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(BaseeActivity.this, GalleryImageActivity.class));
            }
        } else if (item.getItemId() == R.id.video_gallery) {
            if (!(this instanceof GalleryVideoActivity)) {
                if (!((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.isAlive()) {
                    try {
                        ((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(BaseeActivity.this, GalleryVideoActivity.class));
            }
        } else if (item.getItemId() == R.id.audio_gallery) {
            if (!(this instanceof GalleryAudioActivity)) {
                if (!((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.isAlive()) {
                    try {
                        ((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(BaseeActivity.this, GalleryAudioActivity.class));
            }
        } else if (item.getItemId() == R.id.menu_web) {
            if (!(this instanceof WebActivity)) {
                if (!((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.isAlive()) {
                    try {
                        ((ApplicationOwnGallery) getApplicationContext()).mAndroidHTTPServer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(BaseeActivity.this, WebActivity.class));
            }
        } else if (item.getItemId() == R.id.nav_screen_mirror) {
            if (!(this instanceof ScreenMirroringActivity)) {
                startActivity(new Intent(BaseeActivity.this, ScreenMirroringActivity.class));
            }
        } else if (item.getItemId() == R.id.nav_screen_mirror_pc) {
            if (!(this instanceof ScreenMirroringPCActivity)) {
                startActivity(new Intent(BaseeActivity.this, ScreenMirroringPCActivity.class));
            }
        } else if (item.getItemId() == R.id.nav_devices) {
            // Device selection is not offered from the mirroring screens.
            if (!(this instanceof ScreenMirroringActivity) && !(this instanceof ScreenMirroringPCActivity)) {
                listCastDeviceDialog();
            }
        } else if (item.getItemId() == R.id.nav_share) {
            share();
        } else if (item.getItemId() == R.id.nav_rate) {
            rateUsDialog();
        } else if (item.getItemId() == R.id.nav_help) {
            if (!(this instanceof HelpActivity)) {
                startActivity(new Intent(BaseeActivity.this, HelpActivity.class));
            }
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The UI-thread block runs later and clears the last dialog's list.
     */
    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG, "Discovery Failed");
                mCastedListDeviceAdapter.clear();
            }
        });
    }

    /**
     * Keeps the list ordered by name, ignoring case, with the model name used when a name is null.
     * The scan stops at the first entry with the same IP or a name greater than the new one. For
     * example, with Alpha and Kitchen listed, a new Bedroom passes Alpha and is inserted at index
     * 1, before Kitchen.
     */
    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        Log.d(LOG, "Discovery Added");
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                for (int i = 0; i < mCastedListDeviceAdapter.getCount(); i++) {
                    ConnectableDevice currentDevice = mCastedListDeviceAdapter.getItem(i);
                    String newDeviceName = device.getFriendlyName();
                    String currentDeviceName = currentDevice.getFriendlyName();
                    if (newDeviceName == null)
                        newDeviceName = device.getModelName();
                    if (currentDeviceName == null)
                        currentDeviceName = currentDevice.getModelName();
                    if (currentDevice.getIpAddress().equals(device.getIpAddress())) {
                        index = i;
                        break;
                    } else {
                        if (newDeviceName.compareToIgnoreCase(currentDeviceName) < 0) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index == -1)
                    mCastedListDeviceAdapter.add(device);
                else {
                    ConnectableDevice currentDevice = mCastedListDeviceAdapter.getItem(index);
                    // An entry with the same IP is swapped for the new device object in the same
                    // position, so the device is not listed twice.
                    if (currentDevice.getIpAddress().equals(device.getIpAddress())) {
                        mCastedListDeviceAdapter.remove(currentDevice);
                        mCastedListDeviceAdapter.insert(device, index);
                    } else
                        mCastedListDeviceAdapter.insert(device, index);
                }
            }
        });
    }

    /**
     * Only asks the list to redraw, since the adapter already holds the updated device object.
     */
    @Override
    public void onDeviceUpdated(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                mCastedListDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                mCastedListDeviceAdapter.remove(device);
            }
        });
    }

    /**
     * Sends plain text holding a store link built from the package name, with no chooser and no
     * check that a receiving app exists.
     */
    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! check out this beautiful app at: https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The rating library calls the form listener with the typed text, and that text is passed on
     * to sendFeedBack.
     */
    public void rateUsDialog() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(3)
                .session(1)
                .positiveButtonTextColor(R.color.colorPrimaryDark)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        sendFeedBack(feedback);
                    }
                }).build();

        ratingDialog.show();
    }

    /**
     * Opens a chooser for an email with fixed recipient and subject and the feedback as body.
     * finish() closes this screen only when starting the chooser does not throw; if no app is
     * found, a toast is shown and the screen stays open.
     */
    protected void sendFeedBack(String feedback) {

        String[] TO = {"feedback@company.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to Media Cast App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BaseeActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
