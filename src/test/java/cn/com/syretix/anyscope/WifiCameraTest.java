package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import cn.com.syretix.anyscope.activities.*;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.jieli.MainApplication;
import standin.camera.WifiCameraStandIn;

/** Find the Wi-Fi camera and tell its model; with no camera, the model choice and notes. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The running camera server; startCamera replaces it and tearDown stops it.
     */
    private WifiCameraStandIn camera;
    /**
     * The scan screen opened by launch, kept so a test can pause and resume it and tearDown can
     * take it through pause, stop and destroy.
     */
    private ActivityController<ScanActivity> scan;

    @Before
    public void setUp() {
        Settings.getInstance(app).savaParameterForDeviceIp("127.0.0.1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE); // a normal permission, granted on install
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // The camera is stopped first so that its ports are free for the next test, whose
        // startCamera binds the same fixed ports. The scan is then ended through its lifecycle.
        if (camera != null) camera.stop();
        if (scan != null) scan.pause().stop().destroy();
    }

    @Test
    public void launchOnCameraNetworkTellsEachModelFromItsVersion() throws Exception {
        // AnyScope_1 is also the SSID the camera server reports about itself.
        joinWifi("AnyScope_1");
        startCamera("EVJ_A1_20200101");
        launch();
        // EVJ_A1_20200101 must lead to DeviceInfoActivity with model 4. The info screen must show
        // 120 minutes, the full running time the camera reports at start.
        Intent info = awaitScreen(DeviceInfoActivity.class, 4);
        assertMinutesShown(Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get());

        // The camera is replaced by one with another version while the scan keeps running. The
        // scan must notice and open DeviceInfoNewActivity with model 6.
        startCamera("a3pro_20220101");
        info = awaitScreen(DeviceInfoNewActivity.class, 6);
        assertMinutesShown(Robolectric.buildActivity(DeviceInfoNewActivity.class, info).setup().get());
        // Waits up to 40 x 100 ms of real time for the app to send a HEARTBEAT, which the camera
        // records among the METHOD names it receives.
        for (int i = 0; i < 40 && !camera.getRequests().contains("HEARTBEAT"); i++) Thread.sleep(100);
        assertTrue(camera.getRequests().contains("HEARTBEAT"));

        // neighbours differ, so a late answer from the camera before cannot pass for the next one
        Object[][] table = {
                {"EVJ_W2_1", DeviceInfoActivity.class, 3}, {"a5pro_1", DeviceInfoNewActivity.class, 8},
                {"a1se_01", DeviceInfoNewActivity.class, 7}, {"a1pro_1", DeviceInfoActivity.class, 4},
                {"Y5XJ_01", DeviceInfoNewActivity.class, 12}, {"a2pro_1", DeviceInfoActivity.class, 9},
                {"w2n_2021", DeviceInfoNewActivity.class, 3}, {"w2_2021", DeviceInfoActivity.class, 3},
                {"y1n_2021", DeviceInfoNewActivity.class, 5}, {"Y5_20211101", DeviceInfoNewActivity.class, 11},
                {"a2_2021", DeviceInfoActivity.class, 4}, {"Y5_20211026", DeviceInfoNewActivity.class, 10},
                {"y1_2021", DeviceInfoActivity.class, 5}, {"Y5_2021AB01", DeviceInfoNewActivity.class, 10}};
        // Each row restarts the camera with its version and waits for the screen and model the row
        // names; awaitScreen throws if they do not appear within its 100 rounds.
        for (Object[] row : table) {
            startCamera((String) row[0]);
            awaitScreen((Class<?>) row[1], (Integer) row[2]);
        }
    }

    @Test
    public void afterTheVersionScreenTheScanIdentifiesTheCameraAgain() throws Exception {
        joinWifi("AnyScope_1");
        startCamera("EVJ_A1_20200101");
        launch();
        awaitScreen(DeviceInfoActivity.class, 4);
        scan.pause();
        // VersionActivity is built and taken through its whole lifecycle while the scan is paused.
        Robolectric.buildActivity(VersionActivity.class).setup().pause().stop().destroy();
        while (nextScreen() != null) ; // the screens opened before
        scan.resume(); // the Wi-Fi dropped and the info screen closed; the scan is in front again
        // The same camera, still at EVJ_A1_20200101, must be identified again as model 4.
        awaitScreen(DeviceInfoActivity.class, 4);
    }

    @Test
    public void unknownVersionOpensNoScreen() throws Exception {
        joinWifi("AnyScope_1");
        // ZZ_9999 matches none of the versions in the first test's table.
        startCamera("ZZ_9999");
        launch();
        // Twenty rounds of 200 ms looper time and 20 ms real time, 4 s of looper time in all, give
        // the scan time to ask the camera more than once. nowUseDevice must then read 255, and no
        // screen may open.
        for (int i = 0; i < 20; i++) {
            idle(200);
            Thread.sleep(20);
        }
        assertTrue(camera.getRequests().size() > 1);
        assertEquals(255, MainApplication.nowUseDevice);
        assertEquals(null, nextScreen());
    }

    @Test
    public void noCameraLeadsToModelChoiceAndNotes() throws Exception {
        // HomeNet is not the camera's SSID, so no camera can be found.
        joinWifi("HomeNet");
        launch();
        idle(2000); // the scan asks Android for an AnyScope network
        networkUnavailable();
        assertEquals(null, nextScreen()); // a failure within 15 s is only logged
        // Another 16 s brings the looper to 18 s after launch, past the 15 s limit, and the same
        // failure now opens DeviceSelectActivity.
        idle(16000);
        networkUnavailable();
        Intent select = nextScreen();
        assertEquals(DeviceSelectActivity.class.getName(), select.getComponent().getClassName());
        DeviceSelectActivity chooser = Robolectric.buildActivity(DeviceSelectActivity.class, select).setup().get();

        // Buttons and note screens pair by index; deviceY1 and devicey5 both open
        // DeviceY1NoteActivity. Each note, built from the chooser's intent, must stay open.
        int[] buttons = {R.id.deviceA1, R.id.deviceA3, R.id.deviceA3pro, R.id.deviceY1, R.id.devicey5, R.id.deviceW2, R.id.deviceOtg};
        Class<?>[] notes = {DeviceA1NoteActivity.class, DeviceA3NoteActivity.class, DeviceA3proNoteActivity.class,
                DeviceY1NoteActivity.class, DeviceY1NoteActivity.class, DeviceW2NoteActivity.class, DeviceOtgNoteActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            chooser.findViewById(buttons[i]).performClick();
            Intent intent = nextScreen();
            assertEquals(notes[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity note = Robolectric.buildActivity((Class<Activity>) notes[i], intent).setup().get();
            assertFalse(note.isFinishing());
        }

        // The W2 note's button labelled note_go_wifi is found by its text and opens Wi-Fi
        // settings, read from the application's queue. Joining AnyScope_1 while the note is paused
        // makes it finish on resume, and the chooser finishes as well.
        ActivityController<DeviceW2NoteActivity> w2 = Robolectric.buildActivity(DeviceW2NoteActivity.class).setup();
        findButton(w2.get().getWindow().getDecorView(), R.string.note_go_wifi).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        w2.pause();
        joinWifi("AnyScope_1");
        w2.resume();
        assertTrue(w2.get().isFinishing());
        assertTrue(chooser.isFinishing());

        // Built with no intent while on AnyScope_1, the OTG note finishes at once, unlike the one
        // opened from the chooser above.
        DeviceOtgNoteActivity otg = Robolectric.buildActivity(DeviceOtgNoteActivity.class).setup().get();
        assertTrue(otg.isFinishing());
    }

    /**
     * Starts the app as from the home screen. LanuchActivity's first started intent is used to
     * build ScanActivity, which is set up and kept in scan.
     */
    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LanuchActivity launcher = Robolectric.buildActivity(LanuchActivity.class, main).setup().get();
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // reading the SSID and scan results needs the location permission, so the scan asks for it
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(scan.get()).getLastRequestedPermission().requestedPermissions[0]);
        // the phone's connection comes up, as Android announces it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The connectivity broadcast carries a connected Wi-Fi NetworkInfo, and idle(0) delivers
        // it to the scan.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        idle(0);
    }

    /**
     * The previous camera is stopped first because both bind the same fixed TCP and UDP ports. The
     * new one counts its running time from its own creation, so it reports 120 minutes again.
     */
    private void startCamera(String version) throws Exception {
        if (camera != null) camera.stop();
        camera = new WifiCameraStandIn(version);
        camera.start();
    }

    /** Lets the scan poll the camera until it opens the given screen with the given model set. */
    private Intent awaitScreen(Class<?> screen, int device) throws Exception {
        // Runs up to 100 rounds of 200 ms looper time plus a 20 ms real sleep, 20 s of looper time
        // in all, so replies from the network can land between rounds. Each round drains every
        // started screen. A screen matches only if nowUseDevice equals device at the moment it is
        // checked; all other screens are dropped. The error message names the model that is
        // current at the end.
        for (int i = 0; i < 100; i++) {
            idle(200);
            Intent next;
            while ((next = nextScreen()) != null) {
                if (next.getComponent().getClassName().equals(screen.getName()) && MainApplication.nowUseDevice == device) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " for " + device + ", now " + MainApplication.nowUseDevice);
    }

    /** The next screen of this app started, passing over the system's permission prompt. */
    private Intent nextScreen() {
        // Reads the application's queue, so starts from any activity count. An intent with no
        // component, such as the permission prompt, is skipped. Returns null when nothing is left.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private void assertMinutesShown(Activity info) {
        // The exact text, 120 followed by the min string, holds only while the camera has run for
        // less than a whole minute, because its running time drops by one each minute.
        TextView minutes = info.findViewById(R.id.batteryPersent);
        assertEquals("120" + info.getString(R.string.min), minutes.getText().toString());
    }

    private void joinWifi(String ssid) {
        // Sets the SSID that the WifiManager reports for its current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Android gives up on the AnyScope network the scan asked for. */
    private void networkUnavailable() {
        // Calls onUnavailable on every network callback registered with the ConnectivityManager so
        // far.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onUnavailable();
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View findButton(View view, int text) {
        // Searches depth-first for a Button whose text equals the string resource. The first match
        // in child order wins, and null means there is none.
        if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
