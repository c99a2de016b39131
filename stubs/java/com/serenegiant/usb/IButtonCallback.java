// Stands in for com.serenegiant.usb.IButtonCallback of the UVCCamera library (not served by any registry).
package com.serenegiant.usb;

public interface IButtonCallback {
	void onButton(int button, int state);
}
