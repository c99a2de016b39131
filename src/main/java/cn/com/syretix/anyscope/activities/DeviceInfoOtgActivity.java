/*
 * Shows the screen for a device attached over USB: a picture picked from
 * MainApplication.nowUseDevice and a play view that opens ControlPanelActivityuvc. A USBMonitor is
 * created in onCreate, registered in onStart and unregistered in onDestroy. Its listener reacts
 * only to a detach, by showing a toast and starting ScanActivity. Pressing back twice within two
 * seconds finishes the scan screen and this one, brings up the home screen and ends the process.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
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
import android.widget.Toast;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.widget.view.MyImageTextViewNew;

import com.serenegiant.usb.USBMonitor;

public class DeviceInfoOtgActivity extends AppCompatActivity {
	private String TAG = "DeviceInfoActivity";

	private ImageView closeDeviceImage;
	private MyImageTextViewNew startPlayImageView;
	private ImageView deviceInfoImageView;

	/**
	 * Time in milliseconds of the last back press that showed the toast. The start value of 0
	 * makes the first press always show the toast.
	 */
	private long exitTime = 0;

	private DeviceInfoActivity.DeviceInfoActivityNetworkConnectChangedReceiver networkRec;

	/**
	 * Built in onCreate, which always runs before onStart and onDestroy use it.
	 */
	private USBMonitor mUSBMonitor;

	/**
	 * Set only on the play view in initButton, so in practice only the play case runs.
	 */
	private View.OnClickListener DeviceInfoActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.close:
					break;
				case R.id.menu:
					break;
				case R.id.play:
					startActivity(new Intent(DeviceInfoOtgActivity.this, ControlPanelActivityuvc.class));
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_otg);
		initDeviceInfoOtgActivitySlideBar();
		initButton();
		initAction();
		setDeviceBg(MainApplication.nowUseDevice);

		// mOnDeviceConnectListener is already assigned here, because field initialisers run when
		// the object is constructed, before onCreate.
		mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
	}

	//两次按下Back键退出程序
	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");

		// Example: presses 1500 ms apart exit. Presses 2500 ms apart show the toast again and
		// restart the window.
		if((System.currentTimeMillis() - exitTime) > 2000)  //大于2s
		{
			Toast.makeText(getApplicationContext(), R.string.deviceInfoTapAgain,Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else
		{
			// The static getter must return non-null here, or this throws before anything is
			// finished.
			ScanActivity.getScanActivityInstance().finish();
			finish();

			// The home screen is started in a new task. System.exit(0) then ends the whole
			// process, so no code after it runs.
			Intent intent = new Intent(Intent.ACTION_MAIN);//初始化Intent
			intent.addCategory(Intent.CATEGORY_HOME);//回到桌面
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
			startActivity(intent);//开始此Intent
			System.exit(0);
		}
	}

	private void initDeviceInfoOtgActivitySlideBar()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);
		DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		setSupportActionBar(toolbar);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
		toggle.syncState();
		// Set after syncState, so this icon replaces the toggle's own icon.
		toolbar.setNavigationIcon(R.mipmap.whitemenu);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId())
				{
					case R.id.nav_photo:
						// Opens the EasyPhotos album with videos included, a count of 9999 and
						// request code 101.
						EasyPhotos.createAlbum(DeviceInfoOtgActivity.this,false, GlideEngine.getInstance())
								.setVideo(true)
								.setCount(9999)
								.start(101);
						break;
					case R.id.nav_help:
						Intent intent1 = new Intent(DeviceInfoOtgActivity.this, HelpInfoActivity.class);
						startActivity(intent1);
						break;
					case R.id.nav_version:
						Intent intent2 = new Intent(DeviceInfoOtgActivity.this, VersionActivity.class);
						startActivity(intent2);

				}

				// Returning false leaves the tapped item without the selected highlight.
				return false;
			}
		});
	}

	private void initButton()
	{
		// Must be bound before setDeviceBg runs later in onCreate.
		deviceInfoImageView = (ImageView)findViewById(R.id.deviceInfo);
		startPlayImageView = (MyImageTextViewNew) findViewById(R.id.play);
		startPlayImageView.setOnClickListener(DeviceInfoActivityClickListener);


	}

	private void initAction()
	{

	}

	@Override
	protected void onDestroy() {
		mUSBMonitor.unregister();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start of this screen. From here on, USB events reach
		// mOnDeviceConnectListener.
		mUSBMonitor.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unlike the Wi-Fi screen, this mapping sets no padding and sends type 6 to deviceinfoa3.
	 * Types 7, 8 and 10 to 12 fall to the devicea1 default.
	 */
	private void setDeviceBg(int deviceType)
	{
		int pic;
		switch (deviceType)
		{
			case 4:
				pic = R.mipmap.deviceinfoa1;
				break;
			case 6:
				pic = R.mipmap.deviceinfoa3;
				break;
			case 5:
				pic = R.mipmap.deviceinfoy1;
				break;
			case 3:
				pic = R.mipmap.deviceinfow2;
				break;
			case 2:
				pic = R.mipmap.deviceinfootg;
				break;
			default:
				pic = R.mipmap.devicea1;
		}
		deviceInfoImageView.setImageResource(pic);
	}

	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
		}

		@Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
		}

		@Override
		public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
		}

		@Override
		public void onDettach(final UsbDevice device) {
			// This activity is not finished here. ScanActivity is started on top of it.
			Toast.makeText(DeviceInfoOtgActivity.this, R.string.uvc_usb_detach, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(DeviceInfoOtgActivity.this, ScanActivity.class);
			startActivity(intent);
		}

		@Override
		public void onCancel(final UsbDevice device) {
		}
	};

}
