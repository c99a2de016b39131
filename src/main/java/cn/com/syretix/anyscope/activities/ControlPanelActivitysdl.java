/*
 * Runs the Wi-Fi live view panel, whose static fields are shared with SDL's glue.
 * handleNativeState starts the native main on SDLThread only while the surface is ready and the
 * activity is resumed, after asking the camera to open its stream. Button clicks take photos,
 * start or stop recordings and open the media list. The native calls return integer codes that
 * onTookPicture and onRecordVideo turn into prompts and button states. Locking hides the bars and
 * ignores every input but the lock. onDestroy makes the native loop quit and waits for its thread.
 */
package cn.com.syretix.anyscope.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import syretix.common.Utilities;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.easyphoto.EasyPhotos;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.widget.freespacemonitor.FreeSpaceMonitor;

import com.jieli.lib.dv.control.connect.response.SendResponse;

import java.io.File;

/**
 * Wi-Fi live panel: SDL's Java glue (the surface, the native player's entry points and its main
 * thread) joined to the panel's controls. The picture comes from the native player in libmain.
 */
public class ControlPanelActivitysdl extends AppCompatActivity {
	private static final String TAG = "sdl";

	/**
	 * Set in onCreate; handleNativeState and handleNativeExit reach the panel through it and do
	 * nothing while it is null.
	 */
	public static ControlPanelActivitysdl mSingleton;
	protected static SDLSurface mSurface;
	/**
	 * Non-null while the native main runs, so handleNativeState starts at most one thread;
	 * handleNativeExit and onDestroy clear it so a later resume can start another.
	 */
	protected static Thread mSDLThread;
	public static boolean mIsSurfaceReady;
	public static boolean mExitCalledFromJava;
	public static boolean mSeparateMouseAndTouch;
	/**
	 * Static so the static handleNativeState can read it; true between onResume and onPause.
	 */
	private static boolean mIsResumed;

	LinearLayout mRightMenuBar;
	LinearLayout mBottomMenuBar;
	ImageView mBackgroundView;
	/**
	 * Chooses sensor orientation in setScreen and the black background in both menu-bar runnables.
	 */
	boolean onArMode = false;

	private ImageButton mBackButton;
	private ImageButton mLockButton;
	private ImageButton mArButton;
	private ImageButton mRecordVideoButton;
	private ImageButton mBottomRecordVideoButton;
	private Chronometer mChronometer;
	private SoundPool mSoundPool;
	private FreeSpaceMonitor mFreeSpaceMonitor;
	private String mVideoPath;
	/**
	 * True from a 0 result of nativeStartRecord until onRecordVideo gets any other code;
	 * recordVideo and onPause use it to decide whether to stop.
	 */
	private boolean recording = false;
	private boolean isLocked = false;

	static {
		// Loads libmain so the native methods below resolve; getMainSharedObject names the same
		// library.
		System.loadLibrary("main");
	}

