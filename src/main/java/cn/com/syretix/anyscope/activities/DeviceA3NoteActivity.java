/*
 * Shows the note screen for this device type. It inflates the note layout after the MyDeviceNote
 * setup and has Glide fill its two image views with mipmap pictures, caching each decoded resource
 * on disk. The views are looked up only after setContentView, which is why that call comes first.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceA3NoteActivity extends MyDeviceNote {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_a3);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.a3open).apply(options).into((ImageView)findViewById(R.id.a3open));
        Glide.with(this).load(R.mipmap.wifiopen).apply(options).into((ImageView)findViewById(R.id.wifiopen));
    }


}
