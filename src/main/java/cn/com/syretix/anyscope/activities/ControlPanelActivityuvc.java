/*
 * Shows a live preview from a USB camera and lets the user take photos, record video, mirror, lock
 * the controls, switch an AR mode, and pan, pinch and twist the preview. onCreate builds the
 * views, creates the USBMonitor and a first camera handler, and registers for device events. When
 * a device attaches, permission is requested. On connect, the camera opens and startPreview polls
 * for the supported sizes, picks the widest, and calls updateRes, which rebuilds the handler at
 * that size and attaches the preview surface. Gesture listeners and camera messages change the
 * shared mMatrix or the view's own properties, and setScreen resets them on orientation or mode
 * changes. Back, detach and destroy release the handler and monitor under mSync.
 */
package cn.com.syretix.anyscope.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import syretix.common.Utilities;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.other.GuideView;
import cn.com.syretix.anyscope.widget.freespacemonitor.FreeSpaceMonitor;
import cn.com.syretix.anyscope.widget.media.IjkVideoView;

import com.almeros.android.multitouch.RotateGestureDetector;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IMsgCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.AbstractUVCCameraHandler;
import com.serenegiant.usbcameracommon.UVCCameraHandlerMultiSurface;
import com.serenegiant.utils.ThreadPool;
import com.serenegiant.widget.CameraViewInterface;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements CameraDialog.CameraDialogParent so the camera library can reach the monitor through
 * getUSBMonitor; onDialogResult does nothing.
 */
public class ControlPanelActivityuvc extends AppCompatActivity implements CameraDialog.CameraDialogParent {
	private static final String TAG = "uvc";
	private static final boolean USE_HW_RESOLUTION = false;

	private static final int RECONNECT_INTERVAL = 500;
	private static final boolean USE_SURFACE_ENCODER = false;

	private static final int VIDEO_VIEW_RENDER = 2;
	private static int VIDEO_VIEW_ASPECT = 3;

	protected static final int SETTINGS_HIDE_DELAY_MS = 2500;
	private static String videoFilePath;

	private AlertDialog mResSelect;
	private TableLayout mHudView;
	private ImageView mBackgroundView;
	private ProgressBar mProgressBar;
	private Chronometer mChronometer;
	private Chronometer mBottomChronometer;
	private ImageButton mBackButton;
	private ImageButton mBottomBackButton;
	private ImageButton mLockButton;
	private ImageButton mTakePhotoButton;
	private ImageButton mBottomTakePhotoButton;
	private ImageButton mRecordVideoButton;
	private ImageButton mBottomRecordVideoButton;
	private ImageButton mReviewButton;
	private ImageButton mBottomReviewButton;
	private ImageButton mRotateScreenButton;
	private ImageButton mBottomRotateScreenButton;
	private ImageButton mlrMirrorButton;
	private ImageButton mBottomLrmirrorButton;

	private ImageButton mArButton;

	private SoundPool mSoundPool;

	/**
	 * Lock for creating, closing and releasing mCameraHandler and mUSBMonitor. The disconnect
	 * runnable runs on a ThreadPool thread, and the back and destroy paths null both fields, so
	 * every release or close rechecks for null inside this lock.
	 */
	private final Object mSync = new Object();
	/**
	 * Set once back-driven teardown begins; rotation() returns early while it is set, so late
	 * degree messages leave the released view alone.
	 */
	private boolean mBackPressed;
	private boolean recording = false;
	/**
	 * Set when a still is requested and cleared 1500 ms later by a runnable on takingPhotoHandler;
	 * while it is set, another press still calls captureStill but posts no second reset.
	 */
	private boolean takingPhoto = false;
	/**
	 * The preview is flipped with rotationY 180 while this is true, so the gesture handlers
	 * reflect pivot x and reverse x movement to keep the image under the fingers.
	 */
	private boolean isMirror = false;
	private boolean touchDebug = false;
	/**
	 * Rotation summed from twist gestures; the % in onRotate keeps its magnitude below 360 and
	 * leaves the sign unchanged.
	 */
	private float mRotationDegrees;
	/**
	 * Saved in onConnect so updateRes can open each rebuilt handler on the same device without
	 * asking for permission again.
	 */
	private USBMonitor.UsbControlBlock mUsbControlBlock;

	private boolean b720p;
	private Handler takingPhotoHandler;
	private String mVideoPath;
	private FreeSpaceMonitor mFreeSpaceMonitor;

	private IjkVideoView mVideoView;
	private LinearLayout mRightMenuBar;
	private LinearLayout mBottomMenuBar;
	private USBMonitor mUSBMonitor;
	private UVCCameraHandlerMultiSurface mCameraHandler;
	private CameraViewInterface mUVCCameraView;
	/**
	 * hashCode of the Surface registered with the handler, used as its key for removeSurface; 0
	 * means no surface is registered.
	 */
	private int mPreviewSurfaceId;
	/**
	 * Counts 100 ms polls in startPreview; at 30 it gives up waiting for the size list and falls
	 * back to 1280x720.
	 */
	private int restartTick = 0;
	private int resolution ;
	/**
	 * Index into mCameraHandler.getRes() of the size in use; startPreview sets it to the widest
	 * entry.
	 */
	private int selectIndex;
	/**
	 * Set by updateRes when the requested height is 1080 and cleared on detach.
	 */
	private boolean is1080P = false;
	/**
	 * While true, all three gesture listeners return at once without moving the preview; AR mode
	 * sets it.
	 */
	public  boolean disableGesture = true;
	private boolean isPreview;
	private boolean isRequest;
	/**
	 * Selects how gestures move the preview. When true (portrait, set by setScreen) they change
	 * the view's scale, translation and rotation properties. When false (landscape) they post onto
	 * mMatrix and apply it through setTransform.
	 */
	private boolean gestureInCenter = false;
	private boolean scaleUseMatrix = false;
	private boolean moveUseMatrix  = false;
	private boolean rotateUseMatrix = true;
	/**
	 * Long-press state: the mirror button moves 0 to 1 and 2 to 3; the rotate button moves 1 to 2,
	 * hiding testDegree, and 3 to 0, showing it. Presses made out of this order change nothing.
	 */
	private int testMode = 0;
	/**
	 * While true, the shared click listener ignores every button except lock, and the back paths
	 * return before any teardown.
	 */
	private boolean isLocked = false;
	/**
	 * AR mode: gestures stay disabled, the handler gets personal value 1, and setScreen lets the
	 * sensor choose the orientation.
	 */
	private boolean onArMode = false;


	/**
	 * Records that setScreen scaled the view up for AR in portrait, so the next setScreen can
	 * reset the scale to 1.
	 */
	private boolean isZoomIn = false;

	private int degree;
	private int lastDegree;
	private boolean isGsensor = false;
	private int maxFilterDegree = 3;

	private GuideView guideView;
	private GuideView guideView1;
	private GuideView guideView2;

	private TextView testDegree;

	public static final int PRIORITY = 0;

