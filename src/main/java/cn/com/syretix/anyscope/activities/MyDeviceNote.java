/*
 * A screen whose two button handlers either close it or open the system Wi-Fi settings. On each
 * resume it reads the connected network's name, and if that name contains "AnyScope", it finishes
 * both this screen and the device selection screen.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MyDeviceNote extends AppCompatActivity {

    public void clickFinish(View view) {
        this.finish();
    }

    public void clickGo2Wifi(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();

        // A substring match still succeeds when getSSID returns the name wrapped in quotes.
        if (ssid.indexOf("AnyScope") != -1) {
            DeviceSelectActivity.getDeviceSelectActivityInstance().finish();
            this.finish();
        }

        // The superclass resume still runs even after finish was requested above.
        super.onResume();
    }
}
