/*
 * Picks a directory for files of a given type. It tries external storage first, then a short list
 * of fixed mount points, then the app's cache directory.
 */
package in.velnodex.pnrstatus.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
	private static StringBuilder pathBuilder = new StringBuilder();
	private static final String[] externalPaths = { "/emmc", "/sdcard/ext_sd", "/sdcard-ext", "/sdcard/sd", "/sdcard/sdcard" };

	private static File buildAppDir(Context context, File dir, String type) {
		// The builder is a shared static, so it is cleared before each use; for package "a.b" and
		// type "img" the result is dir plus "/Android/data/a.b/files/img".
		pathBuilder.setLength(0);
		pathBuilder.append("/Android/data/");
		pathBuilder.append(context.getPackageName());
		pathBuilder.append("/files/");
		pathBuilder.append(type);
		return new File(dir, pathBuilder.toString());
	}

	public static File getStorageDir(Context context, String type) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				// getExternalFilesDir is called through reflection; any reflection failure falls
				// back to building the same app-specific path under the external storage root.
				Method method = Context.class.getMethod("getExternalFilesDir", new Class[] { String.class });
				dir = (File) method.invoke(context, type);
			} catch (NoSuchMethodException e) {
				dir = buildAppDir(context, Environment.getExternalStorageDirectory(), type);
			} catch (IllegalArgumentException e) {
				dir = buildAppDir(context, Environment.getExternalStorageDirectory(), type);
			} catch (IllegalAccessException e) {
				dir = buildAppDir(context, Environment.getExternalStorageDirectory(), type);
			} catch (InvocationTargetException e) {
				dir = buildAppDir(context, Environment.getExternalStorageDirectory(), type);
			}
		}

		// trying to find manually
		if (dir == null) {
			// Reached when storage is not mounted or the reflective call returned null; the first
			// candidate that exists and is a readable, writable directory wins.
			for (int j = 0; j < externalPaths.length; j++) {
				File testDir = new File(externalPaths[j]);
				if (testDir.exists() && testDir.isDirectory() && testDir.canRead() && testDir.canWrite()) {
					dir = buildAppDir(context, testDir, type);
					break;
				}
			}
		}

		if (dir != null) {
			if (!dir.exists()) {
				// A directory that cannot be created is dropped so the cache fallback below takes
				// over.
				if (!dir.mkdirs()) {
					// something goes wrong
					dir = null;
				}
			}
		}

		// last hope
		if (dir == null) {
			dir = new File(context.getCacheDir() + File.separator + type);
			// The mkdirs result is ignored, so the returned cache path may not exist.
			dir.mkdirs();
		}
		return dir;
	}
}
