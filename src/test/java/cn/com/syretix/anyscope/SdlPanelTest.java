package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import cn.com.syretix.anyscope.activities.ControlPanelActivitysdl;
import cn.com.syretix.anyscope.activities.MediaListActivity;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.jieli.MainApplication;
import standin.camera.WifiCameraStandIn;
import syretix.common.Utilities;

/** The Wi-Fi live panel with the native player stand-in (what it prints goes to OUT). */
@RunWith(RobolectricTestRunner.class)
public class SdlPanelTest {
    /**
     * A new file per run in the temp folder, named by nanoTime, so output from earlier runs is not
     * mixed in.
     */
    private static final File OUT = new File(System.getProperty("java.io.tmpdir"), "sdl-player-" + System.nanoTime() + ".out");

    static {
        // Set in the static initializer so the property exists before any panel starts its player;
        // deleteOnExit removes the file when the JVM ends.
        System.setProperty("player.out", OUT.getPath());
        OUT.deleteOnExit();
    }

    private WifiCameraStandIn camera;
    private Application app;
    /**
     * Length of OUT when the last panel was opened; await looks only at text printed after it.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        camera = new WifiCameraStandIn("A1_1.0");
        camera.start();
        app = RuntimeEnvironment.getApplication();
        Settings.getInstance(app).savaParameterForDeviceIp("127.0.0.1");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the panel has a sensor to listen to and the event sent in
        // eventsControlsAndBack can reach the player.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /** Opens the panel as Android does and hands its surface a texture, as the framework would. */
    private ActivityController<ControlPanelActivitysdl> open(int device) throws Exception {
        MainApplication.nowUseDevice = device;
        ActivityController<ControlPanelActivitysdl> panel = Robolectric.buildActivity(ControlPanelActivitysdl.class,
                new Intent(app, ControlPanelActivitysdl.class)).setup();
        // Taken before the surface is handed over, so the player's start output for this panel
        // lies after the mark.
        mark = OUT.exists() ? (int) OUT.length() : 0;
        // The listener is called directly, as the framework would, with 640x360, the size the
        // resize line later reports.
        surface(panel).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return panel;
    }

    private TextureView surface(ActivityController<ControlPanelActivitysdl> panel) {
        return (TextureView) panel.get().findViewById(R.id.control_panel_surface);
    }

    private String await(String text) throws Exception {
        String printed = "";
        for (int i = 0; i < 100; i++) {
            // Rereads the whole file on each try and keeps the part after mark; 100 tries of 50 ms
            // give the player about five seconds.
            printed = new String(Files.readAllBytes(OUT.toPath()), "UTF-8").substring(mark);
            if (printed.contains(text)) return printed;
            Thread.sleep(50);
        }
        // On time-out the failure message carries everything printed since the mark.
        fail("player did not print \"" + text + "\" in:\n" + printed);
        return null;
    }