	/**
	 * Size and mode of the handler made in onCreate and the first aspect ratio; startPreview
	 * replaces them with the widest size the camera reports.
	 */
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;
	private static final int PREVIEW_MODE = 5;

	private static final int RTP_JPEG_PARSE_PACKET_METHOD = 1;

	/**
	 * Last degree applied by rotation(); a repeated value is skipped so the transform is not
	 * rebuilt.
	 */
	private int lastRotationDegree;
	/**
	 * Kept apart from mMatrix. rotation() rebuilds it from scratch for each degree the camera
	 * reports.
	 */
	private Matrix mRotationMatrix;

	/**
	 * Created in onCreate and fed only from onTouchEvent. They are static, so a later instance of
	 * this activity replaces them.
	 */
	public static RotateGestureDetector mRotateGestureDetector;
	public static GestureDetectorCompat mGestureDetectorCompat;
	public static ScaleGestureDetector mScaleGestureDetector;

	/**
	 * Current orientation, set in onCreate and onConfigurationChanged; setScreen uses it to choose
	 * between landscape and portrait handling.
	 */
	public boolean isLandSpace;

	private View.OnClickListener myUvcPanelClicker;


	/**
	 * Handles text messages from the camera. Fields are split on '-'. Type 1 reads field 2 as a
	 * degree; type 2 reads field 1 as a mode. A first field that is not a number makes
	 * Integer.parseInt throw.
	 */
	private final IMsgCallback mIMsgCallback = new IMsgCallback() {
		@Override
		public void onMsg(String msg) {
			// Fields are separated by '-', the first one selects the message type
			switch (Integer.parseInt(msg.split("-")[0])) {
				case 1 :
					// Field 2 is parsed twice: once to rotate the preview, and once to show the
					// raw number in testDegree on the UI thread.
					rotation(Integer.parseInt(msg.split("-")[2]));
					final int showDrgee = Integer.parseInt(msg.split("-")[2]);
					ControlPanelActivityuvc.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							testDegree.setText(showDrgee+"");
						}
					});
					break;
				case 2 :
					// Modes "1", "2", "3" and "5" all switch into AR mode: gestures off, matrix
					// reset, AR icon lit, and setScreen. They differ only in the save size given
					// to the handler; any other mode is ignored.
					if(msg.split("-")[1].equalsIgnoreCase("1")){
						ControlPanelActivityuvc.this.disableGesture = true;
						ControlPanelActivityuvc.this.onArMode = true;

						// Applied right away on the calling thread; the view changes below wait
						// for the UI thread because this callback can come from another thread.
						ControlPanelActivityuvc.this.mCameraHandler.setSaveWidthHeight(1440, 2560);

						ControlPanelActivityuvc.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								ControlPanelActivityuvc.this.mMatrix.reset();
								((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
								ControlPanelActivityuvc.this.mArButton.setImageResource(R.mipmap.con_ar);
								mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
								// onArMode is already true here, so setScreen requests sensor
								// orientation.
								ControlPanelActivityuvc.this.setScreen();
							}
						});
					}else if(msg.split("-")[1].equalsIgnoreCase("2")||msg.split("-")[1].equalsIgnoreCase("3")){
						ControlPanelActivityuvc.this.disableGesture = true;
						ControlPanelActivityuvc.this.onArMode = true;

						ControlPanelActivityuvc.this.mCameraHandler.setSaveWidthHeight(1440, 2560);

						ControlPanelActivityuvc.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {

								ControlPanelActivityuvc.this.mMatrix.reset();
								((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
								ControlPanelActivityuvc.this.mArButton.setImageResource(R.mipmap.con_ar);
								mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
								ControlPanelActivityuvc.this.setScreen();
							}
						});

					}else if(msg.split("-")[1].equalsIgnoreCase("5")){
						ControlPanelActivityuvc.this.disableGesture = true;
						ControlPanelActivityuvc.this.onArMode = true;

						ControlPanelActivityuvc.this.mCameraHandler.setSaveWidthHeight(1680, 2240);

						ControlPanelActivityuvc.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {

								ControlPanelActivityuvc.this.mMatrix.reset();
								((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
								ControlPanelActivityuvc.this.mArButton.setImageResource(R.mipmap.con_ar);
								mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
								ControlPanelActivityuvc.this.setScreen();
							}
						});
					}

					break;
				default :
					break;
			}

		}
	};

	/**
	 * A press on the camera's own button (button 1, state 1) saves a still as a .png named by
	 * Utilities in the photo folder, the same way the on-screen photo buttons do. Other buttons
	 * and states are ignored.
	 */
	private final IButtonCallback mIButtonCallback = new IButtonCallback() {
		@Override
		public void onButton(final int button, final int state) {

			if (button == 1 && state == 1) {
				String photoDirPath = Utilities.getPhotoDirPath();
				String photoFileName = Utilities.getMediaFileName();
				mCameraHandler.captureStill(photoDirPath + "/" + photoFileName + ".png");

				if (takingPhoto) {
					Log.e("TAG", "true return true return true return true return true return true return true return ");

					return;
				}
				takingPhoto = true;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						takingPhoto = false;
					}
				};

				// Clears takingPhoto 1500 ms later on the main looper.
				takingPhotoHandler.postDelayed(runnable, 1500);

			}

		}
	};



	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
			// Asks permission for the first device that matches the first entry of
			// R.xml.device_filter, not for the device passed in.
			mUSBMonitor.requestPermission(getUsbDeviceList().get(0));
		}

		@Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

			// Opens the camera with the granted block and keeps the block for updateRes.
			// startPreview then rebuilds the handler at the widest size.
			mCameraHandler.open(ctrlBlock);
			mUsbControlBlock = ctrlBlock;
			Log.e("TAG", "asdasdkahsdhaosdhad" + (mCameraHandler.getRes() == null));
			startPreview();
		}

		// Uses only the first filter from R.xml.device_filter and returns null when the monitor is
		// gone or no filter list was read.
		public List<UsbDevice> getUsbDeviceList() {
			List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.device_filter);
			if (mUSBMonitor == null || filter == null) return null;
			return mUSBMonitor.getDeviceList(filter.get(0));
		}

		@Override
		public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
			// Closes the camera on a ThreadPool thread, off the caller's thread. The second null
			// check under mSync covers a detach or back that released the handler before the
			// runnable ran.
			if (mCameraHandler != null) {
				ThreadPool.queueEvent(new Runnable() {
					@Override
					public void run() {
						synchronized (mSync) {
							if (mCameraHandler != null) {
								mCameraHandler.close();
							}
						}
					}
				});
			}
		}

		@Override
		public void onDettach(UsbDevice device) {
			// Same teardown as the back button, but finishes without broadcasting or opening
			// DeviceInfoOtgActivity.
			is1080P = false;
			synchronized (mSync) {
				if (mCameraHandler != null) {
					mCameraHandler.release();
					mCameraHandler = null;
				}
				if (mUSBMonitor != null) {
					mUSBMonitor.destroy();
					mUSBMonitor = null;
				}
			}
			mUVCCameraView = null;
			mSoundPool.release();

			finish();
		}

		@Override
		public void onCancel(UsbDevice device) {
		}
	};



	@Override
	public USBMonitor getUSBMonitor() {
		// Returns null once teardown has destroyed the monitor.
		return mUSBMonitor;
	}

	/**
	 * Running pan offset. onScroll adds every drag to it in both gesture modes. In centre mode it
	 * becomes the view's translation, and onScaleBegin copies it into lastLeft.
	 */
	private PointF topLeft = new PointF(0, 0);
	private PointF finger1st = new PointF(0, 0);
	private PointF finger2nd = new PointF(0, 0);
	/**
	 * Midpoint of the two fingers at ACTION_POINTER_DOWN; the matrix scale and rotate use it as
	 * their pivot.
	 */
	private PointF pointCenter = new PointF(0, 0);

	/**
	 * True while exactly two pointers are down; onScroll returns false then, so a pinch does not
	 * also pan.
	 */
	private boolean twoFingers = false;
	/**
	 * True between onScaleBegin and onScaleEnd. onRotate ignores twists while it is set, so pinch
	 * and twist never act together.
	 */
	private boolean onScale = false;
	/**
	 * Times of the last four ACTION_UP events, oldest first; onTouchEvent uses them to detect four
	 * quick taps.
	 */
	long[] mHits = new long[4];



	/**
	 * Rotates the preview by the twist angle unless gestures are off or a pinch is running.
	 */
	private RotateGestureDetector.SimpleOnRotateGestureListener mSimpleOnRotateGestureListener = new RotateGestureDetector.SimpleOnRotateGestureListener(){

		@Override
		public boolean onRotate(RotateGestureDetector detector) {

			if (disableGesture) {
				return true;
			}

			if (onScale) {
				return true;
			}
			// Steps smaller than 0.5 degrees are dropped so finger jitter does not make the image
			// wobble.
			if(Math.abs(detector.getRotationDegreesDelta())<0.5){
				return true;
			}
			// The detector's sign is reversed to match screen rotation. Example: a delta of 10
			// lowers mRotationDegrees by 10. The Java remainder keeps the sign, so 370 becomes 10
			// and -370 becomes -10.
			mRotationDegrees += -detector.getRotationDegreesDelta();
			mRotationDegrees = mRotationDegrees%360;
			Log.e("TAG", "now degree0+0+" + mRotationDegrees);
			if (gestureInCenter) {
				((UVCCameraTextureView) mUVCCameraView).setRotation(mRotationDegrees);
				return true;
			}

			float viewWidth = ((UVCCameraTextureView) mUVCCameraView).getWidth();
			// The flipped view mirrors x, so the pivot x is reflected and the angle sign reversed.
			// Example: width 1000 and centre x 300 give pivot x 700.
			if (!isMirror) {
				mMatrix.postRotate(-detector.getRotationDegreesDelta(), pointCenter.x, pointCenter.y);
			} else {
				mMatrix.postRotate(detector.getRotationDegreesDelta(), viewWidth - pointCenter.x, pointCenter.y);
			}
			((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
			return true;
		}
	};

	private float mOffsetScX = 0f;
	private float mOffsetScY = 0f;

	/**
	 * Pans the preview with one finger; distanceX and distanceY are previous minus current
	 * position, so they are negated to give the finger's movement.
	 */
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (disableGesture) {
				return true;
			}
			if (twoFingers) {
				return false;
			}

			topLeft.x += -distanceX;
			topLeft.y += -distanceY;
			if (!gestureInCenter) {

				// Only x is reversed when mirrored, because the flip is horizontal.
				if (isMirror) {
					mMatrix.postTranslate(distanceX,-distanceY);
				} else {
					mMatrix.postTranslate(-distanceX,-distanceY);
				}
				((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
			} else {
				((UVCCameraTextureView) mUVCCameraView).setTranslationX(topLeft.x);
				((UVCCameraTextureView) mUVCCameraView).setTranslationY(topLeft.y);

			}
			return true;
		}
	};

	private float mScaleFactor = 1.f;
	private PointF lastLeft = new PointF(0, 0);
	Matrix mMatrix = new Matrix();

	/**
	 * Zooms the preview about the finger midpoint and limits how far it can grow.
	 */
	private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (disableGesture) {
				return true;
			}

			// Growing stops once the total factor passes 3, but shrinking still works. One step
			// can overshoot: 2.9 times 1.2 gives 3.48.
			if (mScaleFactor > 3 && detector.getScaleFactor() > 1) {
				return true;
			}

			// Product of every pinch step since the last reset. Centre mode uses it directly as
			// the view scale; matrix mode posts only this step's factor.
			mScaleFactor *= detector.getScaleFactor();

			// The width is used to mirror the pivot x.
			float viewWidth = ((UVCCameraTextureView) mUVCCameraView).getWidth();
			float viewHeight = ((UVCCameraTextureView) mUVCCameraView).getHeight();

			float tempX = ((UVCCameraTextureView) mUVCCameraView).getWidth() * mScaleFactor;
			float tempY = ((UVCCameraTextureView) mUVCCameraView).getHeight() * mScaleFactor;



			if (gestureInCenter) {
				((UVCCameraTextureView) mUVCCameraView).setScaleX(mScaleFactor);
				((UVCCameraTextureView) mUVCCameraView).setScaleY(mScaleFactor);
			} else {

				float offsetCX = pointCenter.x - lastLeft.x;
				float w = ((UVCCameraTextureView) mUVCCameraView).getWidth();
				float offsetCY = pointCenter.y - lastLeft.y;
				int h = ((UVCCameraTextureView) mUVCCameraView).getHeight();

				// Reflects the pivot x for the flipped view, as onRotate does.
				if (isMirror) {
					mMatrix.postScale(detector.getScaleFactor(),
							detector.getScaleFactor(),
							viewWidth - pointCenter.x,
							pointCenter.y);
				} else {
					mMatrix.postScale(detector.getScaleFactor(),
							detector.getScaleFactor(),
							pointCenter.x,
							pointCenter.y);
				}
				((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
				Log.e("TAG", "getHeight" + viewHeight + "getWidth " + viewWidth);


			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.e("TAG", "onScaleBegin");

			// Takes a snapshot of the pan offset at pinch start and blocks rotation until
			// onScaleEnd.
			lastLeft.set(topLeft.x, topLeft.y);
			onScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			onScale = false;
			Log.e("TAG", "onScaleEnd");
		}
	};

	/**
	 * Keeps the handler's output surface in step with the view's surface. The Surface's hashCode
	 * is the key for both adding and removing it.
	 */
	private final CameraViewInterface.Callback mCallback = new CameraViewInterface.Callback() {
		@Override
		public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
			Log.e(TAG, "onSurfaceCreated");

			mPreviewSurfaceId = surface.hashCode();
			mCameraHandler.addSurface(surface.hashCode(), surface, false);
		}

		@Override
		public void onSurfaceChanged(final CameraViewInterface cvi, final Surface surface, final int w, final int h) {


		}

		@Override
		public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
			Log.e(TAG, "onSurfaceDestroy");

			// The handler can already be released by back or detach, so removal is checked under
			// mSync.
			synchronized (mSync) {
				if (mCameraHandler != null) {
					mPreviewSurfaceId = 0;
					mCameraHandler.removeSurface(surface.hashCode());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_control_paneluvc);

		// Sets the application's nowUseDevice to 2 before any USB work starts.
		MainApplication.getApplication().nowUseDevice = 2;

        // Gestures start enabled; only AR mode and the message callback turn them off.
        disableGesture = false;
		myUvcPanelClicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While locked, only the lock button gets through this shared listener; buttons
				// with their own listeners are not gated here.
				if (isLocked && v.getId() != R.id.control_panel_lock)
					return;
				switch (v.getId()) {
					case R.id.control_panel_take_photo_bottom_button:
						String photoDirPath = Utilities.getPhotoDirPath();

						String photoFileName = Utilities.getMediaFileName();
						mCameraHandler.captureStill(photoDirPath + "/" + photoFileName + ".png");

						if (takingPhoto) {
							Log.e("TAG", "true return true return true return true return true return true return true return ");

							return;
						}
						takingPhoto = true;
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								takingPhoto = false;
							}
						};
						takingPhotoHandler.postDelayed(runnable, 1500);

					break;
					case R.id.control_panel_record_video_button:
					case R.id.control_panel_record_video_bottom_button:
						recordVideo();
						break;
					case R.id.control_panel_review_button:
					case R.id.control_panel_review_bottom_button:

						// Opens the album picker with videos shown, a selection limit of 9999 and
						// request code 101.
						EasyPhotos.createAlbum(ControlPanelActivityuvc.this, false, GlideEngine.getInstance())
								.setVideo(true)
								.setCount(9999)
								.start(101);
						break;

					case R.id.control_panel_back:


							if (isLocked) return;
							mBackPressed = true;
							// Releases the handler and monitor under mSync before dropping the
							// view and sound pool, so a pending disconnect runnable finds null and
							// does nothing.
							synchronized (mSync) {
								if (mCameraHandler != null) {
									mCameraHandler.release();
									mCameraHandler = null;
								}
								if (mUSBMonitor != null) {
									mUSBMonitor.destroy();
									mUSBMonitor = null;
								}
							}
							// Broadcasts this action, then finishes and opens
							// DeviceInfoOtgActivity with a slide-in-from-left animation, as
							// onBackPressed does.
							Intent intent = new Intent("com.jieli.dv.running2_notplay");
							ControlPanelActivityuvc.this.sendBroadcast(intent);
							mUVCCameraView = null;
							mSoundPool.release();
							ControlPanelActivityuvc.this.finish();

							Intent intent1 = new Intent(ControlPanelActivityuvc.this,DeviceInfoOtgActivity.class);
							startActivity(intent1);
							overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

						break;
						case R.id.control_panel_lock :



							// Locking hides the back button and the bottom bar; the right menu bar
							// stays visible.
							isLocked = !isLocked;
							if (isLocked) {
								mLockButton.setImageResource(R.mipmap.con_lock);
								mBackButton.setVisibility(View.INVISIBLE);
								mBottomMenuBar.setVisibility(View.INVISIBLE);
							} else {
								mLockButton.setImageResource(R.mipmap.con_unlock);
								mBackButton.setVisibility(View.VISIBLE);
								mBottomMenuBar.setVisibility(View.VISIBLE);
							}
							break;
					case R.id.control_panel_lfmirror_bottom_button :
						isMirror = !isMirror;
						// The matrix is cleared because transforms built before the flip would
						// move the image the wrong way afterwards. With no break, this case ends
						// at the default case's break.
						mMatrix.reset();
						((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
						((UVCCameraTextureView) mUVCCameraView).setRotationY(isMirror?180:0);


						if(isMirror){

							mBottomLrmirrorButton.setImageResource(R.mipmap.con_leftear);
						}else {

							mBottomLrmirrorButton.setImageResource(R.mipmap.con_rightear);
						}
					default:
							break;



				}
			}
		};
		mRightMenuBar = (LinearLayout) findViewById(R.id.control_panel_right_menubar);
		mBottomMenuBar = (LinearLayout) findViewById(R.id.control_panel_bottom_menubar);
		mBackgroundView = (ImageView) findViewById(R.id.control_panel_backgroundView);
		mProgressBar = (ProgressBar) findViewById(R.id.control_panel_progressBar);
		mChronometer = (Chronometer) findViewById(R.id.control_panel_chronometer);
		mBottomChronometer = (Chronometer) findViewById(R.id.control_panel_bottom_chronometer);
		mBackButton = (ImageButton) findViewById(R.id.control_panel_back);
		mBackButton.setOnClickListener(myUvcPanelClicker);
		mLockButton = (ImageButton) findViewById(R.id.control_panel_lock);
		mLockButton.setOnClickListener(myUvcPanelClicker);
		mTakePhotoButton = (ImageButton) findViewById(R.id.control_panel_take_photo_button);
		// This top photo button has its own listener, so isLocked does not block it.
		mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String photoDirPath = Utilities.getPhotoDirPath();

				String photoFileName = Utilities.getMediaFileName();
				mCameraHandler.captureStill(photoDirPath + "/" + photoFileName + ".png");

				if (takingPhoto) {
					Log.e("TAG", "true return true return true return true return true return true return true return ");

					return;
				}
				takingPhoto = true;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						takingPhoto = false;
					}
				};
				takingPhotoHandler.postDelayed(runnable, 1500);

			}
		});
		mBottomTakePhotoButton = (ImageButton) findViewById(R.id.control_panel_take_photo_bottom_button);
		mBottomTakePhotoButton.setOnClickListener(myUvcPanelClicker);
		mRecordVideoButton = (ImageButton) findViewById(R.id.control_panel_record_video_button);
		mRecordVideoButton.setOnClickListener(myUvcPanelClicker);
		mBottomRecordVideoButton = (ImageButton) findViewById(R.id.control_panel_record_video_bottom_button);
		mBottomRecordVideoButton.setOnClickListener(myUvcPanelClicker);
		mReviewButton = (ImageButton) findViewById(R.id.control_panel_review_button);
		mReviewButton.setOnClickListener(myUvcPanelClicker);
		mBottomReviewButton = (ImageButton) findViewById(R.id.control_panel_review_bottom_button);
		mBottomReviewButton.setOnClickListener(myUvcPanelClicker);
		mRotateScreenButton = (ImageButton) findViewById(R.id.control_panel_rotate_screen_button);
		// Clears every gesture transform. View properties are reset only in centre mode, while the
		// matrix, pan offset and mirror are always reset.
		mRotateScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (gestureInCenter) {
					topLeft.x = 0;
					topLeft.y = 0;
					mRotationDegrees = 0;
					mScaleFactor = 1;

					((UVCCameraTextureView) mUVCCameraView).setScaleX(1);
					((UVCCameraTextureView) mUVCCameraView).setScaleY(1);
					((UVCCameraTextureView) mUVCCameraView).setTranslationX(0);
					((UVCCameraTextureView) mUVCCameraView).setTranslationY(0);
					((UVCCameraTextureView) mUVCCameraView).setRotation(0);
				}

				{
					isMirror = false;
					mMatrix.reset();
					topLeft.set(0, 0);
					((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
					((UVCCameraTextureView) mUVCCameraView).setRotationY(isMirror?180:0);
				}
			}
		});
		// Advances testMode from 1 to 2, hiding testDegree, or from 3 to 0, showing it.
		mRotateScreenButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.e("dbg", "mode ro" + testMode);
				if (testMode == 1) {
					testMode = 2;
					testDegree.setVisibility(View.INVISIBLE);
				} else if (testMode == 3) {
					testDegree.setVisibility(View.VISIBLE);
					testMode = 0;
				}
				return true;
			}
		});
		mlrMirrorButton = (ImageButton) findViewById(R.id.control_panel_lfmirror_button);
		// Flips the preview like the bottom mirror button but leaves the bottom button's icon
		// unchanged.
		mlrMirrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMirror = !isMirror;
				{
					mMatrix.reset();
					((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
					((UVCCameraTextureView) mUVCCameraView).setRotationY(isMirror?180:0);
				}
			}
		});
		// Advances testMode from 0 to 1 or from 2 to 3.
		mlrMirrorButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.e("dbg", "modelr" + testMode);
				if (testMode == 0) {
					testMode = 1;

				} else if (testMode == 2) {
					testMode = 3;
				}

				return true;
			}
		});
		mBottomLrmirrorButton = (ImageButton) findViewById(R.id.control_panel_lfmirror_bottom_button);
		mBottomLrmirrorButton.setOnClickListener(myUvcPanelClicker);

		// Hidden until a long-press sequence or four quick taps show it; type-1 camera messages
		// write the reported degree into it.
		testDegree = (TextView) findViewById(R.id.testShowdegree);
		testDegree.setVisibility(View.INVISIBLE);
		testDegree.setText("1111");

		mArButton = (ImageButton) findViewById(R.id.control_panel_ar);
		mArButton.setImageResource(R.mipmap.con_ar_h);
		// Toggles AR mode, tells the handler with personal value 1 or 0, clears the matrix and
		// calls setScreen, which requests sensor orientation in AR and landscape otherwise.
		mArButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {


				onArMode = !onArMode;
				// onClick already runs on the UI thread, so this runnable runs at once, before
				// setPersonalValue below.
				ControlPanelActivityuvc.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if(onArMode){
							disableGesture = true;
							mArButton.setImageResource(R.mipmap.con_ar);
						}else{
							disableGesture = false;
							mArButton.setImageResource(R.mipmap.con_ar_h);
						}
					}
				});
			    mCameraHandler.setPersonalValue(onArMode?1:0);

                mMatrix.reset();
				((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
			    setScreen();
			}
		});
		// SoundPool.Builder exists only from Lollipop; older systems use the constructor. Both
		// allow one stream on the system stream. onTookPicture plays the shutter with a fixed
		// sample id of 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(1);
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
			builder.setAudioAttributes(attrBuilder.build());
			mSoundPool = builder.build();
		} else {
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		}
		mSoundPool.load(this, R.raw.shutter, 1);
		// Bound to the main looper so the 1500 ms takingPhoto reset runs on the UI thread
		// whichever thread posts it.
		takingPhotoHandler = new Handler(Looper.getMainLooper());
		mChronometer.setVisibility(View.GONE);
		mBottomChronometer.setVisibility(View.GONE);
		mUVCCameraView = (CameraViewInterface)findViewById(R.id.camera_view);
		mUVCCameraView.setCallback(mCallback);

		// The display metrics are read only for the log line below.
		DisplayMetrics dm=new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		final float density = dm.density;
		final int densityDpi = dm.densityDpi;
		Log.e("TAG", "widthPixels" + dm.widthPixels + "heightPixels" + dm.heightPixels);

		// The monitor and the first handler are created together under the lock that teardown also
		// takes. register() then starts attach events, whose onAttach requests permission.
		synchronized (mSync) {
			mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
			mCameraHandler = UVCCameraHandlerMultiSurface.createHandler(this, mUVCCameraView, 1, PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_MODE);
		}

		synchronized (mSync) {
			mUSBMonitor.register();
		}

		// A 4:3 ratio from the preview constants until startPreview sets the chosen size's ratio.
		mUVCCameraView.setAspectRatio(PREVIEW_WIDTH / (float)PREVIEW_HEIGHT);


		// Routes capture results. Type 4 is a photo. Type 5 becomes code 0 for a recording that
		// started, and type 6 becomes code 2 for a recording that finished. Photos and starts
		// always pass 0, the success code, and other types are only logged.
		mCameraHandler.setOnResultListenner(new AbstractUVCCameraHandler.OnResultListener() {
			@Override
			public void onCaptureResult(int type, String picPath) {

				int result = 0;

				if (type == 4) {
					onTookPicture(result, picPath);

				} else if (type == 5) {
					onRecordVideo(result, picPath);
				} else if (type == 6) {
					onRecordVideo(2, picPath);
				}
				Log.e("TAG", " onCaptureResulttype" + type+"picPath"+picPath);

			}
		});




		// The detectors use the preview's context, but onTouchEvent, not the view, feeds them
		// events.
		mRotateGestureDetector = new RotateGestureDetector(((UVCCameraTextureView) mUVCCameraView).getContext(),mSimpleOnRotateGestureListener);
		mGestureDetectorCompat = new GestureDetectorCompat(((UVCCameraTextureView) mUVCCameraView).getContext(), mSimpleOnGestureListener);
		mScaleGestureDetector = new ScaleGestureDetector(((UVCCameraTextureView) mUVCCameraView).getContext(), mScaleGestureListener);

		mRotationMatrix = new Matrix();

		// Orientations other than landscape or portrait leave isLandSpace false, its default.
		int ori = getResources().getConfiguration().orientation;
		if(ori == Configuration.ORIENTATION_LANDSCAPE){

			isLandSpace = true;

		}else if(ori == Configuration.ORIENTATION_PORTRAIT){

			isLandSpace = false;

		}

		// onArMode is false here, so setScreen requests landscape.
		setScreen();


		setGuideView();
		setWindowBrightness(ControlPanelActivityuvc.this,WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
	}

	/**
	 * Shows the guide only while Settings reports no first install, then saves that state;
	 * guideView1's click calls this again and it returns at once.
	 */
	private void setGuideView(){
		if(Settings.getInstance(ControlPanelActivityuvc.this).getParameterForFirstInstall()) return;
		setEarGuideView();
		Settings.getInstance(ControlPanelActivityuvc.this).savaParameterForFirstInstall();
	}

	/**
	 * Chains two full-screen overlays: the first highlights the bottom mirror button, and tapping
	 * it hides that overlay and shows the second, which highlights the lock button.
	 */
	private void setEarGuideView(){
		ImageView mirror = new ImageView(ControlPanelActivityuvc.this);
		mirror.setImageResource(R.mipmap.con_ear_mirror_guide);
		mirror.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));


		ImageView lock = new ImageView(ControlPanelActivityuvc.this);
		lock.setImageResource(R.mipmap.con_ear_lock_guide);
		lock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));


		guideView = GuideView.Builder
				.newInstance(ControlPanelActivityuvc.this)
				.setTargetView(mBottomLrmirrorButton)
				.setCustomGuideView(mirror)
				.setDirction(GuideView.Direction.TOP)
				.setShape(GuideView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.shadow))
				.setOnclickListener(new GuideView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						guideView.hide();
						guideView1.show();
					}
				})
				.build();

		guideView1 = GuideView.Builder
				.newInstance(ControlPanelActivityuvc.this)
				.setTargetView(mLockButton)
				.setCustomGuideView(lock)
				.setDirction(GuideView.Direction.BOTTOM)
				.setShape(GuideView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.shadow))
				.setOnclickListener(new GuideView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						guideView1.hide();
						setGuideView();
					}
				})
				.build();

		guideView.show();
	}

	/**
	 * Resets gesture rotation and the matrix, records the new orientation, and lets setScreen
	 * reapply the layout for it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mMatrix.reset();
		mRotationDegrees = 0;



		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

			isLandSpace = true;

		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

			isLandSpace = false;

		}

		// Wrapped in try because mUVCCameraView is null after teardown, so the cast and call can
		// throw.
		try {
			((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
		}catch (Exception e){
			e.printStackTrace();
		}

		setScreen();

	}

	/**
	 * Requests landscape, or sensor orientation in AR, then resets pan, zoom and twist. Landscape
	 * sets matrix mode and undoes any AR zoom. Portrait clears the matrix, sets centre mode, and
	 * in AR scales the view by its width over its height, read before the new orientation takes
	 * effect. Example: 1920x1080 gives a scale of about 1.78.
	 */
	public void setScreen(){
		final int oldWidth = ((UVCCameraTextureView) mUVCCameraView).getWidth();
		final int oldHeight = ((UVCCameraTextureView) mUVCCameraView).getHeight();

		if(onArMode) {
			ControlPanelActivityuvc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else {
			ControlPanelActivityuvc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if(isLandSpace) {
			topLeft.x = 0;
			topLeft.y = 0;
			topLeft.x = 0;
			topLeft.y = 0;
			mRotationDegrees = 0;
			mScaleFactor = 1;

			((UVCCameraTextureView) mUVCCameraView).setTranslationX(0);
			((UVCCameraTextureView) mUVCCameraView).setTranslationY(0);
			((UVCCameraTextureView) mUVCCameraView).setRotation(0);
			((UVCCameraTextureView) mUVCCameraView).setScaleX(1);
			((UVCCameraTextureView) mUVCCameraView).setScaleY(1);
			gestureInCenter = false;

			ControlPanelActivityuvc.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(onArMode) {
						mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
					}else{
						mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
					}
					if(isZoomIn) {
						((UVCCameraTextureView) mUVCCameraView).setScaleX(1);
						((UVCCameraTextureView) mUVCCameraView).setScaleY(1);
						isZoomIn = false;
					}


				}
			});
		}else {
			topLeft.x = 0;
			topLeft.y = 0;
			topLeft.x = 0;
			topLeft.y = 0;
			mRotationDegrees = 0;
			mScaleFactor = 1;

			mMatrix.reset();
			((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
			gestureInCenter = true;

			ControlPanelActivityuvc.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(onArMode) {

						if(onArMode) {
							isZoomIn = true;
							((UVCCameraTextureView) mUVCCameraView).setScaleX((float)oldWidth / oldHeight);
							((UVCCameraTextureView) mUVCCameraView).setScaleY((float)oldWidth / oldHeight);
						}
						mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
					}else{
						if(isZoomIn) {
							((UVCCameraTextureView) mUVCCameraView).setScaleX(1);
							((UVCCameraTextureView) mUVCCameraView).setScaleY(1);
							isZoomIn = false;
						}
						mBackgroundView.setBackgroundResource(R.drawable.background_p);
					}

				}
			});

		}
	}

	/**
	 * Releases the camera, opens DeviceInfoOtgActivity and finishes, as the on-screen back button
	 * does.
	 */
	@Override
	public void onBackPressed() {
		// A locked screen swallows back without tearing anything down.
		if (isLocked) return;
		mBackPressed = true;
		synchronized (mSync) {
			if (mCameraHandler != null) {
				mCameraHandler.release();
				mCameraHandler = null;
			}
			if (mUSBMonitor != null) {
				mUSBMonitor.destroy();
				mUSBMonitor = null;
			}
		}

		Intent intent = new Intent("com.jieli.dv.running2_notplay");
		ControlPanelActivityuvc.this.sendBroadcast(intent);

		mUVCCameraView = null;
		mSoundPool.release();

		Intent intent1 = new Intent(this,DeviceInfoOtgActivity.class);
		startActivity(intent1);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){


			// While locked, the back key returns false and tears nothing down.
			if (isLocked) return false;
			mBackPressed = true;
			synchronized (mSync) {
				if (mCameraHandler != null) {
					mCameraHandler.release();
					mCameraHandler = null;
				}
				if (mUSBMonitor != null) {
					mUSBMonitor.destroy();
					mUSBMonitor = null;
				}
			}

			Intent intent = new Intent("com.jieli.dv.running2_notplay");
			ControlPanelActivityuvc.this.sendBroadcast(intent);

			mUVCCameraView = null;
			mSoundPool.release();

			Intent intent1 = new Intent(this,DeviceInfoOtgActivity.class);
			startActivity(intent1);
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "uvc onResume");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "uvc onPause");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Stops an active recording when the activity leaves the foreground. The recording flag is
		// cleared later by the type-6 result. After back the released handler has stopped it.
		if (recording && mCameraHandler != null) {
			mCameraHandler.stopRecording();
			showChronometer(false);
		}
	}

	/**
	 * resultCode below 0 means the write failed, 0 means recording started, and anything above 0
	 * means it finished. The work is posted to the main looper so the views are changed on the UI
	 * thread whichever thread reports the result.
	 */
	public void onRecordVideo(final int resultCode, final String fileName) {
		Log.e("TAG", "resultCode" + resultCode + " fileName " + fileName);
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode < 0) {
					if (mFreeSpaceMonitor != null) {
						mFreeSpaceMonitor.stop();
					}
					recording = false;
					String prompt = getResources().getString(R.string.control_panel_alert_write_video_file_error);

					Toast.makeText(ControlPanelActivityuvc.this, prompt, Toast.LENGTH_SHORT).show();
					mRecordVideoButton.setImageResource(R.mipmap.con_video);
					showChronometer(false);
				} else if (resultCode == 0) {
					recording = true;
					showChronometer(true);
					mRecordVideoButton.setImageResource(R.mipmap.con_video_h);

					// mFreeSpaceMonitor was created by recordVideo before it started recording.
					// When space runs out, recording is stopped, and the type-6 result that
					// follows clears the flag and the UI.
					mFreeSpaceMonitor.setListener(new FreeSpaceMonitor.FreeSpaceCheckerListener() {
						@Override
						public void onExceed() {
							if (recording) {
								mCameraHandler.stopRecording();
							}
						}
					});
					mFreeSpaceMonitor.start();
				} else {
					if (mFreeSpaceMonitor != null) {
						mFreeSpaceMonitor.stop();
					}

					// Scans the finished file so the album picker and other media apps can list
					// it.
					if (fileName != null) {
						File videoFile = new File(fileName);
						if (videoFile.exists()) {
							mediaScan(videoFile);
						}
					}
					String prefix = getResources().getString(R.string.control_panel_alert_record_video_success);
					String prompt = prefix + fileName;
					Toast.makeText(ControlPanelActivityuvc.this, prompt, Toast.LENGTH_SHORT).show();
					mRecordVideoButton.setImageResource(R.mipmap.con_video);
					showChronometer(false);
					recording = false;
				}
			}
		});
	}

	/**
	 * Called directly from the result listener without posting. The shutter plays only for code 0.
	 * The prompt stays the failure text unless the file exists. Example: code 0 with a missing
	 * file shows the failure toast; a code above 0 shows nothing.
	 */
	public void onTookPicture(int resultCode, String fileName) {
		String prompt = getResources().getString(R.string.control_panel_alert_save_photo_fail);
		Log.e("TAG", "resultCode" + resultCode + " fileName " + fileName);

		if (resultCode == 0) {
			mSoundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
		}

		if (resultCode == 0 && fileName != null) {
			File photoFile = new File(fileName);
			if (photoFile.exists()) {
				mediaScan(photoFile);
				String prefix = getResources().getString(R.string.control_panel_alert_save_photo_success);
				prompt = prefix + fileName;
			}
			Toast.makeText(ControlPanelActivityuvc.this, prompt, Toast.LENGTH_SHORT).show();
		} else if (resultCode < 0) {
			Toast.makeText(ControlPanelActivityuvc.this, prompt, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onDestroy() {
		// Each release is null-checked, so after back or detach has already released the handler
		// and monitor, only the view and sound pool steps run again.
		setWindowBrightness(this,WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		super.onDestroy();

		Log.e("TAG", "onDestroy controlAc");

		synchronized (mSync) {
			if (mCameraHandler != null) {
				mCameraHandler.release();
				mCameraHandler = null;
			}
			if (mUSBMonitor != null) {
				mUSBMonitor.destroy();
				mUSBMonitor = null;
			}
		}
		mUVCCameraView = null;
		mSoundPool.release();
	}

	private void onStartPlayback() {
		mBackgroundView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private void stopAndRestartPlayback() {
		mBackgroundView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);

		mVideoView.post(new Runnable() {
			@Override
			public void run() {
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
			}
		});

		mVideoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mVideoView.setRender(VIDEO_VIEW_RENDER);
				mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
				mVideoView.setVideoPath(mVideoPath);
				mVideoView.start();
			}
		}, RECONNECT_INTERVAL);
	}

	/**
	 * Adds the file to the media store; the completion callback only logs the resulting Uri.
	 */
	private void mediaScan(File photoFile) {
		Log.e("dbg", "mediaScan para " + photoFile.getAbsolutePath());
		MediaScannerConnection.scanFile(getApplicationContext(), new String[]{photoFile.getAbsolutePath()},
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);
					}
				});
	}

	/**
	 * Drives the top and bottom timers together. The base is reset to now on start, so each start
	 * counts from zero, and the text is cleared on stop.
	 */
	private void showChronometer(boolean value) {
		if (value) {
			mChronometer.setVisibility(View.VISIBLE);
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.start();
			mBottomChronometer.setVisibility(View.VISIBLE);
			mBottomChronometer.setBase(SystemClock.elapsedRealtime());
			mBottomChronometer.start();
		} else {
			mChronometer.stop();
			mChronometer.setVisibility(View.INVISIBLE);
			mChronometer.setText("");
			mBottomChronometer.stop();
			mBottomChronometer.setVisibility(View.INVISIBLE);
			mBottomChronometer.setText("");
		}
	}

	private void takePhoto(int format) {
		String photoDirPath = Utilities.getPhotoDirPath();
		String photoFileName = Utilities.getMediaFileName();
		Log.e("TAG", "photoFilePath" + photoDirPath + " photoFileName" + photoFileName);
		List<Size> sizeList = mCameraHandler.getRes();
		Log.e("TAG", "width" + sizeList.get(selectIndex).width + " height" + sizeList.get(selectIndex).height);
		try {
			mVideoView.takePicture(photoDirPath, photoFileName, sizeList.get(selectIndex).width, sizeList.get(selectIndex).height, format);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles recording. Stopping leaves the recording flag to the type-6 result. Starting first
	 * checks free space and does nothing if the check fails; the flag is set only when the type-5
	 * result arrives, and showChronometer(true) there restarts the timers from zero.
	 */
	private void recordVideo() {
		if (recording) {
			mCameraHandler.stopRecording();
			showChronometer(false);
		} else {
			mFreeSpaceMonitor = new FreeSpaceMonitor();
			if (mFreeSpaceMonitor.checkFreeSpace()) {
				String videoDirPath = Utilities.getVideoDirPath();
				String videoFileName = Utilities.getMediaFileName();
				try {
					mCameraHandler.startRecording(videoDirPath + "/" + videoFileName + ".mp4");
					showChronometer(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * Replaces the handler with one at resX by resY. It removes the surface, stops, closes and
	 * releases the old handler, then waits 200 ms on the caller's thread. Next it builds the new
	 * handler with the same callbacks and result routing as onCreate and opens it on the saved
	 * control block. Finally a new thread calls startview after 500 ms to attach the preview
	 * surface.
	 */
	private void updateRes(int resX, int resY) {
		mProgressBar.setVisibility(View.VISIBLE);
		if (mCameraHandler != null) {
			if (mPreviewSurfaceId != 0) {
				mCameraHandler.removeSurface(mPreviewSurfaceId);
				mPreviewSurfaceId = 0;
			}
			mCameraHandler.stopPreview();
			mCameraHandler.close();
			mCameraHandler.release();
			mCameraHandler = null;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Built without the mode argument that the onCreate handler gets.
		mCameraHandler = UVCCameraHandlerMultiSurface.createHandler(this, mUVCCameraView, 1, resX, resY);
		if(resY == 1080){
			is1080P = true;
		}
		if(is1080P){
			mCameraHandler.setMsgCallback(mIMsgCallback);
		}else{
			mCameraHandler.setMsgCallback(mIMsgCallback);

		}
		mCameraHandler.setButtonCallback(mIButtonCallback);
		mCameraHandler.setOnResultListenner(new AbstractUVCCameraHandler.OnResultListener() {
			@Override
			public void onCaptureResult(int type, String picPath) {

				int result = 0;

				if (type == 4) {
					onTookPicture(result,picPath);

				} else if (type == 5) {
					onRecordVideo(result, picPath);
				} else if (type == 6) {
					onRecordVideo(2, picPath);
				}
				Log.e("TAG", " onCaptureResulttype" + type+"picPath"+picPath);

			}
		});
		mCameraHandler.open(mUsbControlBlock);
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startview();
			}
		}).start();
		// Runs before the delayed startview, so the layout is reset while the new preview is still
		// starting.
		setScreen();

	}

	/**
	 * Starts the preview on the caller's thread, then on the UI thread wraps the view's
	 * SurfaceTexture in a new Surface and registers it. A null texture registers nothing here, so
	 * the surface arrives later through onSurfaceCreated.
	 */
	private void startview(){
		mCameraHandler.startPreview();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
					if (st != null) {
						final Surface surface = new Surface(st);
						mPreviewSurfaceId = surface.hashCode();
						mCameraHandler.addSurface(mPreviewSurfaceId, surface, false);
					}
				} catch (final Exception e) {
					Log.w(TAG, e);
				}
			}
		});

	}

	/**
	 * Starts the current handler, then on the UI thread polls getRes every 100 ms. After 30 polls
	 * (about 3 s) it falls back to updateRes(1280, 720). Otherwise it picks the widest size, and
	 * because of the strict < an earlier entry wins a tie: 640x480, 1280x720 and 1920x1080 give
	 * selectIndex 2 and updateRes(1920, 1080).
	 */
	private void startPreview() {
		mCameraHandler.startPreview();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					while(mCameraHandler.getRes() == null) {
						Thread.sleep(100);
						restartTick++;
						if (restartTick >= 30) {
							updateRes(1280, 720);
							return;
						}
						Log.e("TAG", "asdasdkahsdhaosdhad");
					}

					selectIndex = 0;
					int sizeX = 0;
					int sizeY = 0;
					List<Size> sizes = mCameraHandler.getRes();
					if(sizes != null&&sizes.size() != 0) {
						int index = 0;
						// pick the resolution with the largest width
						for (Size size : sizes
								) {
							if (size != null && sizeX < size.width) {
								sizeX = size.width;
								sizeY = size.height;
								selectIndex = index;
							}
							index++;
						}
					}

					Log.e("TAG", "asdasdkahsdhaosdhad"+selectIndex);

					mUVCCameraView.setAspectRatio(sizeX / (float) sizeY);
					updateRes(sizeX,sizeY);
				} catch (final Exception e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	private void stopPreview() {
		if (mPreviewSurfaceId != 0) {
			mCameraHandler.removeSurface(mPreviewSurfaceId);
			mPreviewSurfaceId = 0;
		}
		if (mCameraHandler != null) {
			mCameraHandler.close();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int devId = ev.getDeviceId();
		int pointerCount = ev.getPointerCount();
		int action = ev.getActionMasked();
		if (pointerCount == 2) {
			twoFingers = true;
		} else {
			twoFingers = false;
		}

		// Any touch hides the spinner.
		mProgressBar.setVisibility(View.INVISIBLE);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				float x = ev.getX(0);
				float y = ev.getY(0);
				Log.e("TAG", "x,y" + topLeft.x + "," + topLeft.y);
				finger1st.set(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// several quick taps toggle the debug degree display
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				if (mHits[0] < (SystemClock.uptimeMillis() - 500)) {
					break;
				}else{
					if(testDegree.getVisibility() == View.VISIBLE){
						testDegree.setVisibility(View.INVISIBLE);
					}else {
						testDegree.setVisibility(View.VISIBLE);
					}
				}
                break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pointer index 1 is the second finger while the first finger stays at index 0;
				// their midpoint becomes the pivot for pinch and twist.
				x = ev.getX(1);
				y = ev.getY(1);

				finger2nd.set(x, y);
				pointCenter.set((finger1st.x + finger2nd.x) / 2, (finger1st.y + finger2nd.y) / 2);


				float[] tmpPoint = new float[2];
				tmpPoint[0] = pointCenter.x;
				tmpPoint[1] = pointCenter.y;

				float[] tmpP = new float[2];

				mMatrix.mapPoints(tmpP,tmpPoint);

				break;
		}
		mScaleGestureDetector.onTouchEvent(ev);
		mRotateGestureDetector.onTouchEvent(ev);
		mGestureDetectorCompat.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}



	private void showVideoResolution(){

 		List<String> items = new ArrayList<>();
		int count;
		synchronized (this) {
			List<Size> sizeList = mCameraHandler.getRes();
			if(sizeList != null && sizeList.size() != 0){
				for(Size it:sizeList){
					if(it == null) continue;

					items.add(String.format(Locale.getDefault(), "%dx%d", it.width, it.height));
				}
			}
			count = sizeList != null ? sizeList.size() : 0;

		}
		if (count > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ControlPanelActivityuvc.this);
			builder.setTitle(R.string.uvc_choseRes);
			builder.setSingleChoiceItems(items.toArray(new String[items.size()]), selectIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                        List<Size> sizeList = mCameraHandler.getRes();
						selectIndex = which;

						mUVCCameraView.setAspectRatio(sizeList.get(which).width / (float) sizeList.get(which).height);
						if(onArMode){
							onArMode = false;
							disableGesture = false;
							mArButton.setImageResource(R.mipmap.con_ar_h);

						}
                    mMatrix.reset();
					((UVCCameraTextureView) mUVCCameraView).setTransform(mMatrix);
						updateRes(sizeList.get(which).width, sizeList.get(which).height);
						mResSelect.dismiss();
				}
			});
			mResSelect = builder.create();
			mResSelect.show();
		}
	}

	private int gsensorFilter(int last,int now){
		if(last > 360 - maxFilterDegree&&now < maxFilterDegree){
			if(Math.abs(360+now-last)>maxFilterDegree){
				return now;
			}else {
				return last;
			}
		}
		if(last < maxFilterDegree&&now > 360 - maxFilterDegree){
			if(Math.abs(last+360-now)>maxFilterDegree){
				return now;
			}else {
				return last;
			}
		}
			if(Math.abs(last-now)>maxFilterDegree){
				return now;
			}else {
				return last;
			}
	}


	/**
	 * Rotates the whole preview by the degree the camera reports, about the view's centre and with
	 * the sign reversed. Example: 90 on a 1920x1080 view rotates by -90 about (960, 540).
	 * setRotate rebuilds mRotationMatrix, and setTransform replaces any gesture matrix on the
	 * view.
	 */
	private void rotation(int degree) {
		if (mBackPressed) return;
		if(lastRotationDegree == degree) return;

		mRotationMatrix.setRotate(-degree,
				((TextureView) mUVCCameraView).getWidth() / 2,
				((TextureView) mUVCCameraView).getHeight() / 2
		);
		ControlPanelActivityuvc.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextureView)mUVCCameraView).setTransform(mRotationMatrix);

			}
		});
		// Set on the calling thread before the UI runnable runs, so a repeat of the same degree is
		// skipped even if the transform is still pending.
		lastRotationDegree = degree;

	}

	private void setWindowBrightness(Activity activity, float brightness){

	}

	@Override
	public void onDialogResult(boolean canceled) {
	}
}
