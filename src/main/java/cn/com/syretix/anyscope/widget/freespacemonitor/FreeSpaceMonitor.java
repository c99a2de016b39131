package cn.com.syretix.anyscope.widget.freespacemonitor;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the free space of external storage while a video is written. onExceed is called on the
 * main thread once the free space drops below MIN_FREE_BYTES.
 */
public class FreeSpaceMonitor {
	public interface FreeSpaceCheckerListener {
		void onExceed();
	}

	private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
	private static final int CHECK_INTERVAL_MS = 2000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private FreeSpaceCheckerListener mListener;

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (checkFreeSpace()) {
				mHandler.postDelayed(this, CHECK_INTERVAL_MS);
			} else if (mListener != null) {
				mListener.onExceed();
			}
		}
	};

	/** True while at least MIN_FREE_BYTES are free. */
	public boolean checkFreeSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
	}

	public void setListener(FreeSpaceCheckerListener listener) {
		mListener = listener;
	}

	public void start() {
		mHandler.removeCallbacks(mCheckRunnable);
		mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL_MS);
	}

	public void stop() {
		mHandler.removeCallbacks(mCheckRunnable);
	}
}
