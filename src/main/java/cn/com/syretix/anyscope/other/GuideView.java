/*
 * Shades the activity's window except for a circular hole over a target view, with a caller's view
 * placed beside the hole. The Builder fills the fields and adds that view as a child. show()
 * attaches the overlay to the decor view and listens for layout, so each layout pass recomputes
 * the hole and the view's margins in placeGuide and redraws. hide() undoes both steps.
 */
package cn.com.syretix.anyscope.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * First-run guide: shades the window except a hole around the target view and shows a custom
 * view above (TOP) or below (BOTTOM) the target. A tap anywhere calls the OnClickCallback.
 */
public class GuideView extends RelativeLayout {
	public enum Direction {TOP, BOTTOM}

	public enum MyShape {CIRCULAR}

	public interface OnClickCallback {
		void onClickedGuideView();
	}

	private View mTargetView;
	private View mCustomGuideView;
	private Direction mDirection = Direction.BOTTOM;
	private MyShape mShape = MyShape.CIRCULAR;
	private int mBgColor;
	private OnClickCallback mOnClickCallback;
	private float mCenterX;
	private float mCenterY;
	private float mRadius;
	private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			placeGuide();
		}
	};

	private GuideView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, so without this neither the shade nor the hole would
		// be drawn.
		setWillNotDraw(false);
		// CLEAR erases pixels, so a circle drawn with this paint punches a transparent hole in the
		// shade.
		mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickCallback != null) mOnClickCallback.onClickedGuideView();
			}
		});
	}

	public static class Builder {
		private final GuideView mGuideView;

		private Builder(Context context) {
			mGuideView = new GuideView(context);
		}

		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View target) {
			mGuideView.mTargetView = target;
			return this;
		}

		public Builder setCustomGuideView(View view) {
			mGuideView.mCustomGuideView = view;
			return this;
		}

		public Builder setDirction(Direction direction) {
			mGuideView.mDirection = direction;
			return this;
		}

		public Builder setShape(MyShape shape) {
			mGuideView.mShape = shape;
			return this;
		}

		public Builder setBgColor(int color) {
			mGuideView.mBgColor = color;
			return this;
		}

		public Builder setOnclickListener(OnClickCallback callback) {
			mGuideView.mOnClickCallback = callback;
			return this;
		}

		public GuideView build() {
			if (mGuideView.mCustomGuideView != null) mGuideView.addView(mGuideView.mCustomGuideView);
			return mGuideView;
		}
	}

	/** Lays the guide over the activity's window. */
	public void show() {
		if (getParent() != null) return;
		// The guide must be built with an Activity context, since the cast here is the only way it
		// reaches the window.
		ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	public void hide() {
		if (getParent() == null) return;
		// The listener is removed while the view is still attached, because the observer it was
		// added to is the window's, which a detached view no longer returns.
		getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		((ViewGroup) getParent()).removeView(this);
	}

	/** Puts the hole on the target and the custom view beside it, once both are laid out. */
	private void placeGuide() {
		if (mTargetView == null) return;
		int[] target = new int[2];
		int[] self = new int[2];
		mTargetView.getLocationInWindow(target);
		getLocationInWindow(self);
		// Centres are relative to the overlay: a target at window x 300, 100 wide, with the
		// overlay at x 0 gives a centre x of 350.
		mCenterX = target[0] - self[0] + mTargetView.getWidth() / 2f;
		mCenterY = target[1] - self[1] + mTargetView.getHeight() / 2f;
		// The radius is half the longer side, so a 100 by 60 target gets 50.
		mRadius = Math.max(mTargetView.getWidth(), mTargetView.getHeight()) / 2f;
		if (mCustomGuideView != null) {
			LayoutParams lp = (LayoutParams) mCustomGuideView.getLayoutParams();
			int top = mDirection == Direction.BOTTOM ? (int) (mCenterY + mRadius) : 0;
			// For TOP the bottom margin runs from the hole's top edge to the overlay's bottom,
			// clamped at zero: height 1000, centre y 400 and radius 50 give 650.
			int bottom = mDirection == Direction.TOP ? Math.max(0, getHeight() - (int) (mCenterY - mRadius)) : 0;
			// setLayoutParams requests another layout, which fires this listener again, so margins
			// are only reset when they change.
			if (lp.topMargin != top || lp.bottomMargin != bottom) {
				lp.topMargin = top;
				lp.bottomMargin = bottom;
				mCustomGuideView.setLayoutParams(lp);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer makes CLEAR erase only the shade drawn into it and not what lies
		// beneath the overlay.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(mBgColor);
		// Until placeGuide has run, the radius is zero and the whole window is shaded with no
		// hole.
		if (mShape == MyShape.CIRCULAR && mRadius > 0) {
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mHolePaint);
		}
		canvas.restoreToCount(layer);
	}
}
