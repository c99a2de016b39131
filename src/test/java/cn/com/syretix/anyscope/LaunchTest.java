package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.syretix.anyscope.activities.LanuchActivity;
import cn.com.syretix.anyscope.activities.ScanActivity;
import cn.com.syretix.anyscope.application.Settings;
import standin.camera.WifiCameraStandIn;

/** The launch, and the README's start command: the launcher opens ScanActivity and stays beneath it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensScanAndStaysBeneath() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn("EVJ_A1_20220101");
        camera.start();
        try {
            Settings.getInstance(RuntimeEnvironment.getApplication()).savaParameterForDeviceIp("127.0.0.1");
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LanuchActivity launcher = Robolectric.buildActivity(LanuchActivity.class, main).setup().get();

            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(launcher.isFinishing());
            // getLanuchActivityInstance must return the very launcher built here.
            assertSame(launcher, LanuchActivity.getLanuchActivityInstance());

            ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, next).setup();
            assertSame(scan.get(), ScanActivity.getScanActivityInstance());
            // The scan activity is taken through to destroy inside the try, before the finally
            // block stops the server.
            scan.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so the server does not outlive the test.
            camera.stop();
        }
    }
}
