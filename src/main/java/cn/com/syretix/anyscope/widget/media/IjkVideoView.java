/*
 * Shows a stream in a platform VideoView that fills this frame, passing path, start and stop calls
 * straight to it. The render and aspect values are only stored. takePicture opens the same path in
 * MediaMetadataRetriever, takes the frame at the player's current position, scales it and writes
 * it to a file.
 */
package cn.com.syretix.anyscope.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Plays a stream in a platform VideoView. Render and aspect settings are kept for the caller;
 * the platform view chooses its own.
 */
public class IjkVideoView extends FrameLayout {
	private final VideoView mVideoView;
	private String mVideoPath;
	private int mRender;
	private int mAspectRatio;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoView = new VideoView(context);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setRender(int render) {
		mRender = render;
	}

	public void setAspectRatio(int aspectRatio) {
		mAspectRatio = aspectRatio;
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
		mVideoView.setVideoURI(Uri.parse(path));
	}

	public void start() {
		mVideoView.start();
	}

	public void stopPlayback() {
		mVideoView.stopPlayback();
	}

	public void release(boolean clearTargetState) {
		mVideoView.stopPlayback();
	}

	public void stopBackgroundPlay() {
		mVideoView.stopPlayback();
	}

	/** Saves the frame at the current position, scaled to width x height, as dir/name (.png for format 0, else .jpg). */
	public void takePicture(String dir, String name, int width, int height, int format) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The retriever opens the path by itself, apart from the playing view; this overload
			// accepts network addresses, here with no headers.
			retriever.setDataSource(mVideoPath, new HashMap<String, String>());
			// The player reports milliseconds and getFrameAtTime takes microseconds, so 2500 ms
			// becomes 2500000.
			Bitmap frame = retriever.getFrameAtTime(mVideoView.getCurrentPosition() * 1000L);
			if (frame == null) throw new IOException("no frame at " + mVideoView.getCurrentPosition());
			boolean png = format == 0;
			// With dir shots, name a1 and format 0 the file is shots/a1.png; try-with-resources
			// closes the stream even when compressing fails.
			try (FileOutputStream out = new FileOutputStream(dir + "/" + name + (png ? ".png" : ".jpg"))) {
				// Scaling ignores the frame's aspect ratio, and quality 90 affects JPEG only,
				// since PNG is lossless.
				Bitmap.createScaledBitmap(frame, width, height, true)
						.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
		} finally {
			// Released in finally, so a bad data source or a failed write still frees the
			// retriever.
			retriever.release();
		}
	}
}
