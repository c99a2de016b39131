/*
 * Tests the Wi-Fi rename screen against a WifiCameraStandIn server that is started and stopped
 * around each test. Most tests reach RenameSSIDActivity through the SSID line of
 * DeviceInfoActivity, wait until it shows the server's current SSID, then walk its chain of
 * dialogs with confirm. The server's request list shows which commands, SETSSID and RESET, were
 * sent.
 */
package cn.com.syretix.anyscope;

import static cn.com.syretix.anyscope.InfoScreensTest.dialog;
import static cn.com.syretix.anyscope.InfoScreensTest.open;
import static cn.com.syretix.anyscope.InfoScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.syretix.anyscope.activities.DeviceInfoActivity;
import cn.com.syretix.anyscope.activities.RenameSSIDActivity;
import cn.com.syretix.anyscope.application.Settings;
import standin.camera.WifiCameraStandIn;

/** Renaming the camera's Wi-Fi from the info screen's SSID line. */
@RunWith(RobolectricTestRunner.class)
public class RenameSsidTest {
    private WifiCameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        camera = InfoScreensTest.cameraUp();
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * Waiting for the current SSID field makes sure the screen has fetched the server's info
     * before a test types or saves.
     */
    private Activity openFromInfoScreen() throws Exception {
        Activity info = open(DeviceInfoActivity.class);
        info.findViewById(R.id.wifissid).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(RenameSSIDActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(RenameSSIDActivity.class, next).setup().get();
        EditText current = a.findViewById(R.id.rename_ssid_current_ssid_editText);
        waitFor(() -> camera.getSsid().equals(current.getText().toString()));
        return a;
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or it has no message view, so waitFor
        // conditions simply stay false until the expected dialog appears.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog and idles the looper, letting the next
        // step of the chain post its dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unchangedNameIsRefused() throws Exception {
        Activity a = openFromInfoScreen();
        Button save = a.findViewById(R.id.rename_ssid_save_button);
        EditText name = a.findViewById(R.id.rename_ssid_new_ssid_editText);
        assertFalse(save.isEnabled());
        // Whitespace alone keeps save disabled; the unchanged name enables it, but a dialog then
        // refuses it and no SETSSID request is sent.
        name.setText("  ");
        assertFalse(save.isEnabled());
        name.setText(camera.getSsid());
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.rename_alert_change_another_ssid), message());
        assertFalse(camera.getRequests().contains("SETSSID"));
    }

    @Test
    public void newNameConfirmedRenamesResetsAndIsSaved() throws Exception {
        Activity a = openFromInfoScreen();
        ((EditText) a.findViewById(R.id.rename_ssid_new_ssid_editText)).setText("MyScope_2");
        a.findViewById(R.id.rename_ssid_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.rename_message_box_notice_message), message());
        confirm();
        assertEquals(a.getString(R.string.rename_message_box_notice2_message), message());
        confirm();
        // From the reset message on, the steps wait on the server, so they are awaited; the new
        // name is already in Settings at this point.
        waitFor(() -> a.getString(R.string.rename_message_box_reset_message).equals(message()));
        assertEquals("MyScope_2", Settings.getInstance(a).getParameterForWifiSsid());
        confirm();
        waitFor(() -> a.getString(R.string.rename_message_box_notice3_message).equals(message()));
        List<String> requests = camera.getRequests();
        // SETSSID must come before the last RESET; the request list is printed if it does not.
        assertTrue(requests.toString(), requests.contains("SETSSID")
                && requests.indexOf("SETSSID") < requests.lastIndexOf("RESET"));
        assertEquals("MyScope_2", camera.getSsid());
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void nameTheCameraRefusesShowsTheSetFailure() throws Exception {
        Activity a = openFromInfoScreen();
        // 11 characters, 33 bytes: more than an SSID holds
        ((EditText) a.findViewById(R.id.rename_ssid_new_ssid_editText)).setText("摄像头摄像头摄像头摄像");
        a.findViewById(R.id.rename_ssid_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        confirm();
        waitFor(() -> a.getString(R.string.rename_alert_set_ssid_fail).equals(message()));
        // The stored SSID is still "none" because nothing was saved, and no RESET is sent.
        assertEquals("none", Settings.getInstance(a).getParameterForWifiSsid());
        assertFalse(camera.getRequests().contains("RESET"));
    }

    @Test
    public void cameraDownShowsTheGetInfoFailure() throws Exception {
        // The server is stopped before the screen opens, so its first info request fails; the
        // screen is opened directly, not through the info screen.
        camera.stop();
        Activity a = open(RenameSSIDActivity.class);
        waitFor(() -> a.getString(R.string.rename_alert_get_info_fail).equals(message()));
    }
}
