/*
 * Drives a three-step exchange with the camera over the shared BWSocket: send issues one request
 * at a time, records its METHOD in waitingMethod and shows a progress dialog that cannot be
 * cancelled. Replies arrive through the BWSocketCallback methods; didGetInformation accepts only a
 * reply whose METHOD matches waitingMethod, and a disconnect while waiting counts as failure of
 * that request. GETINFO runs on open and fills the current name, SETSSID follows two
 * confirmations, and RESET is offered only after SETSSID answers OK. A RESET answered OK ends the
 * screen.
 */
package cn.com.syretix.anyscope.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;

/**
 * Renames the camera's Wi-Fi: reads the current SSID (GETINFO), sends the new one (SETSSID),
 * then resets the camera (RESET) so it comes up under the new name.
 */
public class RenameSSIDActivity extends AppCompatActivity implements BWSocket.BWSocketCallback {
    private String TAG = "RenameSSIDActivity";

    @BindView(R.id.rename_ssid_cancel_button) Button cancelButton;
    @BindView(R.id.rename_ssid_save_button) Button saveButton;
    @BindView(R.id.rename_ssid_current_ssid_editText) EditText currentSSIDEditText;
    @BindView(R.id.rename_ssid_new_ssid_editText) EditText newEditSSIDText;

    @BindString(R.string.rename_hud_collecting_information) String hudInformationText;
    @BindString(R.string.rename_hud_applying_change) String hudApplyingChangeText;
    @BindString(R.string.rename_alert_change_another_ssid) String alertChangeAnotherSsidText;
    @BindString(R.string.rename_error_get_info) String errorGetInfoText;
    @BindString(R.string.rename_error_set_ssid) String errorSetSsidText;
    @BindString(R.string.rename_error_reset) String errorResetText;
    @BindString(R.string.rename_alert_get_info_fail) String alertGetInfoFailText;
    @BindString(R.string.rename_message_box_notice_title) String mbNoticeTitle;
    @BindString(R.string.rename_message_box_notice_message) String mbNoticeMessage;
    @BindString(R.string.rename_message_box_notice_confirm_title) String mbNoticeConfirmTitle;
    @BindString(R.string.rename_message_box_notice2_title) String mbNotice2Title;
    @BindString(R.string.rename_message_box_notice2_message) String mbNotice2Message;
    @BindString(R.string.rename_message_box_notice2_positive_title) String mbNotice2PosTitle;
    @BindString(R.string.rename_message_box_notice2_negative_title) String mbNotice2NegTitle;
    @BindString(R.string.rename_message_box_notice3_title) String mbNotice3Title;
    @BindString(R.string.rename_message_box_notice3_message) String mbNotice3Message;
    @BindString(R.string.rename_message_box_notice3_confirm_title) String mbNotice3ConfirmTitle;
    @BindString(R.string.rename_alert_set_ssid_fail) String alertSetSsidFailText;
    @BindString(R.string.rename_message_box_reset_title) String mbResetTitle;
    @BindString(R.string.rename_message_box_reset_message) String mbResetMessage;
    @BindString(R.string.rename_message_box_positive_title) String mbResetPosTitle;
    @BindString(R.string.rename_message_box_negative_title) String mbResetNegTitle;
    @BindString(R.string.rename_alert_reset_fail) String alertResetFailText;

