package cn.com.syretix.anyscope.activities;

import android.view.InputDevice;

/**
 * The joystick side of SDL's glue that SDLSurface calls: which devices are joysticks, and their
 * pad keys for the native player.
 */
class SDLControllerManager {
    public static native int onNativePadDown(int deviceId, int keycode);
    public static native int onNativePadUp(int deviceId, int keycode);

    public static boolean isDeviceSDLJoystick(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // Virtual devices (negative ids) and unknown ones are not joysticks
        if (device == null || deviceId < 0) {
            return false;
        }
        int sources = device.getSources();
        return ((sources & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                || ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)
                || ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
    }
}
