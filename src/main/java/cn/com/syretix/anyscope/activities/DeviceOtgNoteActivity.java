/*
 * Shows the OTG setup note. After MyDeviceNote's onCreate, it sets its layout and loads the
 * otginsert and otgopen pictures into the image views with the same ids through Glide, caching the
 * decoded resources on disk.
 */
package cn.com.syretix.anyscope.activities;

import android.os.Bundle;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DeviceOtgNoteActivity extends MyDeviceNote {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_note_otg);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.otginsert).apply(options).into((ImageView) this.findViewById(R.id.otginsert));
        Glide.with(this).load(R.mipmap.otgopen).apply(options).into((ImageView) this.findViewById(R.id.otgopen));
    }
}
