package cn.com.syretix.anyscope.activities;

import android.view.View;

import cn.com.syretix.anyscope.R;

/**
 * Counterpart of the $19 runnable: shows the bottom bar, hides the right bar and picks the
 * matching background.
 */
class ControlPanelActivitysdl$20 implements Runnable {
    final ControlPanelActivitysdl activity;

    ControlPanelActivitysdl$20(ControlPanelActivitysdl activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        activity.mBottomMenuBar.setVisibility(View.VISIBLE);
        // 4 is View.INVISIBLE; the right bar stays in the layout, it is just not drawn.
        activity.mRightMenuBar.setVisibility(4);
        if(activity.onArMode)
            activity.mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
        else
            activity.mBackgroundView.setBackgroundResource(R.drawable.background_p);
    }
}
