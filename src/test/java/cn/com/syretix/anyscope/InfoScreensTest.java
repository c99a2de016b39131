/*
 * Checks the device info screens, the version screen and the text screens against a
 * WifiCameraStandIn server on 127.0.0.1. setUp starts that server, stores its address in Settings,
 * fakes a Wi-Fi connection named AnyScope_1 and fixes the battery value, and tearDown stops the
 * server, so each test gets a new one. The static helpers cameraUp, open, waitFor, next and dialog
 * are also used by RenameSsidTest. Screens that talk to the camera in the background are checked
 * through waitFor, which keeps idling the main looper until their result shows.
 */
package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.com.syretix.anyscope.activities.*;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.other.PowerManage;
import standin.camera.WifiCameraStandIn;

/** The camera info screens (older and newer models), the version screen, help and the text screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * The firmware string the server is built with; the version test expects it back after "Fw ".
     */
    static final String VERSION = "EVJ_A1_20220101";
    private WifiCameraStandIn camera;

    /** Camera stand-in up at 127.0.0.1, phone on its Wi-Fi. */
    static WifiCameraStandIn cameraUp() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(VERSION);
        camera.start();
        Context app = RuntimeEnvironment.getApplication();
        // The app takes the camera address from Settings, so this points its camera requests at
        // the local server.
        Settings.getInstance(app).savaParameterForDeviceIp("127.0.0.1");
        // The SSID of this connection info is what the Wi-Fi info screens show on their wifissid
        // line.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AnyScope_1");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return camera;
    }

    static <T extends Activity> T open(Class<T> c) {
        // Uses an explicit intent naming the class, and setup runs create, start and resume.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times 25 ms, about five seconds, idling the main looper each time so
        // callbacks posted from background threads run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String next(Activity a) {
        // Robolectric removes the intent it returns here, so consecutive calls see consecutive
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Before
    public void setUp() throws Exception {
        camera = cameraUp();
        PowerManage.getPowerMange().setPowerValue("120"); // what the stand-in reports, should a heartbeat answer first
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void infoScreensShowModelPictureSsidAndMinutes() {
        // code, then the picture on DeviceInfoActivity, DeviceInfoNewActivity, DeviceInfoOtgActivity
        int otg = R.mipmap.deviceinfootg, w2 = R.mipmap.deviceinfow2, a1 = R.mipmap.deviceinfoa1, y1 = R.mipmap.deviceinfoy1,
                a3pro = R.mipmap.deviceinfoa3pro, a3 = R.mipmap.deviceinfoa3, a2pro = R.mipmap.deviceinfoa2pro,
                y5 = R.mipmap.deviceinfoy5, none = R.mipmap.devicea1;
        // Each row is a device code followed by the expected picture on the three screens, in the
        // order of screens; for example, code 6 expects a3pro on the first two screens and a3 on
        // DeviceInfoOtgActivity, and code 255 expects devicea1 on all three.
        int[][] table = {{2, otg, otg, otg}, {3, w2, w2, w2}, {4, a1, a1, a1}, {5, y1, y1, y1}, {6, a3pro, a3pro, a3},
                {8, a3, a3, none}, {9, a2pro, none, none}, {10, y5, y5, none}, {255, none, none, none}};
        Class<?>[] screens = {DeviceInfoActivity.class, DeviceInfoNewActivity.class, DeviceInfoOtgActivity.class};
        for (int[] row : table) {
            // Set before the row's screens are opened, since they pick their picture from it.
            MainApplication.nowUseDevice = row[0];
            for (int s = 0; s < 3; s++) {
                Activity a = open((Class<? extends Activity>) screens[s]);
                ImageView picture = a.findViewById(R.id.deviceInfo);
                assertEquals(screens[s] + " code " + row[0], row[s + 1], shadowOf(picture.getDrawable()).getCreatedFromResId());
                // Only the two Wi-Fi screens are checked for SSID and battery minutes;
                // DeviceInfoOtgActivity is checked for its picture only.
                if (s < 2) {
                    assertEquals("AnyScope_1", ((TextView) a.findViewById(R.id.wifissid)).getText().toString());
                    assertEquals("120 min", ((TextView) a.findViewById(R.id.batteryPersent)).getText().toString());
                }
            }
        }
    }

    @Test
    public void drawerAndPlayOpenTheirScreens() {
        Class<?>[] screens = {DeviceInfoActivity.class, DeviceInfoNewActivity.class, DeviceInfoOtgActivity.class};
        Class<?>[] panels = {ControlPanelActivitysdl.class, ControlPanelActivitysdl.class, ControlPanelActivityuvc.class};
        for (int s = 0; s < 3; s++) {
            Activity a = open((Class<? extends Activity>) screens[s]);
            NavigationView nav = a.findViewById(R.id.navigation_view);
            // performIdentifierAction runs the drawer item as if it were chosen, without opening
            // the drawer.
            nav.getMenu().performIdentifierAction(R.id.nav_photo, 0);
            assertEquals(MediaListActivity.class.getName(), next(a));
            nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
            assertEquals(HelpInfoActivity.class.getName(), next(a));
            nav.getMenu().performIdentifierAction(R.id.nav_version, 0);
            assertEquals(VersionActivity.class.getName(), next(a));
            a.findViewById(R.id.play).performClick();
            // Play must open ControlPanelActivitysdl from both Wi-Fi screens and
            // ControlPanelActivityuvc from the Otg screen, as listed in panels.
            assertEquals(panels[s].getName(), next(a));
        }
    }

    @Test
    public void closeAsksFirstThenPowersTheCameraOff() throws Exception {
        Activity a = open(DeviceInfoNewActivity.class);
        a.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().isShowing());
        // The close click alone must not power the camera off; only the positive button does, and
        // waitFor allows for that request finishing off the main thread.
        assertFalse(camera.isPoweredOff());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> camera.isPoweredOff());
    }

    @Test
    public void losingWifiClosesTheWifiInfoScreens() {
        for (Class<? extends Activity> c : new Class[] {DeviceInfoActivity.class, DeviceInfoNewActivity.class}) {
            Activity a = open(c);
            // A CONNECTED broadcast must leave the screen open, so only the DISCONNECTED one is
            // shown to finish it.
            a.sendBroadcast(network(NetworkInfo.State.CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());
            a.sendBroadcast(network(NetworkInfo.State.DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c.getName(), a.isFinishing());
        }
    }

    private static Intent network(NetworkInfo.State state) {
        // The detailed state is looked up by the plain state's name, so CONNECTED and DISCONNECTED
        // map to their detailed namesakes; the info is typed as Wi-Fi and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void versionShowsFirmwareAndOpensTheTexts() throws Exception {
        Activity a = open(VersionActivity.class);
        TextView fw = a.findViewById(R.id.version_fw_textView);
        // The firmware line only shows once the version has come back from the server.
        waitFor(() -> fw.isShown());
        assertEquals("Fw " + VERSION, fw.getText().toString());
        a.findViewById(R.id.serviceagreement).performClick();
        assertEquals(ServiceAgreement.class.getName(), next(a));
        a.findViewById(R.id.policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), next(a));
        a.findViewById(R.id.backup).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void textScreensShowTheirWholeRawText() throws Exception {
        String[][] screens = {{ServiceAgreement.class.getName(), "service_agreement"},
                {PrivacyPolicy.class.getName(), "privacy_policy"}, {HelpInfoActivity.class.getName(), "help_info"}};
        for (String[] s : screens) {
            Activity a = open(Class.forName(s[0]).asSubclass(Activity.class));
            // Reads the raw resource straight from the source tree, so the test must run with the
            // module folder as working directory; the screen must show the whole file unchanged.
            String raw = new String(Files.readAllBytes(Paths.get("src/main/res/raw/" + s[1] + ".txt")), "UTF-8");
            assertEquals(raw, ((TextView) a.findViewById(R.id.full_screen_text_text)).getText().toString());
        }
    }
}
