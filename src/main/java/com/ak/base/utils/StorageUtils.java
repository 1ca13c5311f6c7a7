/*
 * Picks a writable directory for the app's files and caches resolved paths in static fields.
 * getStoragePath prefers the first external location where a probe file can be created, falls back
 * to the internal cache directory, then appends a fixed subdirectory name. Each non-null path
 * returned ends with a separator.
 */
package com.ak.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

/**
 * 外部存储工具类
 */
public final class StorageUtils {
	private static String torchDirSuffix = "torch" + File.separator;

	public static String getStoragePath() {
		String dirPath = getExternalPath();
		// findWritableStorage returns "" when nothing is writable, and getExternalPath turns that
		// into a lone separator. Both cases fall back to the cache directory.
		if (TextUtils.isEmpty(dirPath) || dirPath.equals(File.separator)) {
			dirPath = getCachePath();
		}
		dirPath = dirPath + torchDirSuffix;
		return dirPath;
	}

	private static String filesDirPath = null;

	public static String getFilesPath() {
		if (TextUtils.isEmpty(filesDirPath)) {
			try {
				filesDirPath = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
			} catch (Throwable e) {

			}
		}
		return filesDirPath;
	}

	private static String cacheDirPath = null;

	public static String getCachePath() {
		if (TextUtils.isEmpty(cacheDirPath)) {
			cacheDirPath = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator;
		}
		return cacheDirPath;
	}

	/****************************************************************************************************************************************************************
	 * 判断是否有外存
	 ***************************************************************************************************************************************************************/
	private static String externalDirPath = null;

	public static String getExternalPath() {
		try {
			// A cached lone separator counts as unresolved, so the probe runs again on the next
			// call instead of keeping a failed result.
			if (TextUtils.isEmpty(externalDirPath) || externalDirPath.equals(File.separator)) {
				externalDirPath = findWritableStorage(AppContext.getContext()) + File.separator;
			}
		} catch (Throwable e) {
		}
		return externalDirPath;
	}

	private static String findWritableStorage(final Context context) {
		try {
			String fileName = File.separator + ".testf";
			List<String> drivePaths = new ArrayList<String>();
			// Candidates are tried in this order: the app's external files directory, the primary
			// external storage root, then every volume the storage manager lists.
			if (null != context.getExternalFilesDir("")) {
				drivePaths.add(context.getExternalFilesDir("").getAbsolutePath());
			}
			if (null != Environment.getExternalStorageDirectory()) {
				drivePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
			try {
				final String[] vloumePaths = getVolumePaths(context);
				if (vloumePaths != null && vloumePaths.length > 0) {
					drivePaths.addAll(Arrays.asList(vloumePaths));
				}
			} catch (Exception e) {
				AkLogger.error(e);
			}
			for (int i = 0; i < drivePaths.size(); i++) {
				File file = new File(drivePaths.get(i) + fileName);
				// An existing probe file is deleted, and its location is accepted without a new
				// write test.
				if (file.exists()) {
					file.delete();
					return drivePaths.get(i);
				} else {
					try {
						// Creating and at once deleting the probe tests write access. An
						// IOException only moves the search on to the next candidate.
						if (file.createNewFile()) {
							file.delete();
							return drivePaths.get(i);
						}
					} catch (IOException e) {
						AkLogger.error(e);
					}
				}
			}
			return "";
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return "";
	}

	@Nullable
	private static String[] getVolumePaths(final Context context) {
		String[] volumePaths = null;
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumePaths is not part of the public StorageManager API, so it is looked up by
			// reflection. When the lookup fails, null is returned and only the first two
			// candidates are tried.
			Method method = storageManager.getClass().getMethod("getVolumePaths");
			volumePaths = (String[]) method.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			AkLogger.error(e);
		} catch (IllegalAccessException e) {
			AkLogger.error(e);
		} catch (InvocationTargetException e) {
			AkLogger.error(e);
		} catch (NoSuchMethodException e) {
			AkLogger.error(e);
		}
		return volumePaths;
	}

}
