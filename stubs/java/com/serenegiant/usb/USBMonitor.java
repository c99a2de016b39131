// Stands in for com.serenegiant.usb.USBMonitor of the UVCCamera library (not served by any registry): USB attach, permission, connect and detach over Android's UsbManager.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class USBMonitor {
	/** Action of the permission result the system broadcasts after {@link #requestPermission}. */
	public static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";
	private static final int CHECK_INTERVAL_MS = 1000;

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);

		void onDettach(UsbDevice device);

		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

		void onCancel(UsbDevice device);
	}

	/** An opened device. */
	public static final class UsbControlBlock {
		/**
		 * The control block holds only the opened connection; the library's UsbControlBlock also
		 * gives the device's ids, name and file descriptor, which this stub leaves out.
		 */
		private UsbDeviceConnection mConnection;

		private UsbControlBlock(UsbManager manager, UsbDevice device) {
			mConnection = manager.openDevice(device);
		}

		public synchronized void close() {
			if (mConnection != null) {
				mConnection.close();
				mConnection = null;
			}
		}
	}

	private final Context mContext;
	private final UsbManager mUsbManager;
	private final OnDeviceConnectListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// device name -> device, as seen at the last check
	private final Map<String, UsbDevice> mAttached = new HashMap<>();
	private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
	private final Set<String> mRequested = new HashSet<>();
	private boolean mRegistered;
	private boolean mDestroyed;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// the result of another monitor's request
				if (device == null || !mRequested.remove(device.getDeviceName())) return;
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					connect(device);
				} else {
					mListener.onCancel(device);
				}
			} else {
				checkDevices();
			}
		}
	};

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkDevices();
			mHandler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	public USBMonitor(Context context, OnDeviceConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mListener = listener;
	}

	/** Starts watching: devices already plugged in are reported as attached, then each change. */
	public synchronized void register() throws IllegalStateException {
		if (mDestroyed) throw new IllegalStateException("already destroyed");
		if (mRegistered) return;
		mRegistered = true;
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		mHandler.post(mCheckRunnable);
	}

	public synchronized void unregister() {
		if (!mRegistered) return;
		mRegistered = false;
		mHandler.removeCallbacks(mCheckRunnable);
		mContext.unregisterReceiver(mReceiver);
	}

	public synchronized void destroy() {
		unregister();
		for (UsbControlBlock ctrlBlock : mCtrlBlocks.values()) {
			ctrlBlock.close();
		}
		mCtrlBlocks.clear();
		mDestroyed = true;
	}

	public List<UsbDevice> getDeviceList(DeviceFilter filter) {
		List<UsbDevice> result = new ArrayList<>();
		for (UsbDevice device : mUsbManager.getDeviceList().values()) {
			if (filter == null || filter.matches(device)) result.add(device);
		}
		return result;
	}

	/** Connects at once when the app holds the permission, otherwise asks the user. */
	public synchronized void requestPermission(UsbDevice device) {
		if (mDestroyed || device == null) return;
		if (mUsbManager.hasPermission(device)) {
			connect(device);
			return;
		}
		mRequested.add(device.getDeviceName());
		Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
		int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
		mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
	}

	/**
	 * onConnect is called at once on the calling thread: the main thread for permission
	 * broadcasts, or the caller of requestPermission. The library's USBMonitor posts connect
	 * events to its own worker thread.
	 */
	private void connect(UsbDevice device) {
		if (mDestroyed) return;
		UsbControlBlock ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
		boolean createNew = ctrlBlock == null;
		if (createNew) {
			ctrlBlock = new UsbControlBlock(mUsbManager, device);
			mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
		}
		mListener.onConnect(device, ctrlBlock, createNew);
	}

	/**
	 * Attach and detach callbacks run here on the main thread; the library's USBMonitor delivers
	 * them from its worker thread.
	 */
	private synchronized void checkDevices() {
		if (!mRegistered) return;
		Map<String, UsbDevice> now = mUsbManager.getDeviceList();
		for (UsbDevice device : new ArrayList<>(mAttached.values())) {
			if (now.containsKey(device.getDeviceName())) continue;
			mAttached.remove(device.getDeviceName());
			mRequested.remove(device.getDeviceName());
			UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
			if (ctrlBlock != null) {
				mListener.onDisconnect(device, ctrlBlock);
				ctrlBlock.close();
			}
			mListener.onDettach(device);
			// the listener may have destroyed this monitor
			if (!mRegistered) return;
		}
		for (UsbDevice device : now.values()) {
			if (mAttached.put(device.getDeviceName(), device) == null) {
				mListener.onAttach(device);
				if (!mRegistered) return;
			}
		}
	}
}
