package com.beltanor.mediacast;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class Utils {

    /**
     * The phone's Wi-Fi IPv4 address as "http://a.b.c.d", the host part of every media URL.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "http://%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
