// Stands in for com.serenegiant.usbcameracommon.AbstractUVCCameraHandler of the UVCCamera library (not served by any registry): its result listener.
package com.serenegiant.usbcameracommon;

public abstract class AbstractUVCCameraHandler {
	/** type 4: still saved, 5: recording started, 6: recording finished; path of the file */
	public interface OnResultListener {
		void onCaptureResult(int type, String path);
	}
}
