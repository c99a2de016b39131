// Stands in for com.serenegiant.usb.IMsgCallback of the camera maker's UVCCamera build (not served by any registry).
package com.serenegiant.usb;

public interface IMsgCallback {
	void onMsg(String msg);
}
