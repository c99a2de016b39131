/*
 * Shows the screen for a device connected over Wi-Fi: a picture picked from
 * MainApplication.nowUseDevice, the phone's current SSID, a remaining-time figure from
 * PowerManage, and views that open the control panel, open the SSID rename screen or power the
 * device off. onCreate builds the drawer toolbar, binds the views, registers a network broadcast
 * receiver and calls the UdpTaskCenter heartbeat. The receiver finishes this screen once a
 * network-state broadcast reports a state other than CONNECTED, and onDestroy unregisters it.
 * initButton must run before setDeviceBg and onResume, since both write to views that it looks up.
 */
package cn.com.syretix.anyscope.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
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
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;
import cn.com.syretix.anyscope.widget.bwsocket.UdpTaskCenter;
import cn.com.syretix.anyscope.widget.view.MyImageTextViewNew;

//连接成功、连接后显示的化面
public class DeviceInfoNewActivity extends AppCompatActivity {
	private String TAG = "DeviceInfoNewActivity";

	/**
	 * Looked up in initButton but filled in only by onResume.
	 */
	private TextView remainningTime;
	private MyImageTextViewNew startPlayImageView;
	private MyImageTextViewNew closeDeviceImage;
	private TextView wifiSSIDEditText;
	private ImageView deviceInfoImageView;

	/**
	 * Time in milliseconds of the last back press that showed the toast. Its start value of 0
	 * makes the first press always show the toast, because the current time minus 0 is far above
	 * 2000.
	 */
	private long exitTime = 0;

	/**
	 * Created and registered in initAction and unregistered in onDestroy. The same instance must
	 * reach both calls, or unregisterReceiver throws.
	 */
	private DeviceInfoActivityNetworkConnectChangedReceiver networkRec;


	//Wifi状态的广播监听
	public class DeviceInfoActivityNetworkConnectChangedReceiver extends BroadcastReceiver
	{
		/**
		 * Only a NETWORK_STATE_CHANGED_ACTION broadcast that carries a NetworkInfo extra can act.
		 * Any state other than CONNECTED, such as CONNECTING or DISCONNECTED, finishes this
		 * activity.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
			{
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
			{
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// A broadcast without the extra is ignored rather than treated as a disconnect.
				if (null != parcelableExtra)
				{
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if(!isConnected)
					{
						finish();
					}
				}
			}
		}

		/**
		 * Maps a ConnectivityManager type to a label. TYPE_MOBILE and TYPE_WIFI each get their own
		 * text, and any other type gives an empty string.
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

	/**
	 * Shared by the play and close views and the SSID line. The close view asks for confirmation before
	 * powering the device off; play opens ControlPanelActivitysdl; the SSID line opens RenameSSIDActivity.
	 */
	private View.OnClickListener DeviceInfoActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An id with no case here, including the menu id, does nothing.
			switch (v.getId())
			{
				case R.id.close:
					showCloseChoice();
					break;
				case R.id.menu:
					break;
				case R.id.play:
					startActivity(new Intent(DeviceInfoNewActivity.this, ControlPanelActivitysdl.class));
					break;
				case R.id.wifissid:
					startActivity(new Intent(DeviceInfoNewActivity.this, RenameSSIDActivity.class));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("arsen", "onCreateDeviceInfoNewActivity"+MainApplication.nowUseDevice);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_device_info);
		// The drawer is set up first. initButton then binds deviceInfoImageView, which setDeviceBg
		// writes to, so these calls must keep this order.
		initDeviceInfoActivitySlideBar();
		initButton();
		initAction();
		setDeviceBg(MainApplication.nowUseDevice);
		// Calls heartBeatTask on the shared UdpTaskCenter each time this activity is created.
		UdpTaskCenter.sharedCenter().heartBeatTask();
	}

	//两次按下Back键退出程序
	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");

		// Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second one exits.
		// Presses 2500 ms apart only show the toast again and restart the two-second window.
		if((System.currentTimeMillis() - exitTime) > 2000)  //大于2s
		{
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else
		{
			// Both static getters must return non-null here, or the call throws before this screen
			// finishes. The scan and launch screens close together with this one.
			ScanActivity.getScanActivityInstance().finish();
			LanuchActivity.getLanuchActivityInstance().finish();
			finish();
		}
	}

