/*
 * Runs the USB camera flow under Robolectric: a scan screen that reacts to attached devices and to
 * the USB permission broadcast, the control panel that previews, captures and transforms the
 * camera picture, and the info screen that returns to the scan once the device is removed. Both
 * tests share a shadowed UsbManager and the main looper, which idle advances in virtual time, and
 * they check screen changes by draining started intents with started. openPanel has to run before
 * any check on a panel, because it waits in real time for the 1920 x 1080 preview. Gesture checks
 * send synthetic touch events built by touch and twoFingers and read the TextureView's transform
 * matrix.
 */
package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.syretix.anyscope.activities.ControlPanelActivityuvc;
import cn.com.syretix.anyscope.activities.DeviceInfoOtgActivity;
import cn.com.syretix.anyscope.activities.MediaListActivity;
import cn.com.syretix.anyscope.activities.ScanActivity;
import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.other.GuideView;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandlerMultiSurface;

import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest {
    /**
     * The camera behind the panel, read for its preview size, open state and AR value, and driven
     * through pressButton and sendMessage. Being static, it is one object for every test in this
     * class.
     */
    private static final UVCCameraHandlerMultiSurface.Device CAMERA = UVCCameraHandlerMultiSurface.DEVICE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed through shadowOf to attach and detach devices and to set whether the app holds
     * permission for each.
     */
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    /**
     * Device class 14 is the USB video class, which the scan's device filter accepts; the stick in
     * the first test uses class 8, mass storage, and is rejected.
     */
    private final UsbDevice camera = usbDevice("/dev/bus/usb/001/002", 14);

    @Before
    public void setUp() {
        Settings.getInstance(app).savaParameterForDeviceIp("127.0.0.1");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a device with the given path as its name and the given class, fixed vendor and
     * product ids, no configurations and serial 42, which the serial reader returns whatever
     * package asks.
     */
    private static UsbDevice usbDevice(String name, int deviceClass) {
        return new UsbDevice.Builder(name, 0x1234, 0x5678, deviceClass, 0, 0, "maker", "scope", "1.0",
                new UsbConfiguration[0], "42", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override public String getSerial(String packageName) { return "42"; }
        });
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due. Only the main looper moves, so the real-time waits in this class use
     * Thread.sleep.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next started activity of the class, skipping others. */
    private static Intent started(Activity from, Class<?> cls) {
        // Pops intents from the activity's started queue until one names cls. Intents passed over,
        // including those without a component, are consumed and lost to later calls. Returns null
        // once the queue is empty, so a later call sees only starts made after the match.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Starts the panel; it previews at the widest size the camera offers (1920x1080). */
    private ControlPanelActivityuvc openPanel(Intent intent) throws InterruptedException {
        // setup() takes the panel through create, start and resume, and idle(0) then runs what
        // they posted. The preview size arrives in real time, so the loop sleeps up to 50 x 100 ms
        // = 5 s waiting for a width of 1920, and the second idle(0) runs what came in meanwhile.
        // If no size arrived at all, the height check fails with a NullPointerException.
        ControlPanelActivityuvc panel = Robolectric.buildActivity(ControlPanelActivityuvc.class, intent).setup().get();
        idle(0);
        for (int i = 0; i < 50 && (CAMERA.getPreviewSize() == null || CAMERA.getPreviewSize().width != 1920); i++) {
            Thread.sleep(100);
        }
        idle(0);
        assertEquals(1080, CAMERA.getPreviewSize().height);
        return panel;
    }

    /**
     * Counts only direct children of the decor view that are GuideView instances; a guide nested
     * deeper is not counted.
     */
    private static int guideViews(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) count++;
        }
        return count;
    }

    @Test
    public void usbCameraLeadsFromScanToPanelAndBack() throws Exception {
        // The scan stays alive for the whole test, so its USB handling sees each attach, removal
        // and broadcast.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // a USB stick is no camera: the device filter keeps it out
        UsbDevice stick = usbDevice("/dev/bus/usb/001/003", 8);
        // Attached with permission already granted, so it is the device class, not the permission,
        // that must keep the panel from opening. One second of looper time is allowed for any
        // delayed reaction.
        shadowOf(usbManager).addOrUpdateUsbDevice(stick, true);
        idle(1000);
        assertNull(started(scan, ControlPanelActivityuvc.class));
        // Removed so that the stick cannot count when the camera is attached next.
        shadowOf(usbManager).removeUsbDevice(stick);

        // Attached without permission, so the scan must wait for the grant rather than open the
        // panel.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, false);
        idle(1000);
        assertNull(started(scan, ControlPanelActivityuvc.class));
        // the user allows access: the system grants it and broadcasts the result
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        // The grant is set on the manager and then announced by the USBMonitor permission
        // broadcast; idle(0) delivers the broadcast before the queue is checked.
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(0);
        Intent toPanel = started(scan, ControlPanelActivityuvc.class);
        assertNotNull(toPanel);

        ControlPanelActivityuvc panel = openPanel(toPanel);
        // back while recording: the panel leaves without touching the camera it released
        panel.findViewById(R.id.control_panel_record_video_button).performClick();
        // Recording is started and back is clicked while it runs. callActivityOnPause then runs
        // the pause step by hand, since Robolectric does not move the activity on its own, and by
        // then the camera must already be closed.
        idle(0);
        panel.findViewById(R.id.control_panel_back).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(panel);
        assertFalse(CAMERA.isOpen());
        Intent toInfo = started(panel, DeviceInfoOtgActivity.class);
        assertNotNull(toInfo);

        // While the camera is attached, the info screen must not return to the scan even after 1
        // s; only the removal leads back to ScanActivity.
        DeviceInfoOtgActivity info = Robolectric.buildActivity(DeviceInfoOtgActivity.class, toInfo).setup().get();
        idle(1000);
        assertNull(started(info, ScanActivity.class));
        shadowOf(usbManager).removeUsbDevice(camera);
        idle(1000);
        assertNotNull(started(info, ScanActivity.class));
    }

    /**
     * Builds a touchscreen event with one pointer per x,y pair in xy, pointer i having id i; n =
     * xy.length / 2 drops an odd trailing value. Both times are 0 and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Each moves entry holds x0, y0, x1, y1 for one frame. Finger 0 goes down at the first frame's
     * first point. For the second finger's ACTION_POINTER_DOWN, 0x100 sets pointer index 1, since
     * Android shifts the index by 8. Later frames become ACTION_MOVE, and both fingers lift at the
     * last frame, index 1 first. With a single frame, no move is sent.
     */
    private static void twoFingers(Activity a, float[]... moves) {
        float[] last = moves[moves.length - 1];
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, moves[0][0], moves[0][1]));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, moves[0]));
        for (int i = 1; i < moves.length; i++) a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, moves[i]));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 0x100, last));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    /**
     * getTransform(null) returns the view's transform in a new Matrix, read here as nine values
     * indexed by Matrix constants such as MSCALE_X, MTRANS_X and MSKEW_Y.
     */
    private static float[] transform(Activity a) {
        float[] values = new float[9];
        ((TextureView) a.findViewById(R.id.camera_view)).getTransform(null).getValues(values);
        return values;
    }

    /**
     * Places two fingers 200 px apart, centred on (200, 120), on a line at the given angle, so the
     * span stays 200 while the angle changes. twist(0) is {100, 120, 300, 120}; twist(10) is about
     * {101.5, 102.6, 298.5, 137.4}.
     */
    private static float[] twist(double degrees) {
        double r = Math.toRadians(degrees);
        float dx = (float) (100 * Math.cos(r)), dy = (float) (100 * Math.sin(r));
        return new float[]{200 - dx, 120 - dy, 200 + dx, 120 + dy};
    }

    /** The photo file a press saved, named by its toast. */
    private static File photo(Runnable press) {
        // Exactly one new toast must follow the press and its looper run; the toast text after the
        // prefix is taken as the saved file's path.
        int toasts = ShadowToast.shownToastCount();
        press.run();
        idle(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.startsWith("Photo saved: "));
        return new File(text.substring("Photo saved: ".length()));
    }

    /**
     * The first click starts recording, which must show the chronometer. After 250 ms of real time
     * the second click stops it, and the file path is read from the latest toast. Unlike photo,
     * this does not check the toast count.
     */
    private static File record(View button) throws Exception {
        button.performClick();
        idle(0);
        assertEquals(View.VISIBLE, button.getRootView().findViewById(R.id.control_panel_chronometer).getVisibility());
        Thread.sleep(250);
        button.performClick();
        idle(0);
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.startsWith("Video saved: "));
        return new File(text.substring("Video saved: ".length()));
    }

    @Test
    public void panelControlsTheCamera() throws Exception {
        // Set before the panel starts; with AR off, the panel later requests
        // SCREEN_ORIENTATION_LANDSCAPE.
        RuntimeEnvironment.setQualifiers("+land");
        // Permission is granted up front, so the panel is opened directly without going through
        // the scan.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        final ControlPanelActivityuvc panel = openPanel(new Intent(app, ControlPanelActivityuvc.class));

        // first run: the mirror guide, then the lock guide, then nothing
        assertEquals(1, guideViews(panel));
        // The guide is expected as the decor's newest child. Clicking the mirror guide replaces it
        // with the lock guide, and clicking that one removes the last guide.
        ViewGroup decor = (ViewGroup) panel.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertEquals(1, guideViews(panel));
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertEquals(0, guideViews(panel));

        // Both photo buttons must save a still as wide as the 1920 preview; ImageIO has to read
        // the file as an image for the width to be known.
        for (final int id : new int[]{R.id.control_panel_take_photo_button, R.id.control_panel_take_photo_bottom_button}) {
            assertEquals(1920, ImageIO.read(photo(() -> panel.findViewById(id).performClick())).getWidth());
        }
        // CAMERA.pressButton saves a photo the same way, with one toast.
        assertTrue(photo(CAMERA::pressButton).isFile());

        // Each record button must give a video of over 1000 bytes from its 250 ms of recording.
        assertTrue(record(panel.findViewById(R.id.control_panel_record_video_button)).length() > 1000);
        assertTrue(record(panel.findViewById(R.id.control_panel_record_video_bottom_button)).length() > 1000);
        // the card fills up while recording: the free-space watch stops the recording
        File card = Environment.getExternalStorageDirectory();
        // Recording starts against the real card. The storage directory is then moved to a
        // subdirectory that does not exist, and 2 s of looper time let the watch react. The card
        // is set back before the checks, and exactly one new Video saved toast shows that the
        // recording was stopped and kept.
        panel.findViewById(R.id.control_panel_record_video_button).performClick();
        idle(0);
        ShadowEnvironment.setExternalStorageDirectory(new File(card, "gone").toPath());
        int toasts = ShadowToast.shownToastCount();
        idle(2000);
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video saved: "));

        panel.findViewById(R.id.control_panel_review_button).performClick();
        assertNotNull(started(panel, MediaListActivity.class));

        // lock: the bottom bar hides and its buttons do nothing
        panel.findViewById(R.id.control_panel_lock).performClick();
        // While the panel is locked, the bottom photo button must give no toast. The second lock
        // click unlocks the panel, which the bottom mirror button below depends on.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.control_panel_bottom_menubar).getVisibility());
        toasts = ShadowToast.shownToastCount();
        panel.findViewById(R.id.control_panel_take_photo_bottom_button).performClick();
        idle(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        panel.findViewById(R.id.control_panel_lock).performClick();

        View view = panel.findViewById(R.id.camera_view);
        // The top and bottom mirror buttons toggle one state: the first flips the view to
        // rotationY 180, the second flips it back to 0.
        panel.findViewById(R.id.control_panel_lfmirror_button).performClick();
        assertEquals(180f, view.getRotationY(), 0);
        panel.findViewById(R.id.control_panel_lfmirror_bottom_button).performClick();
        assertEquals(0f, view.getRotationY(), 0);

        // pan, pinch and twist, each from a reset view
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 120));
        // A one-finger drag of 60 px right and 40 px down must translate the view by over 20 px.
        // The rotate-screen button then resets the transform to identity, and each later gesture
        // starts from there.
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 230, 140));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 160));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260, 160));
        assertTrue(transform(panel)[Matrix.MTRANS_X] > 20);
        panel.findViewById(R.id.control_panel_rotate_screen_button).performClick();
        assertTrue(((TextureView) view).getTransform(null).isIdentity());
        // The fingers are 200 apart at pointer down, then move to 250 and 300 apart. The expected
        // 1.2 equals 300 / 250, the span at the last move over the span at the first move;
        // measuring from pointer down, 300 / 200, would give 1.5.
        twoFingers(panel, new float[]{135, 120, 335, 120}, new float[]{110, 120, 360, 120}, new float[]{85, 120, 385, 120});
        assertEquals(1.2f, transform(panel)[Matrix.MSCALE_X], 0.01f);
        panel.findViewById(R.id.control_panel_rotate_screen_button).performClick();
        // The fingers turn from 0 through 10 to 20 degrees at a constant 200 px span, so the
        // matrix is a 20 degree rotation at scale 1 and MSKEW_Y is sin 20 ≈ 0.342. Here the angle
        // counts from pointer down, since counting from the first move would give only 10.
        twoFingers(panel, twist(0), twist(10), twist(20));
        assertEquals(Math.sin(Math.toRadians(20)), transform(panel)[Matrix.MSKEW_Y], 0.01);

        // the camera turned by 90 degrees: the picture turns back by 90
        CAMERA.sendMessage("1-x-90");
        // An MSKEW_Y of -1 is sin(-90°): the picture turns back by exactly 90 degrees, and the
        // earlier 20 degree twist does not add to it, since sin(-70°) ≈ -0.94 would miss the 0.01
        // tolerance.
        idle(0);
        assertEquals(-1f, transform(panel)[Matrix.MSKEW_Y], 0.01f);

        // Each AR click toggles the camera's personal value between 1 and 0 and the requested
        // orientation between SENSOR and LANDSCAPE.
        panel.findViewById(R.id.control_panel_ar).performClick();
        assertEquals(1, CAMERA.getPersonalValue());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, panel.getRequestedOrientation());
        panel.findViewById(R.id.control_panel_ar).performClick();
        assertEquals(0, CAMERA.getPersonalValue());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, panel.getRequestedOrientation());

        // the camera reports AR mode 1: sensor orientation, no gestures, stills at 1440x2560
        CAMERA.sendMessage("2-1");
        // The AR mode reported by the camera sets SENSOR orientation without any click. The twist
        // then leaves the transform at identity, and a press saves a still 2560 pixels high.
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, panel.getRequestedOrientation());
        twoFingers(panel, twist(0), twist(10), twist(20));
        assertTrue(((TextureView) view).getTransform(null).isIdentity());
        assertEquals(2560, ImageIO.read(photo(CAMERA::pressButton)).getHeight());

        // back releases the camera; the next start shows no guide
        panel.onBackPressed();
        // Back finishes the panel, closes the camera and opens DeviceInfoOtgActivity. The guides
        // dismissed in the first panel stay dismissed in the second, which is closed the same way
        // at the end.
        assertTrue(panel.isFinishing());
        assertFalse(CAMERA.isOpen());
        assertNotNull(started(panel, DeviceInfoOtgActivity.class));
        ControlPanelActivityuvc again = openPanel(new Intent(app, ControlPanelActivityuvc.class));
        assertEquals(0, guideViews(again));
        again.onBackPressed();
    }
}