    /**
     * Obtained from BWSocket.getInstance; setCallback in onCreate points its replies at this
     * screen.
     */
    private BWSocket asyncSocket;
    private ProgressDialog hud;
    /**
     * Read from the new-name field when Save is tapped, then sent by SETSSID and stored in
     * Settings once the camera answers OK.
     */
    private String newSSID;
    /** METHOD of the request waiting for its reply, null when none. */
    private String waitingMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_ssid);
        ButterKnife.bind(this);
        asyncSocket = BWSocket.getInstance();
        // The callback is set before the first request so its reply has a receiver.
        asyncSocket.setCallback(this);
        send("GETINFO", hudInformationText);
    }

    @OnClick({R.id.rename_ssid_cancel_button, R.id.rename_ssid_save_button})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename_ssid_cancel_button:
                finish();
                break;
            case R.id.rename_ssid_save_button:
                newSSID = newEditSSIDText.getText().toString();
                // Compared as typed, without trimming, so a name differing only by spaces still
                // goes ahead.
                if (newSSID.equals(currentSSIDEditText.getText().toString())) {
                    showAlert(null, alertChangeAnotherSsidText);
                    break;
                }
                // Saving takes two confirmations: this notice's button opens confirmChange, whose
                // positive button sends SETSSID; the notice has no negative button, so closing it
                // with back sends nothing.
                new AlertDialog.Builder(this).setTitle(mbNoticeTitle).setMessage(mbNoticeMessage)
                        .setPositiveButton(mbNoticeConfirmTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmChange();
                            }
                        })
                        .show();
                break;
        }
    }

    @OnTextChanged(value = R.id.rename_ssid_new_ssid_editText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        // Save needs a name that is not blank; the layout caps it at 32 characters.
        saveButton.setEnabled(s.toString().trim().length() > 0);
    }

    private void confirmChange() {
        new AlertDialog.Builder(this).setTitle(mbNotice2Title).setMessage(mbNotice2Message)
                .setPositiveButton(mbNotice2PosTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("SETSSID", hudApplyingChangeText);
                    }
                })
                .setNegativeButton(mbNotice2NegTitle, null)
                .show();
    }

    /**
     * Offered only from a SETSSID reply with RESULT OK; declining leaves the new name stored but
     * the camera not reset.
     */
    private void askReset() {
        new AlertDialog.Builder(this).setTitle(mbResetTitle).setMessage(mbResetMessage)
                .setPositiveButton(mbResetPosTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("RESET", hudApplyingChangeText);
                    }
                })
                .setNegativeButton(mbResetNegTitle, null)
                .show();
    }

    private void send(String method, String hudText) {
        // Set before the request goes out, so a reply that comes back at once is still matched.
        waitingMethod = method;
        // The dialog cannot be cancelled, so the screen waits for a matching reply or a disconnect
        // to dismiss it.
        hud = ProgressDialog.show(this, null, hudText, true, false);
        if (method.equals("GETINFO")) {
            asyncSocket.getInfo();
        } else if (method.equals("SETSSID")) {
            asyncSocket.setSSID(newSSID);
        } else {
            asyncSocket.reset();
        }
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Connecting needs no action here; only replies and disconnects matter.
     */
    @Override
    public void didConnectToHost(String host, int port) {

    }

    @Override
    public void didGetInformation(HashMap<String, String> info) {
        String method = info.get("METHOD");
        // Replies without METHOD, or for another request, are dropped, e.g. a GETINFO reply
        // arriving after SETSSID was sent; the dialog stays up.
        if (method == null || !method.equals(waitingMethod)) return;
        // Cleared first so a later disconnect is not reported as a failure of this request.
        waitingMethod = null;
        hud.dismiss();
        if (method.equals("GETINFO")) {
            // GETINFO does not look at RESULT; the SSID field is shown as the camera returned it.
            currentSSIDEditText.setText(info.get("SSID"));
        } else if (!"OK".equals(info.get("RESULT"))) {
            showFailure(method);
        } else if (method.equals("SETSSID")) {
            // Saved now, so ScanActivity looks for the new name first even if it lacks "AnyScope".
            Settings.getInstance(this).savaParameterForWifiSsid(newSSID);
            askReset();
        } else {
            // RESET answered OK: the notice cannot be dismissed without its button, which closes
            // the screen.
            new AlertDialog.Builder(this).setTitle(mbNotice3Title).setMessage(mbNotice3Message)
                    .setPositiveButton(mbNotice3ConfirmTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void didDisconnectFromHost() {
        Log.e(TAG, "didDisconnectFromHost waiting " + waitingMethod);
        // A disconnect with no request in flight is only logged.
        if (waitingMethod == null) return;
        String method = waitingMethod;
        waitingMethod = null;
        hud.dismiss();
        showFailure(method);
    }

    /** The alert for a request that failed or got no answer. */
    private void showFailure(String method) {
        // Every method other than GETINFO and SETSSID gets the reset alerts.
        if (method.equals("GETINFO")) {
            showAlert(errorGetInfoText, alertGetInfoFailText);
        } else if (method.equals("SETSSID")) {
            showAlert(errorSetSsidText, alertSetSsidFailText);
        } else {
            showAlert(errorResetText, alertResetFailText);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog still showing so it does not outlive the window it belongs
        // to.
        if (hud != null) hud.dismiss();
        super.onDestroy();
    }
}
