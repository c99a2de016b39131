package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: opens ScanActivity and stays beneath it, so the info screens can finish it on exit.
 */
public class LanuchActivity extends AppCompatActivity {
    private static LanuchActivity lanuchActivityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lanuchActivityInstance = this;
        startActivity(new Intent(this, ScanActivity.class));
    }

    public static LanuchActivity getLanuchActivityInstance() {
        return lanuchActivityInstance;
    }
}
