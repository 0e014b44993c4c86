// Stand-in for Connect SDK's DiscoveryManager: nothing is on the network here, so the devices it
// knows are only those a host (a test or a run) announces with addDevice, updateDevice and
// removeDevice; it tells its listeners about each, as discovery would.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager {

    private static DiscoveryManager instance;

    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();

    private DiscoveryManager() {
    }

    /** Makes a fresh manager on every call: no devices, no listeners. */
    public static void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    /** Nothing is on the network here: devices appear only when a host announces them. */
    public void start() {
    }

    /** The listener, added once, hears onDeviceAdded at once for each device already known. */
    public void addListener(DiscoveryManagerListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (ConnectableDevice device : new ArrayList<>(devices.values())) {
            listener.onDeviceAdded(this, device);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    // Host side: what the network would announce.

    /** Remembers the device under its id (replacing one with the same id) and tells every listener. */
    public void addDevice(ConnectableDevice device) {
        devices.put(device.getId(), device);
        for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceAdded(this, device);
        }
    }

    /** Remembers the device's new object under its id and tells every listener it changed. */
    public void updateDevice(ConnectableDevice device) {
        devices.put(device.getId(), device);
        for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceUpdated(this, device);
        }
    }

    /** Forgets the device and tells every listener it left. */
    public void removeDevice(ConnectableDevice device) {
        devices.remove(device.getId());
        for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceRemoved(this, device);
        }
    }
}
