package cn.com.syretix.anyscope.jieli;

import android.app.Application;

/**
 * The manifest's Application. nowUseDevice is the identified camera model; 255 means none yet.
 */
public class MainApplication extends Application {
    private static MainApplication application;
    public static int nowUseDevice = 255;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static MainApplication getApplication() {
        return application;
    }
}
