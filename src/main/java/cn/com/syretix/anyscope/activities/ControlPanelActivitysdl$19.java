package cn.com.syretix.anyscope.activities;

import android.view.View;

import cn.com.syretix.anyscope.R;

/**
 * Runnable that shows the right menu bar and hides the bottom one; the background depends on
 * whether AR mode is on.
 */
class ControlPanelActivitysdl$19 implements Runnable {
    final ControlPanelActivitysdl activity;

    ControlPanelActivitysdl$19(ControlPanelActivitysdl activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        // 4 is View.INVISIBLE, so the bottom bar keeps its layout space while hidden.
        activity.mBottomMenuBar.setVisibility(4);
        activity.mRightMenuBar.setVisibility(View.VISIBLE);
        // AR mode always gets the black background, whichever bar is showing.
        if(activity.onArMode)
            activity.mBackgroundView.setBackgroundResource(R.drawable.backgroundblack);
        else {
            activity.mBackgroundView.setBackgroundResource(R.drawable.background);
        }

    }

}
