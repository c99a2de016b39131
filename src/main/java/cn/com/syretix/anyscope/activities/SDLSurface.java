/*
 * TextureView that SDL renders into and that feeds input and sensor data to the native side. The
 * texture listener callbacks report size, pixel format and refresh rate through
 * ControlPanelActivitysdl and mark the surface ready. getNativeSurface wraps the stored
 * SurfaceTexture. Key, touch and accelerometer events are converted and passed to the static
 * native entry points on ControlPanelActivitysdl and SDLControllerManager. The sensor manager,
 * display and touch-normalising size are static, so each new instance replaces the values set by
 * the one before it.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

/**
    SDLSurface. This is what we draw on, so we need to know when it's created
    in order to do anything useful.
*/
class SDLSurface extends TextureView implements
	TextureView.SurfaceTextureListener,
	View.OnKeyListener, View.OnTouchListener, SensorEventListener {

    /* 修改surFaceView缩放 */
    private  int defaultScreenWidth = 1980;
    private  int defaultScreenHeight = 1080;
    private PointF topLeft = new PointF(0, 0);
    private PointF topLeftbak = new PointF(0, 0);
    private float rectH = defaultScreenHeight;
    private float rectW = defaultScreenWidth;
    private PointF finger1st = new PointF(0,0);
    private PointF finger2nd = new PointF(0,0);
    private PointF pointCenter = new PointF(0,0);
    private boolean onScale = false;
    /**
     * Frame counter used after a size change: 200 means idle, onSurfaceTextureSizeChanged sets it
     * to 1, and onSurfaceTextureUpdated counts 1 to 2 to 3, then restores alpha on the third
     * update and returns it to 200.
     */
    private int dropFrames = 200;

    // Sensors
    protected static SensorManager mSensorManager;
    protected static Display mDisplay;

    // Keep track of the surface size to normalize touch events
    protected static float mWidth, mHeight;

    // Startup    
    public SDLSurface(Context context) {
        // This constructor does not attach the key and touch listeners; for instances built this
        // way input starts only after handleResume.
        super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		setSurfaceTextureListener(this);
		mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Generic motion events (such as joystick or mouse hover) are handled by a separate
		// listener, on API 12 and later only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			setOnGenericMotionListener(new SDLGenericMotionListener_API12());
		}
		
		// Some arbitrary defaults to avoid a potential division by zero
		mWidth = 1.0f;
		mHeight = 1.0f;
    }
    
    public SDLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Unlike the one-argument constructor, this one attaches the key and touch listeners
		// immediately.
		setOnKeyListener(this); 
		setOnTouchListener(this);   
		mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		setSurfaceTextureListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			setOnGenericMotionListener(new SDLGenericMotionListener_API12());
		}
		
		// Some arbitrary defaults to avoid a potential division by zero
		mWidth = 1.0f;
		mHeight = 1.0f;
    }

    /**
     * Stops accelerometer updates; handleResume registers them again.
     */
    public void handlePause() {
        enableSensor(Sensor.TYPE_ACCELEROMETER, false);
    }

    /**
     * Refocuses and reattaches the listeners, so input works after a resume whichever constructor
     * built the view.
     */
    public void handleResume() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this); 
        setOnTouchListener(this);   
        enableSensor(Sensor.TYPE_ACCELEROMETER, true);
    }

    /**
     * The Surface is created on first call and then cached. It must be called after
     * onSurfaceTextureAvailable has stored a texture, and it keeps wrapping the texture it was
     * first built from.
     */
    public Surface getNativeSurface() {
        Log.i("SDLSurface", "getNativeSurface");
        if (mTextureSurface == null)
                mTextureSurface = new Surface(mSurfaceTexture);
        return mTextureSurface;
    }

    protected SurfaceTexture mSurfaceTexture;

    protected Surface mTextureSurface;
    
    // Called when we have a valid drawing surface
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		Log.i("SDLSurface", "onSurfaceTextureAvailable");
        // The first available texture is kept and the full startup sequence runs: report the size,
        // mark the surface ready, signal the change, then let the native state machine advance.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            // SDL_PIXELFORMAT_RGB565
            int defalutFormat = 353701890;
            ControlPanelActivitysdl.onNativeResize(width, height, defalutFormat , mDisplay.getRefreshRate());
            ControlPanelActivitysdl.mIsSurfaceReady = true;
            ControlPanelActivitysdl.onNativeSurfaceChanged();
            ControlPanelActivitysdl.handleNativeState();
        } else {
            // On later availability the kept texture is put back on the view, so native drawing
            // continues into the same texture; only the size and the surface change are reported
            // again.
            setSurfaceTexture(mSurfaceTexture);
            // SDL_PIXELFORMAT_RGB565
            int defalutFormat = 353701890;
            ControlPanelActivitysdl.onNativeResize(width, height, defalutFormat, mDisplay.getRefreshRate());
            ControlPanelActivitysdl.onNativeSurfaceChanged();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning false tells TextureView not to release the SurfaceTexture, which is what
		// allows onSurfaceTextureAvailable to reattach the kept one.
		return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // The view is made transparent, dropFrames is restarted, the new texture and size are
        // reported to native, and alpha is set back at the end.
        ControlPanelActivitysdl.mSurface.setAlpha(0.0f);
        Log.i("SDLSurface", "surfaceChanged()");

		// SDL_PIXELFORMAT_RGB565
		int sdlFormat = 353701890;

        // Keep the surface hidden until a few frames have been drawn
        dropFrames = 1;

        // The stored texture is replaced here, but the Surface cached by getNativeSurface is not
        // rebuilt.
        mSurfaceTexture = surfaceTexture;
        ControlPanelActivitysdl.onNativeResize(width, height, sdlFormat, mDisplay.getRefreshRate());
        ControlPanelActivitysdl.mIsSurfaceReady = true; 
        ControlPanelActivitysdl.onNativeSurfaceChanged();
        ControlPanelActivitysdl.handleNativeState();
        ControlPanelActivitysdl.mSurface.setAlpha(0.99f);
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Example: after a size change sets 1, updates take it to 2 and then 3, and the third
        // update sets alpha 0.99 and parks the counter at 200, so later frames do nothing.
        if (dropFrames < 3){
            dropFrames++;
        }else {
            if (dropFrames != 200) {
                ControlPanelActivitysdl.mSurface.setAlpha(0.99f);
                dropFrames = 200;
            }
        }
    }

    // Key events
    @Override
    public boolean onKey(View  v, int keyCode, KeyEvent event) {
		Log.e("SDLSurface","122event.getAction() "+event.getAction()+"keyCode event.getDeviceId() " +event.getDeviceId());

        // For SDL joystick devices a native result of 0 ends handling with false; any other result
        // falls through to the keyboard and mouse checks below.
        if (SDLControllerManager.isDeviceSDLJoystick(event.getDeviceId())) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (SDLControllerManager.onNativePadDown(event.getDeviceId(), keyCode) == 0) {
                    return false;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (SDLControllerManager.onNativePadUp(event.getDeviceId(), keyCode) == 0) {
                    return false;
                }
            }
         }

        // Keyboard key events are never consumed: text-producing key-downs are committed to native
        // as one character, and the system still gets every key.
        if ((event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.i("SDLSurface", "key down: " + keyCode);
				if (ControlPanelActivitysdl.isTextInputEvent(event)) {
					SDLInputConnection.nativeCommitText(String.valueOf((char) event.getUnicodeChar()), 1);
				}
				return false;	
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.i("SDLSurface", "key up: " + keyCode);
				return false;	
            }
        }

        if ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0) {
            // on some devices key events are sent for mouse BUTTON_BACK/FORWARD presses
            // they are ignored here because sending them as mouse input to SDL is messy
			Log.i("SDLSurface", "keyCode: " + keyCode);
			// Back and forward keys from a mouse are consumed on down and up so they reach neither
			// native input nor the system; other keys from a mouse fall through to false.
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_FORWARD) {
				switch(event.getAction()) {
				case KeyEvent.ACTION_DOWN:
				case KeyEvent.ACTION_UP:
					return true;
				}
			}
		}
		
        return false;
    }

    // Input events
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int touchDevId = event.getDeviceId();
        final int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int pointerFingerId;
        int mouseButton;
        int i;
        float x,y,p;

        // Only events whose source is exactly the mouse, and only when mouse and touch are kept
        // separate, take this path; they pass raw, not normalised, coordinates.
        if ((event.getSource() == InputDevice.SOURCE_MOUSE) && ControlPanelActivitysdl.mSeparateMouseAndTouch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // getButtonState is called by reflection, and any failure falls back to button
                    // 1.
                    mouseButton = (int) MotionEvent.class.getMethod("getButtonState").invoke(event);
                } catch(Exception e) {
                    mouseButton = 1;
                }
            } else {
                mouseButton = 1;     // all buttons are mouse button left ...
            }
            ControlPanelActivitysdl.onNativeMouse(mouseButton, action, event.getX(0), event.getY(0));
        } else {
            // Touch coordinates are divided by mWidth and mHeight, which the constructors set to
            // 1.0f, and pressure is capped at 1.0f.
            switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Primary pointer down is only logged and left to other listeners
				x = event.getX(0);
				y = event.getY(0);
				Log.i("SDLSurface", "view  pointerCount" + pointerCount);
				Log.i("SDLSurface", "x,y"+ x+"," + y);
				return false;

            // Every pointer in the event is reported with the MOVE action, not only the one that
            // moved.
            case MotionEvent.ACTION_MOVE:
                for (i = 0; i < pointerCount; i++) {
                    pointerFingerId = event.getPointerId(i);
                    x = event.getX(i) / mWidth;
                    y = event.getY(i) / mHeight;
                    p = event.getPressure(i);
                    if (p > 1.0f) {
                        // may be larger than 1.0f on some devices
                        // see the documentation of getPressure(i)
                        p = 1.0f;
                    }
                    ControlPanelActivitysdl.onNativeTouch(touchDevId, pointerFingerId, action, x, y, p);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is reported as every pointer going up
                for (i = 0; i < pointerCount; i++) {
                    pointerFingerId = event.getPointerId(i);
                    x = event.getX(i) / mWidth;
                    y = event.getY(i) / mHeight;
                    p = event.getPressure(i);
                    if (p > 1.0f) {
                        // may be larger than 1.0f on some devices
                        // see the documentation of getPressure(i)
                        p = 1.0f;
                    }
                    ControlPanelActivitysdl.onNativeTouch(touchDevId, pointerFingerId, MotionEvent.ACTION_UP, x, y, p);
                }
                break;

            /* Non primary pointer down */
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the pointer that went down, found through the action index, is reported.
                i = event.getActionIndex();
                pointerFingerId = event.getPointerId(i);
                x = event.getX(i) / mWidth;
                y = event.getY(i) / mHeight;
                p = event.getPressure(i);
                if (p > 1.0f) {
                    // may be larger than 1.0f on some devices
                    // see the documentation of getPressure(i)
                    p = 1.0f;
                }
                ControlPanelActivitysdl.onNativeTouch(touchDevId, pointerFingerId, action, x, y, p);
                break;

            // Other actions, including ACTION_UP and ACTION_POINTER_UP, are consumed without a
            // native call.
            default:
                break;
            }
        }

        // Every touch path consumes the event except ACTION_DOWN, which returns false earlier.
        return true;
    }

   // Sensor events
    public void enableSensor(int sensortype, boolean enabled) {
        if (enabled) {
            mSensorManager.registerListener(this, 
                            mSensorManager.getDefaultSensor(sensortype), 
                            SensorManager.SENSOR_DELAY_GAME, null);
        } else {
             mSensorManager.unregisterListener(this, 
                            mSensorManager.getDefaultSensor(sensortype));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x,y;
			// Device axes are rotated into screen axes. Example: at ROTATION_90, readings (0,
			// 9.81, 0) give x = -9.81 and y = 0.
			switch (mDisplay.getRotation()) {
				case Surface.ROTATION_90:
					x = -event.values[1];
					y = event.values[0];
					break;
				case Surface.ROTATION_270:
					x = event.values[1];
					y = -event.values[0];
					break;
				case Surface.ROTATION_180:
					x = -event.values[0];
					y = -event.values[1];
					break;
				default:
					x = event.values[0];
					y = event.values[1];
					break;
			}
            // Dividing by standard gravity makes 1.0 equal one g, and x is negated again. In the
            // example above native receives (1.0, 0, 0).
            ControlPanelActivitysdl.onNativeAccel(-x / SensorManager.GRAVITY_EARTH,
                                      y / SensorManager.GRAVITY_EARTH,
                                      event.values[2] / SensorManager.GRAVITY_EARTH);
        }
    }

}