	private void initDeviceInfoActivitySlideBar()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);
		DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		setSupportActionBar(toolbar);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
		toggle.syncState();
		// Set after syncState, so this icon replaces the one that the toggle put on the toolbar.
		toolbar.setNavigationIcon(R.mipmap.whitemenu);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId())
				{
					case R.id.nav_photo:
						// Opens the EasyPhotos album with videos included, a count of 9999 and
						// request code 101.
						EasyPhotos.createAlbum(DeviceInfoNewActivity.this,false, GlideEngine.getInstance())
								.setVideo(true)
								.setCount(9999)
								.start(101);
						break;
					case R.id.nav_help:
						Intent intent1 = new Intent(DeviceInfoNewActivity.this, HelpInfoActivity.class);
						startActivity(intent1);
						break;
					case R.id.nav_version:
						Intent intent2 = new Intent(DeviceInfoNewActivity.this, VersionActivity.class);
						startActivity(intent2);

				}

				// Returning false leaves the tapped item without the selected highlight in the
				// navigation view.
				return false;
			}
		});
	}

	/**
	 * Only the positive button sends the power-off command through the BWSocket singleton. The
	 * negative button has a null listener, so it just dismisses the dialog.
	 */
	private void showCloseChoice(){

		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.deviceInfoCloseNoting))
				.setPositiveButton(R.string.deviceInfoCloseYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BWSocket.getInstance().powerOff();
					}
				})
				.setNegativeButton(R.string.deviceInfoCloseNo, null)
				.show();
	}

	private void initButton()
	{
		deviceInfoImageView = (ImageView)findViewById(R.id.deviceInfo);
		startPlayImageView = (MyImageTextViewNew) findViewById(R.id.play);
		startPlayImageView.setOnClickListener(DeviceInfoActivityClickListener);

		closeDeviceImage = (MyImageTextViewNew) findViewById(R.id.close);
		closeDeviceImage.setOnClickListener(DeviceInfoActivityClickListener);



		remainningTime = (TextView) findViewById(R.id.batteryPersent);

		wifiSSIDEditText = (TextView)findViewById(R.id.wifissid);
		wifiSSIDEditText.setOnClickListener(DeviceInfoActivityClickListener);
		// The SSID is read once, here during onCreate.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getConnectionInfo reports a named SSID wrapped in quotes. Only those quotes are dropped,
		// so "Cam" is shown as Cam and an unquoted SSID as it is.
		wifiSSIDEditText.setText(wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1"));
	}
	//初始化广播监听
	private void initAction()
	{
		// Three actions are registered. onReceive only acts on NETWORK_STATE_CHANGED_ACTION.
		IntentFilter WifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		WifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		WifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkRec = new DeviceInfoActivityNetworkConnectChangedReceiver();
		registerReceiver(networkRec, WifiFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkRec);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the figure is read again after another screen
		// closes. Example: a remaining time of 30 is shown as 30 followed by the R.string.min
		// text.
		String min = getResources().getString(R.string.min);
		remainningTime.setText(PowerManage.getPowerMange().getRemainningTime() + min);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Picks the picture for a numeric device type. Several types share one picture, and any
	 * unlisted value falls back to devicea1.
	 */
	private void setDeviceBg(int deviceType)
	{
		int pic;
		// Only types 4, 5, 7, 8 and 10 to 12 set a left padding, of 65, 15 or 0 dp, which
		// DensityUtil converts to pixels. Other types keep the layout's padding. Example: type 7
		// shares the case with 4, so it gets deviceinfoa1 with 65 dp.
		switch (deviceType)
		{
			case 4:
			case 7:
				pic = R.mipmap.deviceinfoa1;
				deviceInfoImageView.setPadding(DensityUtil.dip2px(this, 65), 0, 0, 0);
				break;
			case 8:
				deviceInfoImageView.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
				pic = R.mipmap.deviceinfoa3;
				break;
			case 6:
				pic = R.mipmap.deviceinfoa3pro;
				break;
			case 5:
				pic = R.mipmap.deviceinfoy1;
				deviceInfoImageView.setPadding(DensityUtil.dip2px(this, 65), 0, 0, 0);
				break;
			case 3:
				pic = R.mipmap.deviceinfow2;
				break;
			case 10:
			case 11:
			case 12:
				pic = R.mipmap.deviceinfoy5;
				deviceInfoImageView.setPadding(DensityUtil.dip2px(this, 0), 0, 0, 0);
				break;
			case 2:
				pic = R.mipmap.deviceinfootg;
				break;
			default:
				pic = R.mipmap.devicea1;
		}
		deviceInfoImageView.setImageResource(pic);
	}
}
