package cn.com.syretix.anyscope.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, kept in SharedPreferences: the camera's last Wi-Fi name, whether the
 * first-run guide was shown, and the camera's address.
 */
public class Settings {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_WIFI_SSID = "wifi_ssid";
    private static final String KEY_FIRST_INSTALL = "first_install";
    private static final String KEY_DEVICE_IP = "device_ip";

    private final SharedPreferences preferences;

    private Settings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the shared preferences of the context's application.
     */
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    /**
     * "none" when no SSID is saved.
     */
    public String getParameterForWifiSsid() {
        return preferences.getString(KEY_WIFI_SSID, "none");
    }

    public void savaParameterForWifiSsid(String ssid) {
        preferences.edit().putString(KEY_WIFI_SSID, ssid).apply();
    }

    /**
     * True once savaParameterForFirstInstall has been called.
     */
    public boolean getParameterForFirstInstall() {
        return preferences.getBoolean(KEY_FIRST_INSTALL, false);
    }

    public void savaParameterForFirstInstall() {
        preferences.edit().putBoolean(KEY_FIRST_INSTALL, true).apply();
    }

    /**
     * The camera's address on its own Wi-Fi network.
     */
    public String getParameterForDeviceIp() {
        return preferences.getString(KEY_DEVICE_IP, "192.168.1.1");
    }

    public void savaParameterForDeviceIp(String ip) {
        preferences.edit().putString(KEY_DEVICE_IP, ip).apply();
    }
}
