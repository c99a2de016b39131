/*
 * Shows a setup note for one device type. After the base MyDeviceNote setup it inflates its
 * layout, then Glide loads two mipmap pictures into that layout's image views and caches the
 * decoded resource on disk. The layout must be set first so that findViewById can find the
 * targets.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceA1NoteActivity extends MyDeviceNote {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_a1y1);
        // RESOURCE caches the decoded, transformed image rather than the original data, so a
        // repeat visit skips decoding again.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.a1y1open).apply(options).into((ImageView)findViewById(R.id.a1y1open));
        Glide.with(this).load(R.mipmap.wifiopen).apply(options).into((ImageView)findViewById(R.id.wifiopen));
    }


}