    private void click(ActivityController<ControlPanelActivitysdl> panel, int id) {
        panel.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back leaves the panel; once it is gone the native main has returned. */
    private void leave(ActivityController<ControlPanelActivitysdl> panel) throws Exception {
        click(panel, R.id.control_panel_back);
        assertTrue(panel.get().isFinishing());
        panel.pause().stop().destroy();
        await("main returns");
        assertTrue(ShadowLog.getLogsForTag("SDL").toString().contains("Finished main function"));
        // Clearing the log keeps one panel's "Finished main function" line from satisfying the
        // check for the next panel in the loop.
        ShadowLog.clear();
    }

    @Test
    public void startsPlayerWithUrlAndModeOfEachModel() throws Exception {
        String[][] models = {{"4", "rtsp://192.168.1.1:7070/webcam", "1"}, {"5", "rtsp://192.168.1.1:7070/webcam", "3"},
                {"6", "udp://192.168.1.1:7070/", "6"}, {"12", "udp://192.168.1.1:7070/", "7"},
                {"255", "rtsp://192.168.1.1:554/264_rt/XXX.sd", "2"}};
        for (String[] model : models) {
            ActivityController<ControlPanelActivitysdl> panel = open(Integer.parseInt(model[0]));
            TextureView surface = surface(panel);
            // The expected size is the TextureView's own width and height, not the 640x360 passed
            // to the listener.
            await("url " + model[1] + " mode " + model[2] + " size " + surface.getWidth() + "x" + surface.getHeight()
                    + " start 0");
            leave(panel);
        }
        // After all models, waits up to about five seconds for an OPENSTREAM request to have
        // reached the server.
        for (int i = 0; i < 100 && !camera.getRequests().contains("OPENSTREAM"); i++) Thread.sleep(50);
        assertTrue(camera.getRequests().contains("OPENSTREAM"));
    }

    @Test
    public void eventsControlsAndBack() throws Exception {
        ActivityController<ControlPanelActivitysdl> panel = open(4);
        ControlPanelActivitysdl activity = panel.get();
        TextureView surface = surface(panel);
        await("resize 640x360");

        // ACTION_MOVE appears as action 2 in the expected touch line, with x 12, y 34 and pressure
        // 1.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 12f, 34f, 0));
        surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        float g = SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{g, 0, g}).build());
        await("touch dev 0 finger 0 action 2 x 12.000 y 34.000 p 1.000");
        await("text \"a\" 1");
        await("accel -1.000 0.000 1.000");

        // Rotating switches the menu bars and background; AR turns it black.
        View right = activity.findViewById(R.id.control_panel_right_menubar);
        View bottom = activity.findViewById(R.id.control_panel_bottom_menubar);
        View background = activity.findViewById(R.id.control_panel_backgroundView);
        RuntimeEnvironment.setQualifiers("+port");
        panel.configurationChange();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(R.drawable.background_p, shadowOf(background.getBackground()).getCreatedFromResId());
        click(panel, R.id.control_panel_ar);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(R.drawable.backgroundblack, shadowOf(background.getBackground()).getCreatedFromResId());
        // The second press turns AR off again before landscape is checked.
        click(panel, R.id.control_panel_ar);
        RuntimeEnvironment.setQualifiers("+land");
        panel.configurationChange();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        assertEquals(R.drawable.background, shadowOf(background.getBackground()).getCreatedFromResId());

        click(panel, R.id.control_panel_take_photo_button);
        // The player prints the photo path after "photo "; waiting for the photo folder prefix and
        // cutting out that token gives the file, which must be a .png larger than 8 bytes.
        File photo = new File(await(Utilities.getPhotoDirPath() + "/").replaceAll("(?s).*photo (\\S+) .*", "$1"));
        assertTrue(photo.getName().endsWith(".png") && photo.length() > 8);
        assertEquals(app.getString(R.string.control_panel_alert_save_photo_success) + photo.getPath(),
                ShadowToast.getTextOfLatestToast());

        // The bottom record button and then the side one are pressed, and the player is expected
        // to print a record start with the path and then record stop ok.
        click(panel, R.id.control_panel_record_video_bottom_button);
        click(panel, R.id.control_panel_record_video_button);
        File video = new File(await("record stop ok").replaceAll("(?s).*record start (\\S+) ok.*", "$1"));
        assertTrue(video.exists() && video.getParent().equals(Utilities.getVideoDirPath()));
        assertEquals(app.getString(R.string.control_panel_alert_record_video_success) + video.getPath(),
                ShadowToast.getTextOfLatestToast());

        click(panel, R.id.control_panel_review_button);
        assertEquals(MediaListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Locked, neither back button nor the back key leaves the panel, and turning shows no bar.
        click(panel, R.id.control_panel_lock);
        RuntimeEnvironment.setQualifiers("+port");
        panel.configurationChange();
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        click(panel, R.id.control_panel_back);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Unlocking comes before leave, because while locked the back button does not finish the
        // panel.
        click(panel, R.id.control_panel_lock);
        leave(panel);
    }
}
