// Stands in for com.serenegiant.widget.UVCCameraTextureView of the UVCCamera library (not served by any registry): a TextureView that keeps the camera's aspect ratio.
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface, TextureView.SurfaceTextureListener {
	private double mAspectRatio = -1;
	private Callback mCallback;
	private Surface mSurface;

	public UVCCameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	@Override
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	public void setAspectRatio(double aspectRatio) {
		if (aspectRatio <= 0) throw new IllegalArgumentException("aspect ratio " + aspectRatio);
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
			requestLayout();
		}
	}

	/** The largest size of the given aspect ratio inside the space the parent offers. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Padding is not subtracted here, and any mismatch with the ratio reshapes the view. The
		// library's view measures inside the padding and leaves ratios that differ by less than
		// one percent unchanged.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mAspectRatio > 0 && width > 0 && height > 0) {
			if (width > height * mAspectRatio) {
				width = (int) (height * mAspectRatio);
			} else {
				height = (int) (width / mAspectRatio);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mCallback != null) mCallback.onSurfaceCreated(this, mSurface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		if (mCallback != null) mCallback.onSurfaceChanged(this, mSurface, width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mCallback != null) mCallback.onSurfaceDestroy(this, mSurface);
		if (mSurface != null) mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
