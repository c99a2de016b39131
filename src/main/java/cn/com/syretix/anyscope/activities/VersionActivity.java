/*
 * Shows the app version, the firmware version and links to the service agreement and the privacy
 * policy. On create, the activity registers itself as the callback of the shared BWSocket instance
 * and sends an info request. initButton then wires the views. The firmware version arrives later
 * through didGetInformation and is shown only when a GETINFO reply carries a VERSION entry.
 * Connect and disconnect notifications are ignored.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syretix.anyscope.BuildConfig;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;

import java.util.HashMap;

public class VersionActivity extends AppCompatActivity implements BWSocket.BWSocketCallback {
    private BWSocket asyncSocket;
    private TextView fwVerTextView;
    private TextView apVerTextView;
    private LinearLayout serviceAgree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        asyncSocket = BWSocket.getInstance();
        // The callback is set before getInfo, so the reply can reach this activity.
        asyncSocket.setCallback(this);
        asyncSocket.getInfo();
        initButton();

    }

    private void  initButton()
    {
        ImageView backButton=(ImageView)findViewById(R.id.backup);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fwVerTextView=(TextView)findViewById(R.id.version_fw_textView);
        apVerTextView=(TextView)findViewById(R.id.version_app_textView);
        // The app version is the build's fixed version name, not read from package info.
        apVerTextView.setText("AnyScope " + BuildConfig.VERSION_NAME + "    ");

        TextView service=(TextView)findViewById(R.id.serviceagreement);
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(VersionActivity.this,ServiceAgreement.class);
                startActivity(intent);
            }
        });

        TextView policy=(TextView)findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(VersionActivity.this,PrivacyPolicy.class);
                startActivity(intent);
            }
        });

        serviceAgree=(LinearLayout)findViewById(R.id.version_service);
    }

    /**
     * Connection events need no handling here; only the info reply is used.
     */
    @Override
    public void didConnectToHost(String host, int port) {

    }

    @Override
    public void didGetInformation(HashMap<String, String> info) {
        String method = info.get("METHOD");
        // Replies for any other method, or with no METHOD, are ignored; the firmware text stays at
        // its layout state until a version arrives.
        if (method != null && method.compareTo("GETINFO") == 0) {
            String ver = info.get("VERSION");
            if (ver != null) {
                fwVerTextView.setText("Fw " + ver);
                fwVerTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * A disconnect leaves whatever version text is already shown.
     */
    @Override
    public void didDisconnectFromHost() {

    }
}
