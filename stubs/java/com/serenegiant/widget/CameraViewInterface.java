// Stands in for com.serenegiant.widget.CameraViewInterface of the UVCCamera library (not served by any registry).
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface CameraViewInterface {
	interface Callback {
		void onSurfaceCreated(CameraViewInterface view, Surface surface);

		void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

		void onSurfaceDestroy(CameraViewInterface view, Surface surface);
	}

	void setCallback(Callback callback);

	SurfaceTexture getSurfaceTexture();

	/** width / height the view keeps when it is measured */
	void setAspectRatio(double aspectRatio);
}
