// Stands in for com.serenegiant.usbcameracommon.UVCCameraHandlerMultiSurface of the UVCCamera library and for the USB camera behind it (not served by any registry).
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IMsgCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class UVCCameraHandlerMultiSurface extends AbstractUVCCameraHandler {
	private static final String TAG = "UVCCameraHandler";

	/** The USB camera at the end of the cable; a run drives it like a person holding it. */
	public static final class Device {
		/** Frame sizes the camera offers, in the order its descriptors list them. */
		public final List<Size> sizes = new CopyOnWriteArrayList<>(Arrays.asList(
				new Size(640, 480), new Size(1920, 1080), new Size(1280, 720)));
		private UVCCameraHandlerMultiSurface mHost;
		private Size mPreviewSize;
		private int mPersonalValue;

		public synchronized boolean isOpen() {
			return mHost != null;
		}

		/** The size the camera streams at, null when it does not stream. */
		public synchronized Size getPreviewSize() {
			return mPreviewSize;
		}

		/** The value the app last sent (1 in AR mode). */
		public synchronized int getPersonalValue() {
			return mPersonalValue;
		}

		/** The camera's own button: button 1 goes down (state 1) and up (state 0). */
		public void pressButton() {
			IButtonCallback callback;
			synchronized (this) {
				callback = mHost == null ? null : mHost.mButtonCallback;
			}
			if (callback != null) {
				callback.onButton(1, 1);
				callback.onButton(1, 0);
			}
		}

		/** A message the camera sends, e.g. "1-0-90" (its rotation) or "2-1" (mode 1). */
		public void sendMessage(String msg) {
			IMsgCallback callback;
			synchronized (this) {
				callback = mHost == null ? null : mHost.mMsgCallback;
			}
			if (callback != null) callback.onMsg(msg);
		}

		private synchronized boolean streamsTo(UVCCameraHandlerMultiSurface handler) {
			return mHost == handler && mPreviewSize != null;
		}
	}

	public static final Device DEVICE = new Device();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Surface> mSurfaces = new HashMap<>();
	private final int mWidth;
	private final int mHeight;
	private int mSaveWidth;
	private int mSaveHeight;
	private volatile IMsgCallback mMsgCallback;
	private volatile IButtonCallback mButtonCallback;
	private volatile OnResultListener mResultListener;
	private RandomAccessFile mRecordFile;
	private String mRecordPath;
	private Thread mRecorder;
	private volatile boolean mRecording;

	private UVCCameraHandlerMultiSurface(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public static UVCCameraHandlerMultiSurface createHandler(Activity parent, CameraViewInterface cameraView,
			int encoderType, int width, int height) {
		return createHandler(parent, cameraView, encoderType, width, height, 1);
	}

	public static UVCCameraHandlerMultiSurface createHandler(Activity parent, CameraViewInterface cameraView,
			int encoderType, int width, int height, int format) {
		return new UVCCameraHandlerMultiSurface(width, height);
	}

	public void setMsgCallback(IMsgCallback callback) {
		mMsgCallback = callback;
	}

	public void setButtonCallback(IButtonCallback callback) {
		mButtonCallback = callback;
	}

	public void setOnResultListenner(OnResultListener listener) {
		mResultListener = listener;
	}

	public void open(USBMonitor.UsbControlBlock ctrlBlock) {
		if (ctrlBlock == null) return;
		synchronized (DEVICE) {
			DEVICE.mHost = this;
			DEVICE.mPreviewSize = null;
		}
	}

	public void close() {
		stopRecording();
		synchronized (DEVICE) {
			if (DEVICE.mHost == this) {
				DEVICE.mHost = null;
				DEVICE.mPreviewSize = null;
			}
		}
	}

	public void release() {
		close();
		synchronized (mSurfaces) {
			mSurfaces.clear();
		}
	}

	/** The sizes the open camera offers; null while no camera is open. */
	public List<Size> getRes() {
		synchronized (DEVICE) {
			return DEVICE.mHost == this ? new ArrayList<>(DEVICE.sizes) : null;
		}
	}

	public void startPreview() {
		synchronized (DEVICE) {
			if (DEVICE.mHost == this) DEVICE.mPreviewSize = new Size(mWidth, mHeight);
		}
	}

	public void stopPreview() {
		synchronized (DEVICE) {
			if (DEVICE.mHost == this) DEVICE.mPreviewSize = null;
		}
	}

	public void addSurface(int surfaceId, Surface surface, boolean isRecordable) {
		synchronized (mSurfaces) {
			mSurfaces.put(surfaceId, surface);
		}
	}

	public void removeSurface(int surfaceId) {
		synchronized (mSurfaces) {
			mSurfaces.remove(surfaceId);
		}
	}

	/** Size of stills; the preview size until set. */
	public void setSaveWidthHeight(int width, int height) {
		mSaveWidth = width;
		mSaveHeight = height;
	}

	public void setPersonalValue(int value) {
		synchronized (DEVICE) {
			DEVICE.mPersonalValue = value;
		}
	}

	/** Saves the current frame as a PNG at path, then reports type 4 (the file is missing if the camera does not stream). */
	public void captureStill(String path) {
		if (DEVICE.streamsTo(this)) {
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(frame(mSaveWidth > 0 ? mSaveWidth : mWidth, mSaveHeight > 0 ? mSaveHeight : mHeight));
			} catch (IOException e) {
				Log.e(TAG, "captureStill " + e);
			}
		}
		report(4, path);
	}

	/** Writes the stream's frames into path until stopRecording; reports type 5 once the first frame is in. */
	public synchronized void startRecording(String path) throws IOException {
		if (mRecordFile != null || !DEVICE.streamsTo(this)) return;
		final byte[] frame = frame(mWidth, mHeight);
		final RandomAccessFile file = new RandomAccessFile(path, "rw");
		file.setLength(0);
		// ISO media file: an 'ftyp' box, then an 'mdat' box whose size is written at the end
		file.writeInt(16);
		file.writeBytes("ftypisom");
		file.writeInt(0x200);
		file.writeInt(0);
		file.writeBytes("mdat");
		file.write(frame);
		mRecordFile = file;
		mRecordPath = path;
		mRecording = true;
		mRecorder = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (mRecording) {
						Thread.sleep(100);
						file.write(frame);
					}
				} catch (InterruptedException | IOException e) {
					Log.e(TAG, "recording " + e);
				}
			}
		}, "UVCRecorder");
		mRecorder.start();
		report(5, path);
	}

	/** Finishes the file and reports type 6. */
	public synchronized void stopRecording() {
		if (mRecordFile == null) return;
		mRecording = false;
		mRecorder.interrupt();
		try {
			mRecorder.join();
			mRecordFile.seek(16);
			mRecordFile.writeInt((int) (mRecordFile.length() - 16));
			mRecordFile.close();
		} catch (InterruptedException | IOException e) {
			Log.e(TAG, "stopRecording " + e);
		}
		mRecordFile = null;
		report(6, mRecordPath);
	}

	private void report(final int type, final String path) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnResultListener listener = mResultListener;
				if (listener != null) listener.onCaptureResult(type, path);
			}
		});
	}

	private static final Map<String, byte[]> FRAMES = new HashMap<>();

	/** One frame of the camera's picture (colour bars) as a PNG file's bytes. */
	private static synchronized byte[] frame(int width, int height) {
		byte[] png = FRAMES.get(width + "x" + height);
		if (png != null) return png;
		int[] bars = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000};
		byte[] row = new byte[1 + width * 3]; // filter byte 0, then RGB
		for (int x = 0; x < width; x++) {
			int rgb = bars[x * bars.length / width];
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			for (int y = 0; y < height; y++) deflater.write(row);
			deflater.close();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			new DataOutputStream(header).writeInt(width);
			new DataOutputStream(header).writeInt(height);
			header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			png = bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		FRAMES.put(width + "x" + height, png);
		return png;
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
