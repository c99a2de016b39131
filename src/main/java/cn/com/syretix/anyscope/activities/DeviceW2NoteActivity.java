/*
 * Shows the W2 setup note. After MyDeviceNote's onCreate, it sets its layout and loads the
 * w2insert, w2open and wifiopen pictures into the image views with the same ids through Glide.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceW2NoteActivity extends MyDeviceNote {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_w2);

        // One options object serves all three loads. setContentView has to come first, or the
        // findViewById lookups below return null.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.w2insert).apply(options).into((ImageView) this.findViewById(R.id.w2insert));
        Glide.with(this).load(R.mipmap.w2open).apply(options).into((ImageView) this.findViewById(R.id.w2open));
        Glide.with(this).load(R.mipmap.wifiopen).apply(options).into((ImageView) this.findViewById(R.id.wifiopen));
    }
}
