package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MyDeviceNote extends AppCompatActivity {

    public MyDeviceNote() {
    }

    public void clickFinish(View view) {
        this.finish();
    }

    public void clickGo2Wifi(View view) {
        Intent localIntent = new Intent("android.settings.WIFI_SETTINGS");
        this.startActivity(localIntent);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from Wi-Fi settings.
        WifiManager wifiManager = (WifiManager)this.getSystemService("wifi");
        WifiInfo localWifiInfo = wifiManager.getConnectionInfo();
        String ssid = localWifiInfo.getSSID();

        // The check is a substring match, so it works with or without quotes around the SSID.
        if (ssid.indexOf("AnyScope") != -1) {
            DeviceSelectActivity.getDeviceSelectActivityInstance().finish();
            this.finish();
        }

        super.onResume();
    }
}
