/*
 * Reuses the layout and image view ids of the A3 note screen but loads the a3proopen picture into
 * the a3open view, so the same screen serves a second device type. The Wi-Fi picture and the
 * RESOURCE disk caching match the other note screens.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceA3proNoteActivity extends MyDeviceNote {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_a3);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.a3proopen).apply(options).into((ImageView)findViewById(R.id.a3open));
        Glide.with(this).load(R.mipmap.wifiopen).apply(options).into((ImageView)findViewById(R.id.wifiopen));
    }


}
