// Stands in for com.serenegiant.usb.CameraDialog of the UVCCamera library (not served by any registry): only its parent interface.
package com.serenegiant.usb;

public class CameraDialog {
	public interface CameraDialogParent {
		USBMonitor getUSBMonitor();

		void onDialogResult(boolean canceled);
	}
}
