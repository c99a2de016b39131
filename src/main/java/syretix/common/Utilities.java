package syretix.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
	private static String getDirPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "AnyScope/" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** The photo folder, created if missing, without a trailing slash. */
	public static String getPhotoDirPath() {
		return getDirPath("photo");
	}

	/** The video folder, created if missing, without a trailing slash. */
	public static String getVideoDirPath() {
		return getDirPath("video");
	}

	/** A file name from the current time to the millisecond, without extension. */
	public static String getMediaFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}
}
