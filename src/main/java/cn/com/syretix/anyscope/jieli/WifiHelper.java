/*
 * Joins a Wi-Fi network by giving WifiManager a configuration for it, enabling it while disabling
 * the others, and reconnecting; a single shared helper serves the app.
 */
package cn.com.syretix.anyscope.jieli;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Joins a Wi-Fi network through WifiManager.
 */
public class WifiHelper {
    private static WifiHelper instance;

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper();
        }
        return instance;
    }

    /**
     * Adds the network and switches to it. A null password means an open network.
     */
    public void connectWifi(Context context, String ssid, String password) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and a WPA passphrase wrapped in double quotes, so cam
        // becomes "cam".
        config.SSID = "\"" + ssid + "\"";
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the configuration; the method then logs
        // and returns without changing the current connection.
        if (networkId == -1) {
            Log.e("WifiHelper", "addNetwork failed " + ssid);
            return;
        }
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
