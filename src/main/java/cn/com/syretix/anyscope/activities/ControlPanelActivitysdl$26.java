package cn.com.syretix.anyscope.activities;

import android.util.Log;

import com.jieli.lib.dv.control.connect.response.SendResponse;

/**
 * Send callback that returns quietly on code 1 and logs every other code.
 */
class ControlPanelActivitysdl$26 implements SendResponse {
    final ControlPanelActivitysdl activity;

    ControlPanelActivitysdl$26(ControlPanelActivitysdl activity)
    {
        this.activity = activity;
    }

    public void onResponse(Integer code)
    {
        Log.e("ControlPanelActivitysdl","code");
        if(code.intValue() == 1)
        {
            return;
        }
        // Reached only for codes other than 1.
        Log.e("ControlPanelActivitysdl","code"+code);

    }
}
