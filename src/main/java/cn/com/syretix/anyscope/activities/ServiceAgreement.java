/*
 * Shows the service agreement full screen, with a blank title and the text of the
 * service_agreement raw resource read into one string.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.other.Mytools;

public class ServiceAgreement extends FullScreenTextShow {
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setTile(" ");
        super.setText(Mytools.TxtReader.getString(getResources().openRawResource(R.raw.service_agreement)));
    }
}
