/*
 * Shows the setup note used by both the Y1 and Y5 entries. After MyDeviceNote's onCreate, it sets
 * the a1y1 layout and loads the a1y1open and wifiopen pictures into the image views with the same
 * ids through Glide.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceY1NoteActivity extends MyDeviceNote {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_a1y1);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.a1y1open).apply(options).into((ImageView) this.findViewById(R.id.a1y1open));
        Glide.with(this).load(R.mipmap.wifiopen).apply(options).into((ImageView) this.findViewById(R.id.wifiopen));
    }
}
