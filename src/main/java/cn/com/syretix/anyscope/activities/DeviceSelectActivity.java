/*
 * Lists the supported devices. Each entry opens its setup-note activity, and the back image
 * finishes this screen. onCreate binds the entries to one shared listener and stores this activity
 * in a static field, which getDeviceSelectActivityInstance returns to other screens.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.widget.view.MyImageTextViewNew;

public class DeviceSelectActivity extends AppCompatActivity {
    private ImageView backImageview;
    private MyImageTextViewNew deviceA3;
    private MyImageTextViewNew deviceA3pro;
    private MyImageTextViewNew deviceA1pro;
    private MyImageTextViewNew deviceY1;
    private MyImageTextViewNew deviceY5;
    private MyImageTextViewNew deviceW2;
    private MyImageTextViewNew deviceOtg;

    /**
     * Null until the first onCreate runs. After that it holds the most recently created instance.
     */
    private static DeviceSelectActivity DeviceSelectActivityInstance;

    private View.OnClickListener mDeviceSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id.devicey5 shares the Y1 case, so the Y1 and Y5 entries open the same note.
            switch (v.getId())
            {
                case R.id.backup:
                    finish();
                    break;
                case R.id.deviceA1:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceA1NoteActivity.class));
                    break;
                case R.id.deviceA3pro:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceA3proNoteActivity.class));
                    break;
                case R.id.deviceA3:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceA3NoteActivity.class));
                    break;
                case R.id.deviceOtg:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceOtgNoteActivity.class));
                    break;
                case R.id.deviceY1:
                case R.id.devicey5:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceY1NoteActivity.class));
                    break;
                case R.id.deviceW2:
                    startActivity(new Intent(DeviceSelectActivity.this, DeviceW2NoteActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_select);
        initButton();
        // Stored after initButton, so any caller of the getter finds the views already bound.
        DeviceSelectActivityInstance = this;
    }

    /**
     * Returns null if no instance has been created yet, so callers must check the result before
     * using it.
     */
    public static DeviceSelectActivity getDeviceSelectActivityInstance(){
        return DeviceSelectActivityInstance;
    }

    private void initButton()
    {
        backImageview = (ImageView)findViewById(R.id.backup);
        backImageview.setOnClickListener(mDeviceSelectClickListener);
        deviceA3pro = (MyImageTextViewNew) findViewById(R.id.deviceA3pro);
        deviceA3pro.setOnClickListener(mDeviceSelectClickListener);
        // The deviceA1pro field holds the view with id R.id.deviceA1, which opens
        // DeviceA1NoteActivity.
        deviceA1pro = (MyImageTextViewNew) findViewById(R.id.deviceA1);
        deviceA1pro.setOnClickListener(mDeviceSelectClickListener);
        deviceY1 = (MyImageTextViewNew)findViewById(R.id.deviceY1);
        deviceY1.setOnClickListener(mDeviceSelectClickListener);
        deviceW2 = (MyImageTextViewNew) findViewById(R.id.deviceW2);
        deviceW2.setOnClickListener(mDeviceSelectClickListener);
        deviceOtg = (MyImageTextViewNew)findViewById(R.id.deviceOtg);
        deviceOtg.setOnClickListener(mDeviceSelectClickListener);
        deviceA3 = (MyImageTextViewNew) findViewById(R.id.deviceA3);
        deviceA3.setOnClickListener(mDeviceSelectClickListener);
        deviceY5 = (MyImageTextViewNew) findViewById(R.id.devicey5);
        deviceY5.setOnClickListener(mDeviceSelectClickListener);
    }
}
