package cn.com.syretix.anyscope.activities;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * Mouse hover and wheel on SDLSurface go to the native player when mouse and touch are kept
 * apart; everything else is left to the view.
 */
class SDLGenericMotionListener_API12 implements View.OnGenericMotionListener {
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if (event.getSource() != InputDevice.SOURCE_MOUSE || !ControlPanelActivitysdl.mSeparateMouseAndTouch) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_SCROLL) {
            ControlPanelActivitysdl.onNativeMouse(0, action, event.getAxisValue(MotionEvent.AXIS_HSCROLL, 0),
                    event.getAxisValue(MotionEvent.AXIS_VSCROLL, 0));
        } else {
            ControlPanelActivitysdl.onNativeMouse(0, action, event.getX(0), event.getY(0));
        }
        return true;
    }
}
