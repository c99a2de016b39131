/*
 * Writes debug messages to the Android log at error level.
 */
package cn.com.syretix.anyscope.jieli;

import android.util.Log;

/**
 * Debug log helper.
 */
public class Dbug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
