// Stand-in for Connect SDK's ConnectableDevice: the TV on the network is a device, so this keeps
// the TV's own state (connected or not, the media it was last sent, its session, whether it plays
// and at which position) and changes it only through the calls the app makes. A host (a test or a
// run) reads that state back with getMediaInfo(), isPlaying(), getPosition() and
// getLaunchSession().
package com.connectsdk.device;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {

    private final String id;
    private final String ipAddress;
    private final String friendlyName;
    private final String modelName;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final TvMediaPlayer mediaPlayer = new TvMediaPlayer();
    private final TvMediaControl mediaControl = new TvMediaControl();

    private boolean connected;
    private MediaInfo mediaInfo;
    private LaunchSession launchSession;
    private boolean playing;
    private long position;

    public ConnectableDevice(String id, String ipAddress, String friendlyName, String modelName) {
        this.id = id;
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Becomes connected at once; the listeners hear onDeviceReady on the main thread, if the TV is
     * still connected when that runs.
     */
    public void connect() {
        connected = true;
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceReady(ConnectableDevice.this);
                }
            }
        });
    }

    /**
     * Becomes not connected at once; the listeners hear onDeviceDisconnected on the main thread,
     * those listening when that runs. What the TV shows is left as it is.
     */
    public void disconnect() {
        connected = false;
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }

    /** This TV's media player; the same object on every call. */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    // Host-side readers: what the TV is showing.

    /** The media this TV was last sent, or null if none (or after closeMedia). */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPosition() {
        return position;
    }

    /** The session of what the TV shows now, or null if none (or after closeMedia). */
    public LaunchSession getLaunchSession() {
        return launchSession;
    }

    private void launch(MediaInfo info, boolean play, MediaPlayer.LaunchListener listener) {
        mediaInfo = info;
        launchSession = new LaunchSession(info);
        playing = play;
        position = 0;
        if (listener != null) {
            listener.onSuccess(new MediaPlayer.MediaLaunchObject(launchSession, mediaControl));
        }
    }

    private static void succeed(ResponseListener<Object> listener) {
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    private class TvMediaPlayer implements MediaPlayer {

        /** Shows the image: it becomes the TV's media and session; nothing plays. */
        @Override
        public void displayImage(MediaInfo info, LaunchListener listener) {
            launch(info, false, listener);
        }

        /** Starts the video or audio from position 0. */
        @Override
        public void playMedia(MediaInfo info, boolean shouldLoop, LaunchListener listener) {
            launch(info, true, listener);
        }

        /** Ends the session if it is the one the TV shows; an older session has nothing to end. */
        @Override
        public void closeMedia(LaunchSession session, ResponseListener<Object> listener) {
            if (session != null && session == launchSession) {
                launchSession = null;
                mediaInfo = null;
                playing = false;
                position = 0;
            }
            succeed(listener);
        }
    }

    private class TvMediaControl implements MediaControl {

        @Override
        public void play(ResponseListener<Object> listener) {
            playing = true;
            succeed(listener);
        }

        @Override
        public void pause(ResponseListener<Object> listener) {
            playing = false;
            succeed(listener);
        }

        @Override
        public void seek(long newPosition, ResponseListener<Object> listener) {
            position = newPosition;
            succeed(listener);
        }

        @Override
        public void stop(ResponseListener<Object> listener) {
            playing = false;
            position = 0;
            succeed(listener);
        }
    }
}
