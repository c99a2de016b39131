// Stands in for com.serenegiant.usb.DeviceFilter of the UVCCamera library (not served by any registry): the <usb-device> entries of an xml resource.
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {
	// -1: any value matches
	private final int mVendorId;
	private final int mProductId;
	private final int mClass;
	private final int mSubclass;
	private final int mProtocol;

	/**
	 * Only the vendor, product, class, subclass and protocol attributes are read; the library's
	 * DeviceFilter also reads manufacturer, product and serial names and an exclude flag, which
	 * this stub drops.
	 */
	private DeviceFilter(XmlPullParser parser) {
		mVendorId = attribute(parser, "vendor-id");
		mProductId = attribute(parser, "product-id");
		mClass = attribute(parser, "class");
		mSubclass = attribute(parser, "subclass");
		mProtocol = attribute(parser, "protocol");
	}

	private static int attribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? -1 : Integer.decode(value);
	}

	public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
		List<DeviceFilter> filters = new ArrayList<>();
		XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
					filters.add(new DeviceFilter(parser));
				}
			}
		} catch (Exception e) {
			Log.e("DeviceFilter", "getDeviceFilters " + e);
		} finally {
			parser.close();
		}
		return filters;
	}

	private boolean matches(int clazz, int subclass, int protocol) {
		return (mClass == -1 || mClass == clazz) && (mSubclass == -1 || mSubclass == subclass)
				&& (mProtocol == -1 || mProtocol == protocol);
	}

	/** Vendor and product must match; the class triple must match the device's or one of its interfaces'. */
	public boolean matches(UsbDevice device) {
		if (mVendorId != -1 && device.getVendorId() != mVendorId) return false;
		if (mProductId != -1 && device.getProductId() != mProductId) return false;
		if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) return true;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (matches(device.getInterface(i).getInterfaceClass(), device.getInterface(i).getInterfaceSubclass(),
					device.getInterface(i).getInterfaceProtocol())) return true;
		}
		return false;
	}
}