	// Native player entry points (stubs/native/player.c stands in for the player).
	public static native int nativeRunMain(String library, String function, Object arguments);
	public static native void nativeQuit();
	public static native void onNativeResize(int x, int y, int format, float rate);
	public static native void onNativeSurfaceChanged();
	public static native void onNativeMouse(int button, int action, float x, float y);
	public static native void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x, float y, float p);
	public static native void onNativeAccel(float x, float y, float z);
	/** Saves the picture as the named file: 0 when saved, negative on failure. */
	public static native int nativeTakePhoto(String path);
	/** 0 when recording into the named file has started, negative on failure. */
	public static native int nativeStartRecord(String path);
	/** 1 when the recording file is finished, negative on failure. */
	public static native int nativeStopRecord();

	public String getMainSharedObject() {
		return "libmain.so";
	}

	public String getMainFunction() {
		return "SDL_main";
	}

	/**
	 * Starts SDLMain on its own thread once the surface is ready and the panel is resumed, after
	 * asking the camera to open its live stream.
	 */
	public static void handleNativeState() {
		// All conditions must hold on the same call; a non-null thread means the player already
		// runs, so repeated resumes start nothing new.
		if (mSingleton == null || !mIsSurfaceReady || !mIsResumed || mSDLThread != null)
			return;
		// The answer arrives later on the main thread and LiveStreamResponse only logs it, so the
		// player thread starts whether or not the camera accepts.
		ClientManager.getClient().openLiveStream(new LiveStreamResponse(mSingleton));
		mSDLThread = new Thread(new SDLMain(), "SDLThread");
		mSDLThread.start();
	}

	/** The native main returned on its own: the panel closes. */
	public static void handleNativeExit() {
		// Cleared first so a later handleNativeState may start a fresh thread.
		mSDLThread = null;
		if (mSingleton != null)
			mSingleton.finish();
	}

	public static boolean isTextInputEvent(KeyEvent event) {
		// Keys pressed with Ctrl are not text
		if (event.isCtrlPressed())
			return false;
		return event.isPrintingKey() || event.getKeyCode() == KeyEvent.KEYCODE_SPACE;
	}

	private final View.OnClickListener mSdlPanelClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While locked only the lock button responds, so the panel can still be unlocked;
			// back, capture and AR clicks are ignored.
			if (isLocked && v.getId() != R.id.control_panel_lock)
				return;
			switch (v.getId()) {
				case R.id.control_panel_back:
					finish();
					break;
				case R.id.control_panel_lock:
					isLocked = !isLocked;
					mLockButton.setImageResource(isLocked ? R.mipmap.con_lock : R.mipmap.con_unlock);
					mBackButton.setVisibility(isLocked ? View.INVISIBLE : View.VISIBLE);
					if (isLocked) {
						mRightMenuBar.setVisibility(View.INVISIBLE);
						mBottomMenuBar.setVisibility(View.INVISIBLE);
					} else {
						// Unlocking restores only the bar that matches the current orientation.
						showMenuBar(getResources().getConfiguration().orientation);
					}
					break;
				case R.id.control_panel_take_photo_button:
				case R.id.control_panel_take_photo_bottom_button:
					// Names the photo <photo dir>/<media name>.png; the native call's code and the
					// same path go straight to onTookPicture.
					String photoPath = Utilities.getPhotoDirPath() + "/" + Utilities.getMediaFileName() + ".png";
					onTookPicture(nativeTakePhoto(photoPath), photoPath);
					break;
				case R.id.control_panel_record_video_button:
				case R.id.control_panel_record_video_bottom_button:
					recordVideo();
					break;
				case R.id.control_panel_review_button:
				case R.id.control_panel_review_bottom_button:
					// Opens the media list with videos included, a count of 9999 and request code
					// 101.
					EasyPhotos.createAlbum(ControlPanelActivitysdl.this, false, GlideEngine.getInstance())
							.setVideo(true)
							.setCount(9999)
							.start(101);
					break;
				case R.id.control_panel_ar:
					// setScreen changes the orientation and redraws the bars so the background
					// follows the new mode.
					onArMode = !onArMode;
					mArButton.setImageResource(onArMode ? R.mipmap.con_ar : R.mipmap.con_ar_h);
					setScreen();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_control_panelsdl);

		// Static state outlives a destroyed panel, so it is reset on each creation.
		mSingleton = this;
		mIsSurfaceReady = false;
		mExitCalledFromJava = false;
		// The layout's surface view must be an SDLSurface; onResume and onPause drive it.
		mSurface = (SDLSurface) findViewById(R.id.control_panel_surface);

		mRightMenuBar = (LinearLayout) findViewById(R.id.control_panel_right_menubar);
		mBottomMenuBar = (LinearLayout) findViewById(R.id.control_panel_bottom_menubar);
		mBackgroundView = (ImageView) findViewById(R.id.control_panel_backgroundView);
		mChronometer = (Chronometer) findViewById(R.id.control_panel_chronometer);
		mBackButton = (ImageButton) findViewById(R.id.control_panel_back);
		mLockButton = (ImageButton) findViewById(R.id.control_panel_lock);
		mArButton = (ImageButton) findViewById(R.id.control_panel_ar);
		mRecordVideoButton = (ImageButton) findViewById(R.id.control_panel_record_video_button);
		mBottomRecordVideoButton = (ImageButton) findViewById(R.id.control_panel_record_video_bottom_button);
		int[] buttons = {R.id.control_panel_back, R.id.control_panel_lock, R.id.control_panel_ar,
				R.id.control_panel_take_photo_button, R.id.control_panel_take_photo_bottom_button,
				R.id.control_panel_record_video_button, R.id.control_panel_record_video_bottom_button,
				R.id.control_panel_review_button, R.id.control_panel_review_bottom_button};
		// Every button shares one listener, which dispatches on view id.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(mSdlPanelClicker);
		}

		// onTookPicture plays sound id 1, which relies on this being the pool's first load.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		mSoundPool.load(this, R.raw.shutter, 1);
		setScreen();
	}

	/** Outside AR the panel keeps to landscape; AR follows the sensor. */
	private void setScreen() {
		setRequestedOrientation(onArMode ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		showMenuBar(getResources().getConfiguration().orientation);
	}

	/** Landscape shows the right bar, portrait the bottom bar; both set the background. */
	private void showMenuBar(int orientation) {
		// Any orientation other than portrait, undefined included, shows the right bar.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			runOnUiThread(new ShowBottomMenuBar(this));
		else
			runOnUiThread(new ShowRightMenuBar(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While locked the bars stay hidden; unlocking shows them again.
		if (!isLocked)
			showMenuBar(newConfig.orientation);
	}

	@Override
	public void onBackPressed() {
		// A locked panel ignores back as well as the back button.
		if (isLocked) return;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		// Resuming may be the last condition the player waits for, so the start is tried here.
		handleNativeState();
		mSurface.handleResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
		mSurface.handlePause();
		// An active recording is stopped when the panel leaves the foreground, so its file is
		// finished and reported before the panel goes away.
		if (recording)
			onRecordVideo(nativeStopRecord(), mVideoPath);
	}

	/** Leaving the panel ends the native main loop, so SDLMain returns. */
	@Override
	protected void onDestroy() {
		mExitCalledFromJava = true;
		if (mSDLThread != null) {
			// nativeQuit asks the main loop to end and join waits for SDLMain to return, so the
			// native player has stopped before the sound pool is released and the activity
			// destroyed.
			nativeQuit();
			try {
				mSDLThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "SDLThread join", e);
			}
			mSDLThread = null;
		}
		mSoundPool.release();
		super.onDestroy();
	}

	private void recordVideo() {
		if (recording) {
			onRecordVideo(nativeStopRecord(), mVideoPath);
		} else {
			// A new monitor for each recording; if checkFreeSpace returns false nothing starts and
			// no prompt is shown.
			mFreeSpaceMonitor = new FreeSpaceMonitor();
			if (mFreeSpaceMonitor.checkFreeSpace()) {
				// For example <video dir>/<media name>.mp4; kept in mVideoPath so the later stop
				// reports the same file.
				mVideoPath = Utilities.getVideoDirPath() + "/" + Utilities.getMediaFileName() + ".mp4";
				onRecordVideo(nativeStartRecord(mVideoPath), mVideoPath);
			}
		}
	}

	/**
	 * A negative code is an error, 0 means recording started, and a positive code means the file
	 * is finished.
	 */
	public void onRecordVideo(int resultCode, String fileName) {
		Log.e(TAG, "resultCode" + resultCode + " fileName " + fileName);
		// Code 0 enters recording: the chronometer starts from zero and the monitor's onExceed
		// stops the recording once free space runs out.
		if (resultCode == 0) {
			recording = true;
			showChronometer(true);
			mRecordVideoButton.setImageResource(R.mipmap.con_video_h);
			mBottomRecordVideoButton.setImageResource(R.mipmap.con_video_h);
			mFreeSpaceMonitor.setListener(new FreeSpaceMonitor.FreeSpaceCheckerListener() {
				@Override
				public void onExceed() {
					// Keeps a late onExceed from stopping a recording that has already ended.
					if (recording) {
						onRecordVideo(nativeStopRecord(), mVideoPath);
					}
				}
			});
			mFreeSpaceMonitor.start();
			return;
		}
		// Any non-zero code ends recording state, whether from a failed start or a finished or
		// failed stop; for example, a start returning -1 shows the write error and resets the
		// buttons.
		if (mFreeSpaceMonitor != null) {
			mFreeSpaceMonitor.stop();
		}
		String prompt = getResources().getString(R.string.control_panel_alert_write_video_file_error);
		// Only a positive code counts as a finished file, which is then handed to the media
		// scanner.
		if (resultCode > 0) {
			mediaScan(new File(fileName));
			prompt = getResources().getString(R.string.control_panel_alert_record_video_success) + fileName;
		}
		Toast.makeText(ControlPanelActivitysdl.this, prompt, Toast.LENGTH_SHORT).show();
		mRecordVideoButton.setImageResource(R.mipmap.con_video);
		mBottomRecordVideoButton.setImageResource(R.mipmap.con_video);
		showChronometer(false);
		recording = false;
	}

	/** On code 0 the shutter sounds; success is said only if the file exists. */
	public void onTookPicture(int resultCode, String fileName) {
		String prompt = getResources().getString(R.string.control_panel_alert_save_photo_fail);
		if (resultCode == 0) {
			// Sound id 1 at full volume on both channels, no loop, normal rate.
			mSoundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
			File photoFile = new File(fileName);
			// A code of 0 is not enough; if the file is missing, the failure prompt is still
			// shown.
			if (photoFile.exists()) {
				mediaScan(photoFile);
				prompt = getResources().getString(R.string.control_panel_alert_save_photo_success) + fileName;
			}
		}
		Toast.makeText(ControlPanelActivitysdl.this, prompt, Toast.LENGTH_SHORT).show();
	}

	private void mediaScan(File file) {
		MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
	}

	private void showChronometer(boolean value) {
		mChronometer.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
		if (value) {
			// A base of now makes the chronometer count from 00:00.
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.start();
		} else {
			mChronometer.stop();
		}
	}

	/**
	 * Landscape layout, run on the UI thread: hides the bottom bar, shows the right bar and uses
	 * the landscape background, or the black one in AR mode; it holds the activity in an explicit
	 * field.
	 */
	static class ShowRightMenuBar implements Runnable {
		final ControlPanelActivitysdl activity;

		ShowRightMenuBar(ControlPanelActivitysdl activity)
		{
			this.activity = activity;
		}

		public void run()
		{
			activity.mBottomMenuBar.setVisibility(View.INVISIBLE);
			activity.mRightMenuBar.setVisibility(View.VISIBLE);
			if(activity.onArMode)
				activity.mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
			else {
				activity.mBackgroundView.setBackgroundResource(R.drawable.background);
			}

		}

	}

	/**
	 * Counterpart of ShowRightMenuBar: shows the bottom bar, hides the right bar and picks the
	 * matching background.
	 */
	static class ShowBottomMenuBar implements Runnable {
		final ControlPanelActivitysdl activity;

		ShowBottomMenuBar(ControlPanelActivitysdl activity)
		{
			this.activity = activity;
		}

		public void run()
		{
			activity.mBottomMenuBar.setVisibility(View.VISIBLE);
			activity.mRightMenuBar.setVisibility(View.INVISIBLE);
			if(activity.onArMode)
				activity.mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
			else
				activity.mBackgroundView.setBackgroundResource(R.drawable.background_p);
		}
	}

	/**
	 * Gets the camera's answer to the stream request: code 1 returns silently and any other code
	 * is only logged; per ClientManager, 0 means the camera refused and -1 means no answer.
	 */
	static class LiveStreamResponse implements SendResponse {
		final ControlPanelActivitysdl activity;

		LiveStreamResponse(ControlPanelActivitysdl activity)
		{
			this.activity = activity;
		}

		public void onResponse(Integer code)
		{
			Log.e("ControlPanelActivitysdl","code");
			if(code == 1)
			{
				return;
			}
			Log.e("ControlPanelActivitysdl","code"+code);

		}
	}
}
