/*
 * Main screen once a device is connected. It picks a device picture from
 * MainApplication.nowUseDevice, shows the current Wi-Fi SSID and a remaining-time figure, and
 * offers a drawer leading to the album, help and version screens. onCreate inflates the layout,
 * wires the drawer, looks up the views, registers a network receiver and then sets the picture.
 * The receiver closes the screen when Wi-Fi reports a state other than connected, and onDestroy
 * unregisters it. A quick second back press also closes the scan and launch screens.
 */
package cn.com.syretix.anyscope.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.other.DensityUtil;
import cn.com.syretix.anyscope.other.PowerManage;
import cn.com.syretix.anyscope.widget.view.MyImageTextViewNew;

public class DeviceInfoActivity extends AppCompatActivity {
    private String TAG = "DeviceInfoActivity";
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    private  TextView wifiSSIDEditText;
    private ImageView deviceInfoImageView;
    /**
     * Kept so onDestroy can unregister the same receiver instance that initAction registered.
     */
    private DeviceInfoActivityNetworkConnectChangedReceiver networkRec;
    private MyImageTextViewNew closeDeviceImage;
    private MyImageTextViewNew startPlayImageView;
    /**
     * Written in onResume, so initButton must look it up before the first resume.
     */
    private TextView remainningTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("arsen","onCreate DeviceInfoActivity"+MainApplication.nowUseDevice);
        setContentView(R.layout.activity_device_info);
        // Order matters: the lookups need the inflated layout, and setDeviceBg uses
        // deviceInfoImageView, which initButton assigns.
        initDeviceInfoActivitySlideBar();
        initButton();
        initAction();
        setDeviceBg(MainApplication.nowUseDevice);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG,"onBackPressed");

        // Example: a press at 10000 ms shows the toast and stores exitTime; a second press at
        // 11500 ms is 1500 ms later, not over 2000, so the app closes; a press at 12500 ms would
        // show the toast again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // Relies on ScanActivity and LanuchActivity still holding their static instances,
            // because the returned objects are finished directly.
            ScanActivity.getScanActivityInstance().finish();
            LanuchActivity.getLanuchActivityInstance().finish();
        }
    }


    private void initDeviceInfoActivitySlideBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);

        // syncState aligns the toggle with the drawer's current state; the navigation icon is
        // replaced right after, so the white menu image shows in place of the toggle's own
        // drawable.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, 0, 0);
        toggle.syncState();
        toolbar.setNavigationIcon(R.mipmap.whitemenu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                Intent intent = null;
                switch (menuItem.getItemId()) {
                    case R.id.nav_photo:
                        // Opens the album picker with videos included and a cap of 9999 items; 101
                        // is the request code the picker's result comes back with.
                        EasyPhotos.createAlbum(DeviceInfoActivity.this, false, GlideEngine.getInstance())
                                .setVideo(true)
                                .setCount(9999)
                                .start(101);

                        break;
                    case R.id.nav_help:
                        intent = new Intent(DeviceInfoActivity.this, HelpInfoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_version:
                        intent = new Intent(DeviceInfoActivity.this, VersionActivity.class);
                        startActivity(intent);
                        break;
                }
                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });
    }

    /**
     * Shared by the play button and the SSID text: play opens the control panel, and tapping the
     * SSID opens the rename screen.
     */
    private  View.OnClickListener DeviceInfoActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:

                    break;

                case R.id.menu:

                    break;

                case R.id.play:
                    Intent intent = new Intent(DeviceInfoActivity.this, ControlPanelActivitysdl.class);
                    startActivity(intent);
                    break;

                case R.id.wifissid:
                    startActivity(new Intent(DeviceInfoActivity.this, RenameSSIDActivity.class));
                    break;

                default:
            }
        }
    };





    private void initButton(){
        deviceInfoImageView = (ImageView) findViewById(R.id.deviceInfo);
        startPlayImageView = findViewById(R.id.play);
        startPlayImageView.setOnClickListener(DeviceInfoActivityClickListener);
        remainningTime = findViewById(R.id.batteryPersent);
        wifiSSIDEditText = (TextView) findViewById(R.id.wifissid);
        wifiSSIDEditText.setOnClickListener(DeviceInfoActivityClickListener);
        // The SSID text is set once here; the receiver does not update it.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Android reports the SSID of a named network wrapped in double quotes. Dropping those
        // quotes shows the bare name; an unquoted SSID is shown as it is.
        wifiSSIDEditText.setText(info.getSSID().replaceAll("^\"(.*)\"$", "$1"));
    }

    private void initAction() {
        // Wi-Fi state, network state and connectivity broadcasts all reach one receiver, which is
        // registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkRec = new DeviceInfoActivityNetworkConnectChangedReceiver();
        registerReceiver(networkRec, filter);
    }

    /**
     * Inner class, so it can finish the enclosing activity.
     */
    public class DeviceInfoActivityNetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            // Only network state changes act here: any state other than CONNECTED, such as
            // CONNECTING or DISCONNECTED, closes this screen so it does not stay open without the
            // link.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // If the broadcast carries no network info extra, it is ignored.
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (!isConnected)
                        DeviceInfoActivity.this.finish();
                }
            }
        }

        /**
         * Maps a ConnectivityManager type to a label; any other type gives an empty string.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initAction; unregistering before super.onDestroy stops
        // further callbacks to the finishing activity.
        unregisterReceiver(networkRec);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the figure is read again from the PowerManage
        // singleton each time, with the min string resource appended; a value of 30 shows as 30
        // followed by that text.
        String time = getResources().getString(R.string.min);
        remainningTime.setText(PowerManage.getPowerMange().getRemainningTime()+time);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    // nowUseDevice is the device code held by MainApplication
    private void setDeviceBg(int nowUseDevice){
        int imageId;

        // Codes 4 and 7 share one picture, and codes 4, 7, 5, 9 and 10 also get a 65 dp left
        // padding converted to pixels for this density. Codes 2, 3, 6 and 8 keep the layout's
        // padding, and any code not listed falls to the default picture.
        switch (nowUseDevice){
            case 2:
                imageId=R.mipmap.deviceinfootg;
                break;
            case 3:
                imageId=R.mipmap.deviceinfow2;
                break;
            case 4:
            case 7:
                imageId=R.mipmap.deviceinfoa1;
                deviceInfoImageView.setPadding(DensityUtil.dip2px(this,65f),0,0,0);
                break;
            case 5:
                imageId=R.mipmap.deviceinfoy1;
                deviceInfoImageView.setPadding(DensityUtil.dip2px(this,65f),0,0,0);
                break;
            case 6:
                imageId=R.mipmap.deviceinfoa3pro;
                break;
            case 8:
                imageId=R.mipmap.deviceinfoa3;
                break;
            case 9:
                imageId=R.mipmap.deviceinfoa2pro;
                deviceInfoImageView.setPadding(DensityUtil.dip2px(this,65f),0,0,0);
                break;
            case 10:
                imageId=R.mipmap.deviceinfoy5;
                deviceInfoImageView.setPadding(DensityUtil.dip2px(this,65f),0,0,0);
                break;
            default:
                imageId=R.mipmap.devicea1;
                break;
        }
        deviceInfoImageView.setImageResource(imageId);
    }
}
