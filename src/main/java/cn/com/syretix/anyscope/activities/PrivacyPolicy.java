/*
 * Fills the text screen from the raw privacy_policy resource, read whole into a String by
 * Mytools.TxtReader, under a title of one space.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.other.Mytools;

public class PrivacyPolicy extends FullScreenTextShow {
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setTile(" ");
        super.setText(Mytools.TxtReader.getString(getResources().openRawResource(R.raw.privacy_policy)));
    }
}
