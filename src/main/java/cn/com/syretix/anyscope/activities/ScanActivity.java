/*
 * Finds a camera device and opens the matching device screen, either over Wi-Fi or through a USB
 * camera watched by USBMonitor. On create it turns Wi-Fi on and asks for permissions. Once
 * location is available, a background thread runs a pass every 5 s: it checks whether the current
 * SSID contains "AnyScope", tries a saved SSID or a scan match, and falls back to
 * DeviceSelectActivity after repeated misses; from Android Q a NetworkRequest with an SSID prefix
 * also tries to join. Alongside, a main-thread Handler loop calls connectDevice about once a
 * second to send an info request on the shared BWSocket, and the reply reaches didGetInformation,
 * where parseVersion sets MainApplication.nowUseDevice from the version prefix and starts a device
 * screen. The flags isInfront, isFindWifi, reqPermission, isNeedScanAndroidQ and isOnScanning are
 * shared by the UI thread, the scan thread and the callbacks, and gate each of these loops.
 */
package cn.com.syretix.anyscope.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.jieli.Dbug;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.jieli.WifiHelper;
import cn.com.syretix.anyscope.other.PowerManage;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;
import cn.com.syretix.anyscope.widget.bwsocket.UdpTaskCenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends AppCompatActivity implements BWSocket.BWSocketCallback {
    /**
     * Uptime in milliseconds when the latest Android Q network request began; delayScanAndroidQ
     * and onUnavailable subtract it from SystemClock.uptimeMillis() and act once more than 15000
     * ms have passed.
     */
    private long androidQStartScantime;
    /**
     * Set in onCreate and not cleared in this class, so getScanActivityInstance returns the most
     * recently created instance, even after that instance is destroyed.
     */
    private static ScanActivity scanActivityInstance;
    /**
     * Holds the thread from startScanThread so onDestroy can interrupt its sleep; each call of
     * startScanThread replaces the reference.
     */
    private Thread DeviceScanthread;
    // ui
    private LinearLayout mScanningLayOut;
    /**
     * Failure view, hidden in initScanActivityView and not shown again by this class.
     */
    private LinearLayout mScanfailedLayOut;
    // end
    private MainApplication mApplication;

    /**
     * True while the location-services dialog, or the settings screen it opens, is pending. While
     * it is set, onResume and the network receiver skip connectDevice, and a USB connect is
     * deferred through isGoUvc. It is cleared in onRequestPermissionsResult and when
     * onActivityResult finds GPS enabled.
     */
    private boolean reqPermission = false;

    private boolean isJianrongDevice = false;
    private String tag = "ScanActivity";
    /**
     * Never changed here, so showtoast returns at once and its diagnostic toasts stay hidden;
     * warnningtoast is not affected.
     */
    private Boolean isDebug = false;
    private ScanActivityNetworkConnectChangedReceiver networkRec;
    /**
     * Chooses DeviceInfoNewActivity over DeviceInfoActivity in parseVersion, and is passed to
     * PowerManage after each version reply.
     */
    private boolean isNewDevice = false;
    private BWSocket asyncSocket;
    /**
     * Set when the activity resumes or gains focus with the drawer closed, and cleared by pause,
     * focus loss, opening the drawer and startDeviceSelect; the scan thread, connectDevice,
     * parseVersion and the Android Q check all idle while it is false.
     */
    private boolean isInfront = false;
    private boolean isDrawerOpened = false;
    /**
     * Set once the phone is on, or has matched, a network whose SSID contains "AnyScope", and
     * cleared when a recheck finds another SSID or connectivity drops; while it is set, the scan
     * thread waits 8 passes instead of 3 before counting a failure.
     */
    private boolean isFindWifi = false;
    /**
     * Exit flag for the scan loop, set in onDestroy together with an interrupt of
     * DeviceScanthread.
     */
    private boolean stopScanThread = false;
    /**
     * Marks a USB connect that arrived while reqPermission was set; onRequestPermissionsResult
     * clears it and opens ControlPanelActivityuvc.
     */
    private boolean isGoUvc = false;

    /**
     * Created in onCreate on the main thread, so connectRunnable and the Android Q check run
     * there.
     */
    private Handler autoPlayHandler;
    /**
     * Obtained from WifiHelper.getInstance the first time scanWifiInfo needs to join a network.
     */
    public WifiHelper mWifiHelper;

    /**
     * Replaced by the list from each getScanResults call in scanWifiInfo.
     */
    private List<ScanResult> mWifiList = new ArrayList<ScanResult>();
    /**
     * Holds at most one entry, because the scan loop stops at the first SSID containing
     * "AnyScope".
     */
    private List<ScanResult> mNeedWifiList = new ArrayList<ScanResult>();

    /**
     * Created in onCreate, registered in every onStart and unregistered in onDestroy; its listener
     * drives the USB camera path.
     */
    private USBMonitor mUSBMonitor;
    /**
     * Reads the filters from R.xml.device_filter and asks the monitor for devices matching only
     * the first one. Returns null when the monitor is not yet created, when no filter list is
     * read, or when the list is empty, where get(0) throws and the exception is caught.
     */
    @SuppressWarnings("deprecation")
    public List<UsbDevice> getUsbDeviceList() {
        List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(this.getApplicationContext(), R.xml.device_filter);
        if (mUSBMonitor == null || deviceFilters == null)
            return null;
        List<UsbDevice> result = null;
        try {
            result = mUSBMonitor.getDeviceList(deviceFilters.get(0));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        // Ignored on API level 29 exactly; on other levels it shows a toast, asks for the camera
        // permission and requests USB access to the first filtered device.
        @Override
        public void onAttach(UsbDevice device) {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                return;
            }
            Toast.makeText(ScanActivity.this, R.string.uvc_usb_attach, Toast.LENGTH_SHORT).show();
              // A null or empty device list throws here and the catch swallows it, so the attach
              // then ends without a USB permission request.
              try {
                  reqCamera();
                  mUSBMonitor.requestPermission(getUsbDeviceList().get(0));
              }catch (Exception e) {
                  }

        }

        // onResume puts nowUseDevice back to 255, so the value 2 set here lasts until this
        // activity resumes.
        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            MainApplication.getApplication().nowUseDevice = 2;

            // While the location dialog is pending the launch waits, and
            // onRequestPermissionsResult starts the same activity later.
            if(!reqPermission){
                MainApplication.getApplication().nowUseDevice = 2;
                Intent intent = new Intent(ScanActivity.this, ControlPanelActivityuvc.class);
                startActivity(intent);
            }else {
                isGoUvc = true;
            }



        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        }

        // Detach only shows a toast; a device screen that is already open is left as it is.
        @Override
        public void onDettach(UsbDevice device) {
            Toast.makeText(ScanActivity.this, R.string.uvc_usb_detach, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };

    private View.OnClickListener mclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    /**
     * Requests CAMERA only on API 26 and later, and only when it is not yet granted. It shares
     * request code 1 with the location and Wi-Fi state requests, and onRequestPermissionsResult
     * treats every result the same.
     */
    private void reqCamera(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /**
     * The socket callback is set before reqLocation, because delayScan sends an info request at
     * once and the reply must reach this activity. The receiver and the USB monitor come last, and
     * the monitor is registered only later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mApplication = MainApplication.getApplication();
        asyncSocket = BWSocket.getInstance();
        asyncSocket.setCallback(this);
        autoPlayHandler = new Handler();
        initScanActivityGif();
        initScanActivitySlideBar();
        initScanActivityView();
        reqWifi();
        reqLocation();
        initAction();
        scanActivityInstance =this;
        mUSBMonitor  = new USBMonitor(this, mOnDeviceConnectListener);


    }
    /**
     * Static access to the last created instance; it is null before the first onCreate.
     */
    public static ScanActivity getScanActivityInstance() {
        return scanActivityInstance;
    }

    /**
     * Opening and closing the drawer flips isInfront and isDrawerOpened, so scanning, connecting
     * and version handling pause while the menu covers the screen.
     */
    private void initScanActivitySlideBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // 在滑动的时候回调的
            }
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // 正在滑动的过程中调用的

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // 菜单被打开后回调的方法
                Log.e(tag,"onDrawerOpened");
                isInfront = false;
                isDrawerOpened = true;

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // 菜单被关闭后回调的方法
                Log.e(tag,"onDrawerClosed");
                isInfront = true;
                isDrawerOpened = false;

            }
        });
        setSupportActionBar(toolbar);

        // Zero is passed for both accessibility strings, and the toggle's own icon is then
        // replaced by R.mipmap.menu.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, 0, 0);

        toggle.syncState();
        toolbar.setNavigationIcon(R.mipmap.menu);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Help and version open their screens. Photo opens the album picker with
                        // videos allowed and up to 9999 items under request code 101, which
                        // onActivityResult does not handle. Returning false leaves the item
                        // unselected.
                        switch (item.getItemId()){
                            case R.id.nav_help:
                                Intent intent = new Intent(ScanActivity.this , HelpInfoActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_photo:
                                EasyPhotos.createAlbum(ScanActivity.this, false, GlideEngine.getInstance())
                                        .setVideo(true)
                                        .setCount(9999)

                                        .start(101);
                                break;

                            case R.id.nav_version:
                                Intent versionIntent = new Intent( ScanActivity.this, VersionActivity.class);
                                startActivity(versionIntent);
                                break;
                        }
                        return false;
                    }
                });
    }
    /**
     * Loads the scanning animation with DiskCacheStrategy.RESOURCE, so the decoded resource is
     * cached on disk.
     */
    private void initScanActivityGif(){
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.scanning).apply(options).into((ImageView)findViewById(R.id.ivGif));
    }
    /**
     * Keeps references to both status layouts and hides the failure one.
     */
    private void initScanActivityView(){
        mScanningLayOut = findViewById(R.id.scanning);
        mScanfailedLayOut = findViewById(R.id.scanningfailed);
        mScanfailedLayOut.setVisibility(View.GONE);

    }

    /**
     * Runs for any request code and ignores the grant results. It clears reqPermission, opens the
     * deferred USB screen if isGoUvc was set, and starts the once-a-second connect loop. onCreate
     * can issue several requests with code 1, so this may run more than once; delayConnect keeps
     * only a single connect pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        reqPermission = false;
        if(isGoUvc){
            isGoUvc = false;
            Intent intent = new Intent(this, ControlPanelActivityuvc.class);
            startActivity(intent);
        }


        connectDevice("192.168.1.1");

    }


    /**
     * Asks for storage and fine location through XXPermissions; granted permissions trigger
     * nothing further.
     */
    private void reqWrite() {
        XXPermissions.with(this)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(ScanActivity.this, permissions);
                        }
                    }
                });
    }





    /**
     * Turns Wi-Fi on if it is off, then requests fine location on API 23 and later and the Wi-Fi
     * state permission, all under request code 1.
     */
    private void reqWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // 确保wifi已打开
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
         //位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_WIFI_STATE},1);
        }
    }
    /**
     * Sends one info request now and starts the scan thread 1500 ms later on a new Timer thread.
     */
    private void delayScan() {
        asyncSocket.getInfo();
        TimerTask task1= new TimerTask() {
            @Override
            public void run() {
                startScanThread();
            }
        };


        Timer timer = new Timer();
        timer.schedule(task1, 1500);

    }
    /**
     * Scanning starts only when the GPS provider is on. Otherwise reqPermission is set and a
     * dialog offers the location settings. Declining there shows a warning and starts only the
     * connect loop, which leaves reqPermission set and the scan thread unstarted.
     */
    private void reqLocation() {
        //位置权限
        //软件启动先判断后限位置权限--判断GPS有无打开
        LocationManager locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE) ;
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            delayScan();
        }else{
            reqPermission = true;
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.ScanActivityLocationNote)
                    .setPositiveButton(R.string.message_box_positive_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 4356 is matched in onActivityResult, which checks GPS
                            // again after the settings screen closes.
                            startActivityForResult(intent, 4356);
                        }
                    })
                    .setNegativeButton(R.string.message_box_negative_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            warnningtoast(R.string.ScanActivityNoPermision);
                            connectDevice("192.168.1.1");
                        }
                    })
                    .show();

        }



    }


    /**
     * Listens for Wi-Fi state, Wi-Fi network state and connectivity changes; the receiver is
     * unregistered in onDestroy.
     */
    private void initAction() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        networkRec = new ScanActivityNetworkConnectChangedReceiver();
        registerReceiver(networkRec, filter);
    }

    /**
     * Only code 4356 is handled. If GPS is now on, the scan thread starts and reqPermission
     * clears; otherwise a warning is shown and only the connect loop starts, with reqPermission
     * still set.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("arsen","onActivityResult"+requestCode+"resultCode "+resultCode);
        LocationManager locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (requestCode == 4356) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                reqPermission = false;
                startScanThread();
            }else {
                warnningtoast(R.string.ScanActivityNoPermision);
                connectDevice("192.168.1.1");
            }

        }
    }



    /**
     * Starts a new scan thread on each call. Each pass refreshes isFindWifi, calls scanWifiInfo
     * and sleeps 5000 ms. A failure is counted after 3 passes without the device network, about 15
     * s, or after 8 passes while on it, about 40 s.
     */
    private void startScanThread() {
        Log.e("arsen", "android.os.Build.VERSION.SDK_INT" + android.os.Build.VERSION.SDK_INT);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        showtoast("准备找wifi");
        DeviceScanthread =  new Thread(new Runnable() {
            @Override
            public void run() {
                int failCount = 2;
                int tick = 0;
                try {
                    while (!stopScanThread) {

                        // Polls every 500 ms while the activity is hidden or the drawer is open,
                        // so scanning resumes within half a second of the activity coming back.
                        if (!isInfront){
                            // 不在前台时重新计数
                            tick = 0;
                            Thread.sleep(500);
                            continue;
                        }
                        // Checks the current SSID again, so a phone that has left the device
                        // network falls back to the shorter 3-pass limit.
                        if (isFindWifi) {
                            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            Log.e("arsen", "2connected" + wifiInfo.getSSID()+"tick ="+tick);
                            if (wifiInfo.getSSID().indexOf("AnyScope") != -1) {
                                Log.e("arsen", "2isFindWifi" + wifiInfo.getSSID());
                                isFindWifi = true;
                            } else {
                                isFindWifi = false;

                            }
                        }

                        // The saved SSID is tried only while failCount is above 1: with failCount
                        // 2 the saved network is used, and after one timeout (failCount 1) fresh
                        // scan results are used instead.
                        scanWifiInfo(failCount);
                        tick++;
                        // Example: with failCount 2, three passes without the network bring tick
                        // to 3, so failCount drops to 1, Wi-Fi is toggled off and on, and tick
                        // restarts. Three more misses drop failCount to 0, DeviceSelectActivity
                        // opens and both counters reset.
                        if ((!isFindWifi && tick >= 3) || (isFindWifi && tick >= 8)) {
                            failCount -- ;
                            // While isAlertDownload is set, this skips the rest of the pass,
                            // including the 5000 ms sleep.
                            if(isAlertDownload){
                                continue;
                            }

                            // startDeviceSelect clears isInfront, so after this the loop idles
                            // until this activity is back in front.
                            if(failCount == 0){
                                if (isFindWifi) {
                                    warnningtoast("没有找到wifi，重新搜寻一下");
                                }
                                startDeviceSelect();
                                // 重新开始一轮搜寻
                                failCount = 2;
                                tick = 0;
                                continue;
                            }
                            Log.e("arsen", "close wifi and rescan");
                            showtoast("没有找到wifi，重新搜寻一下");
                            WifiManager wifiManagerOff = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            // Turning Wi-Fi off and on drops the current network before the next
                            // pass.
                            wifiManagerOff.setWifiEnabled(false);
                            wifiManagerOff.setWifiEnabled(true);
                            tick = 0;
                        }



                        // Pause between passes. An interrupt from onDestroy lands here or in the
                        // 500 ms sleep and ends the thread through the catch.
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        DeviceScanthread.start();
    }

    /**
     * Clears isInfront before starting the selection screen, so the scan thread, the connect loop
     * and version handling stop acting at once, without waiting for onPause.
     */
    private void startDeviceSelect(){
        isInfront = false;
        Intent intent = new Intent(this, DeviceSelectActivity.class);
        startActivity(intent);
    }

    /**
     * Nothing happens while the GPS provider is off. Otherwise it tries three steps in order: if
     * the phone is already on an "AnyScope" network, that network is marked as found; failing
     * that, a saved SSID is joined while failCount is above 1; failing that, the first scan result
     * containing "AnyScope" is joined.
     */
    private void scanWifiInfo(int failCount){

        LocationManager locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Log.e("arsen","isProviderEnabled");
        }else{
            Log.e("arsen","no permission");
            return;
        }

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        Log.i("arsen", "connected" + wifiInfo.getSSID());
        if (wifiInfo.getSSID().indexOf("AnyScope") != -1) {
            // The toast fires only on the first detection, since isFindWifi is set right after it.
            if(!isFindWifi){
                showtoast("找到wifi，正在连接"+wifiInfo.getSSID());
            }

            Log.e("arsen", "isFindWifi" + wifiInfo.getSSID());
            isFindWifi = true;

            return;
        }
        // find saved first

        String savedDevice = Settings.getInstance(this).getParameterForWifiSsid();
        Log.e("arsen", "saved" + savedDevice);
        if (!savedDevice.equalsIgnoreCase("none") && failCount > 1){
            if (mWifiHelper == null) {
                mWifiHelper = WifiHelper.getInstance(mApplication);
            }

            showtoast("有记录设备，正在连接 "+ savedDevice);
            mWifiHelper.connectWifi(mApplication,savedDevice, null);
            return;
        }



        // getScanResults returns the latest results the system holds, which may be older than this
        // startScan, so a new network can take one more pass to appear.
        wifiManager.startScan();
        mWifiList.clear();
        mNeedWifiList.clear();
        mWifiList = wifiManager.getScanResults();
        Log.e("arsen", "scan size" + mWifiList.size());
        int len = mWifiList.size();
        for (int i = 0; i < len; i++)  {
            ScanResult scanResult = mWifiList.get(i);

            if (scanResult.SSID.indexOf("AnyScope") != -1) {
                Log.e("arsen", "find scanResult.SSID." + scanResult.SSID);
                mNeedWifiList.add(scanResult);
                break;
            }
        }



        // On a match both join paths run: WifiHelper joins by name, and on Android Q and later
        // androidQconnectWifi opens a prefix network request, which it skips while
        // isNeedScanAndroidQ is false.
        if (mNeedWifiList.size() == 1){
            isFindWifi = true;
            ScanResult scanResult = mNeedWifiList.get(0);

            if (mWifiHelper == null) {
                mWifiHelper = WifiHelper.getInstance(mApplication);
            }
            mWifiHelper.connectWifi(mApplication,scanResult.SSID, null);

            androidQconnectWifi(scanResult.SSID);
            showtoast(scanResult.SSID);

        }

    }
    /**
     * Diagnostic toast, shown only when isDebug is true; it posts to the UI thread, so the scan
     * thread and the timer can call it.
     */
    private void showtoast(final String tip) {
       if(isDebug == false){
           return;
       }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ScanActivity.this, tip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });


    }

    /**
     * Always shown, centred, and posted to the UI thread because callers include the scan thread.
     */
    private void warnningtoast(final String tip){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ScanActivity.this, tip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Same as the string overload, but takes a string resource id.
     */
    private void warnningtoast(final int tip){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ScanActivity.this, tip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Compares the version, ignoring case, with fixed prefixes of 6 characters, then 4, 3 and 2.
     * It opens a device screen at the first stage that sets nowUseDevice; if no stage matches, the
     * value stays 255 and nothing opens. The version needs at least six characters, because the
     * first substring throws otherwise.
     */
    private void parseVersion(String versionString) {
        // Replies that arrive while the activity is hidden or the drawer is open are dropped; the
        // connect loop asks again.
        if (!isInfront){
            return ;
        }
        // 255 表示尚未识别设备
        MainApplication.getApplication().nowUseDevice = 255;
        Log.e("arsen","versionString"+versionString);
        isJianrongDevice = true;
        // Every six-character match opens DeviceInfoActivity.
        String prefix_hd = versionString.substring(0,6);
        if(prefix_hd.equalsIgnoreCase("EVJ_A1") ||prefix_hd.equalsIgnoreCase("EVJ_A2")){
            MainApplication.getApplication().nowUseDevice  = 4;
            isNewDevice = false;
        }else if(prefix_hd.equalsIgnoreCase("EVJ_W2")||prefix_hd.equalsIgnoreCase("WHT_C2")){
            MainApplication.getApplication().nowUseDevice  = 3;
            isNewDevice = false;
        }
        if(MainApplication.getApplication().nowUseDevice != 255){
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            startActivity(intent);
            return;
        }
        // Four-character stage: the a3pr, a5pr and Y5XJ branches start UDP listening and the
        // heartbeat task, a1se only listens, and a1pr and a2pr use no UDP.
        String prefix_4 = versionString.substring(0,4);
        if(prefix_4.equalsIgnoreCase("a1pr")){
            MainApplication.getApplication().nowUseDevice = 4;
            isNewDevice = false;
        }else if(prefix_4.equalsIgnoreCase("a2pr")){
            MainApplication.getApplication().nowUseDevice = 9;
            isNewDevice = false;
        }else if(prefix_4.equalsIgnoreCase("a3pr")){

            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            UdpTaskCenter.sharedCenter().heartBeatTask();

            MainApplication.getApplication().nowUseDevice = 6;
            isNewDevice = true;
        }else if(prefix_4.equalsIgnoreCase("a5pr")) {
            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            UdpTaskCenter.sharedCenter().heartBeatTask();
            MainApplication.getApplication().nowUseDevice = 8;
            isNewDevice = true;
        }else if(prefix_4.equalsIgnoreCase("a1se")){
            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            MainApplication.getApplication().nowUseDevice = 7;
            isNewDevice = true;
        }else if(prefix_4.equalsIgnoreCase("Y5XJ")){
            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            UdpTaskCenter.sharedCenter().heartBeatTask();
            MainApplication.getApplication().nowUseDevice = 12;
            isNewDevice = true;

        }

        // The intent is chosen before the check. When nothing has matched, isNewDevice may still
        // hold a value from an earlier reply, but the intent is then not used.
        Intent intentTemp;
        if(isNewDevice){
            intentTemp = new Intent(this, DeviceInfoNewActivity.class);
        }else {
            intentTemp = new Intent(this, DeviceInfoActivity.class);
        }
        if(MainApplication.getApplication().nowUseDevice != 255){
            startActivity(intentTemp);
            return;
        }
        // This stage is tested before the two-character stage, so "w2n..." becomes a new-style
        // device 3 while "w2x..." later becomes an old-style device 3.
        String prefix_3 = versionString.substring(0,3);
        if(prefix_3.equalsIgnoreCase("w2n")){
            MainApplication.getApplication().nowUseDevice = 3;
            isNewDevice = true;
        } else if(prefix_3.equalsIgnoreCase("y1n")){
            MainApplication.getApplication().nowUseDevice = 5;
            isNewDevice = true;
        }
        if(MainApplication.getApplication().nowUseDevice != 255){
            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            Intent intent = new Intent(this, DeviceInfoNewActivity.class);
            startActivity(intent);
            return;
        }
        String prefix_2 = versionString.substring(0,2);
        if(prefix_2.equalsIgnoreCase("w2")){
            MainApplication.getApplication().nowUseDevice = 3;
            isNewDevice = false;
        } else if(prefix_2.equalsIgnoreCase("y1")||prefix_2.equalsIgnoreCase("BS")){
            MainApplication.getApplication().nowUseDevice = 5;
            isNewDevice = false;
        }else if(prefix_2.equalsIgnoreCase("a1")){
            MainApplication.getApplication().nowUseDevice = 4;
            isNewDevice = false;
        }else if(prefix_2.equalsIgnoreCase("a2")){
            MainApplication.getApplication().nowUseDevice = 4;
            isNewDevice = false;
        }else if(prefix_2.equalsIgnoreCase("Y5")){
            UdpTaskCenter.sharedCenter().listen("192.168.1.1", 8990);
            UdpTaskCenter.sharedCenter().heartBeatTask();
            Log.e("arsen","versionString"+versionString);
            // Reads the eight characters at indices 3 to 10 as a number: above the fixed threshold
            // the device is 11, otherwise 10, and a non-numeric slice also gives 10. A version
            // shorter than 11 characters makes substring throw, and this catch does not cover
            // that.
            String date = versionString.substring(3,11);
            Log.e("arsen","date"+date);
            try {
                int tempDate = Integer.parseInt(date);
                if(tempDate>20211026){
                    MainApplication.getApplication().nowUseDevice = 11;

                }else {
                    MainApplication.getApplication().nowUseDevice = 10;
                }


            }catch ( NumberFormatException e){
                MainApplication.getApplication().nowUseDevice = 10;


            }



            Log.e("arsen","device"+MainApplication.getApplication().nowUseDevice);
            isNewDevice = true;

        }else {
            // Any other prefix leaves nowUseDevice at 255, so the check below opens nothing.
            isNewDevice = false;
        }



       Intent intent = new Intent(this, DeviceInfoActivity.class);
        if(isNewDevice){
            intent = new Intent(this, DeviceInfoNewActivity.class);
        }



        if(MainApplication.getApplication().nowUseDevice != 255){
            startActivity(intent);

        }


    }

    /**
     * Reply handler for the shared BWSocket. A GETINFO reply with a VERSION stops further Android
     * Q network requests, parses the version and passes the new-style flag to PowerManage.
     * POWER_TIME is forwarded separately and may arrive without a version.
     */
    @Override
    public void didGetInformation(HashMap<String, String> info) {
        String CMD = info.get("METHOD");
        if (CMD == null)
            return;
        if (CMD.compareTo("GETINFO")==0) {

            String version = info.get("VERSION");
            if (version != null) {
                isNeedScanAndroidQ =false;
                parseVersion(version);
                PowerManage.getPowerMange().setNewDevice(isNewDevice);
            }

            String time = info.get("POWER_TIME");
            if (time != null) {
                PowerManage.getPowerMange().setPowerValue(time);
            }

        }
    }

    @Override
    public void didConnectToHost(String ip, int port) {
    }

    @Override
    public void didDisconnectFromHost() {
    }

    /**
     * Each call schedules itself again through delayConnect, so after the first call it repeats
     * about once a second until onDestroy. In front, it sends an info request, whose reply lands
     * in didGetInformation, and refreshes isFindWifi from the current SSID; when hidden, it only
     * reschedules.
     */
    public void connectDevice(String ip) {
        if (isInfront == false){
            delayConnect();
            return;
        }
        Dbug.e("arsen", "Second,, connect device IP=" + ip + ", isConnected=" + ClientManager.getClient().isConnected());

        asyncSocket.getInfo();
        if(isFindWifi){
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Log.e("arsen", "connectDevice connected" + wifiInfo.getSSID());
            if (wifiInfo.getSSID().indexOf("AnyScope") != -1) {
                Log.e("arsen", "connectDevice isFindWifi" + wifiInfo.getSSID());
                isFindWifi = true;
            } else {
                isFindWifi = false;

            }
        }





        delayConnect();
    }

    // 共用同一个 Runnable，保证只存在一个待执行的重连任务
    private final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            connectDevice("192.168.1.1");
        }
    };

    /**
     * Each call pushes the pending connect back to 1000 ms from now, so a burst of calls from the
     * receiver, onResume, the network callback and the loop itself produces a single run.
     */
    void delayConnect() {
        autoPlayHandler.removeCallbacks(connectRunnable);
        autoPlayHandler.postDelayed(connectRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers the USB monitor on every start; an IllegalStateException from register is only
     * printed.
     */
    @Override
    protected void onStart() {
        Log.e(tag,"onStart");
        super.onStart();

        try {
            mUSBMonitor.register();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Before the superclass call, it stops what the activity started: the receiver, the USB
     * monitor, the scan thread (through the flag and an interrupt), the pending connect and any
     * open network request.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(networkRec);
        mUSBMonitor.unregister();
        stopScanThread = true;
        if (DeviceScanthread != null) DeviceScanthread.interrupt();
        autoPlayHandler.removeCallbacks(connectRunnable);
        if (networkCallback != null) {
            ((ConnectivityManager) MainApplication.getApplication().getBaseContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }

        super.onDestroy();
    }

    /**
     * isInfront is restored only if the drawer is closed. nowUseDevice is reset to 255 so that a
     * reply is classified afresh after returning from a device screen. Below Android Q the connect
     * loop restarts here unless the location dialog is pending, and delayScanAndroidQ is called in
     * every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // VersionActivity and RenameSSIDActivity take the shared callback; the polling below needs it back.
        asyncSocket.setCallback(this);
        if (!isDrawerOpened){
            isInfront = true;

        }
        MainApplication.getApplication().nowUseDevice = 255;
        if(!reqPermission&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            connectDevice("192.168.1.1");
        }

        delayScanAndroidQ();
    }
    /**
     * Clearing isInfront makes the scan thread and the connect loop idle while another screen is
     * in front.
     */
    @Override
    protected void onPause(){
        super.onPause();
        isInfront = false;
        Log.e(tag,"pause1");
    }

    /**
     * Losing focus, such as while a dialog is shown, also pauses the loops; regaining focus
     * resumes them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Log.e(tag,"hasFocus");
            isInfront = true;
        } else {
            isInfront = false;
            Log.e(tag,"no hasFocus");
        }
    }

    /**
     * Back sends the user to the home screen and then ends the whole process with System.exit(0),
     * so the activity stack is not popped the normal way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            System.exit(0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Allows one new Android Q network request. It is cleared when a request starts or a version
     * reply arrives, and set again after a request has run past 15 s.
     */
    private boolean isNeedScanAndroidQ = true;
    /**
     * True while an Android Q network request is waiting for a result; always false below Q.
     */
    private boolean isOnScanning = false;

    /**
     * Posts one check 2000 ms later. If a request has been pending for more than 15000 ms, the
     * check opens DeviceSelectActivity and re-arms requests; if none is pending and the activity
     * is in front, it requests any network whose SSID starts with "AnyScope". Example: a request
     * begun at uptime 100000 and checked at 118000 has run 18000 ms, so the selection screen
     * opens. Nothing is posted while downloadalertDialog is set.
     */
    void delayScanAndroidQ() {
        Runnable scanCheckRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(tag,"onResume isOnScanning"+isOnScanning);
                if(isOnScanning){
                    long scanTime = 15000;
                    if((SystemClock.uptimeMillis() - androidQStartScantime)> scanTime){
                        startDeviceSelect();
                        isOnScanning = false;
                        isNeedScanAndroidQ = true;
                    }
                }else {
                    if(isInfront){
                        androidQconnectWifi("AnyScope");
                    }

                }
            }
        };

        if(downloadalertDialog==null){
            autoPlayHandler.removeCallbacks(scanCheckRunnable);
            autoPlayHandler.postDelayed(scanCheckRunnable, 2000);
        }

    }

    /**
     * Counts request attempts and unavailable callbacks for logging only; it is separate from the
     * scan thread's local tick.
     */
    private int tick = 0;
    /** The open Android Q network request's callback, released before a retry and at destroy. */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Guarded by isNeedScanAndroidQ so only one network request runs at a time. Below Q no request
     * runs, so isOnScanning stays false.
     */
    private void androidQconnectWifi(String SSID){


        if(isNeedScanAndroidQ == false){
            isOnScanning  = false;
            return;
        }
        isOnScanning  = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // Start time for the 15000 ms timeout checked in delayScanAndroidQ and onUnavailable.
        androidQStartScantime = SystemClock.uptimeMillis();

        isNeedScanAndroidQ = false;
        tick++;
        Log.e("arsen", "onUnavailable   androidQconnectWifi"+androidQStartScantime +"  tick"+tick);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {


            Log.e("arsen","androidQconnectWifi");
                // PATTERN_PREFIX matches any SSID that starts with the given text, so "AnyScope"
                // matches every such network, and a full SSID from a scan also matches longer
                // names that share it as a prefix.
                final WifiNetworkSpecifier apSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsidPattern( new PatternMatcher(SSID,PatternMatcher.PATTERN_PREFIX))
                        .build();
                final NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .setNetworkSpecifier(apSpecifier)
                        .build();
                final ConnectivityManager connectivityManager = (ConnectivityManager)
                        MainApplication.getApplication().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    // Binds the process's new sockets to the matched network, so the info requests
                    // go over it, then schedules a connect within 1000 ms.
                    @Override
                    public void onAvailable(Network network) {
                        connectivityManager.bindProcessToNetwork(network);
                        isOnScanning = false;
                        showtoast("find wifi");
                        delayConnect();
                        Log.e("arsen", "onAvailable");
                    }
                    // Clears the field so that onDestroy and the next request do not unregister
                    // this callback. Only a failure more than 15000 ms after the request started
                    // opens DeviceSelectActivity and re-arms isNeedScanAndroidQ.
                    @Override
                    public void onUnavailable() {
                        isOnScanning  = false;
                        networkCallback = null;
                        long scanTime = 15000;
                        tick++;
                        long deltT = SystemClock.uptimeMillis() - androidQStartScantime;
                        if((deltT)> scanTime){
                            startDeviceSelect();
                            isNeedScanAndroidQ = true;
                            showtoast("没找到wifi");
                        }

                        Log.e("arsen", "onUnavailable"+deltT +" tick"+tick);

                    }
                };
                // On Android Q and later the system asks the user to approve a network matched by
                // a specifier request; the outcome arrives through onAvailable or onUnavailable.
                connectivityManager.requestNetwork(request, networkCallback);

        }
    }
    /**
     * Switches the app's resources to the Spanish locale by editing the shared configuration in
     * place; views already inflated keep their text.
     */
    private void changeLanguage(){

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale("es");
        resources.updateConfiguration(config, metrics);
    }

    String updateUrl = "http://203.0.113.10/webfolder/DownloadServlet/?fileKey=YOUR_FILE_KEY&password=&s=0.6060832784015131&fileId=12489";
    final String downloadPath  = MainApplication.getApplication().getExternalFilesDir(null).toString()+"/update1.apk";
    private  void downLoadApk(){


    }
    /**
     * While non-null, delayScanAndroidQ posts no check.
     */
    private AlertDialog downloadalertDialog;
    /**
     * While true, the scan thread skips the failure handling in each pass.
     */
    private boolean isAlertDownload = false;

    private void installapk(String currentFilePathAndName){

    }
    /**
     * Only the connectivity branch acts. A connected Wi-Fi or mobile network starts the connect
     * loop unless the location dialog is pending, and a disconnect clears isFindWifi and drops the
     * ClientManager connection. The Wi-Fi state and network state branches only read their extras.
     */
    public class ScanActivityNetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch(wifiState){
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        break;
                }
            }
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(parcelableExtra != null){
                    NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if(state==NetworkInfo.State.CONNECTED){
                    }
                }
            }
            //监听网络变化
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                NetworkInfo networkInfo =  intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if(networkInfo!=null){
                    //获取联网状态的NetworkInfo对象
                    if(NetworkInfo.State.CONNECTED == networkInfo.getState() &&networkInfo.isAvailable()){
                        // Mobile data also triggers a connect attempt, since connectDevice does
                        // not check which network is up.
                        if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI||networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                            String connType = getConnectionType(networkInfo.getType());
                            Log.e(tag,connType+"wifi connect"+"isFindWifi"+isFindWifi);

                            isJianrongDevice = true;
                            if(!reqPermission) {
                                connectDevice("192.168.1.1");
                            }

                        }
                    }else{

                        String connType = getConnectionType(networkInfo.getType());
                        Log.e(tag,connType+"disconnect");
                        // Clearing isFindWifi puts the scan thread back on the 3-pass limit.
                        isFindWifi = false;
                        isJianrongDevice = true;
                        ClientManager client = ClientManager.getClient();
                        client.disconnect();



                    }
                }
            }
        }

        //获取连接类型
        private String getConnectionType(int type) {
            // Returns a label used only in the log; types other than mobile or Wi-Fi get no label.
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }
    }
}
