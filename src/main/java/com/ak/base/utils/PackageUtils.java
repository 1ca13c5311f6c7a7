/*
 * Queries the package manager about installed apps and APK archives, launches apps, and starts APK
 * installation. installApk chooses a route: a third-party store's content provider when that is
 * allowed and reachable, otherwise a system install intent whose file or content URI depends on
 * the API level. Most lookups catch failures and return a neutral value such as false, an empty
 * string, zero or null. The notification checks use reflection on the support library's
 * NotificationCompat builder.
 */
package com.ak.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.permission.PermissionChecker;

/**
 * Android包名操作工具类
 */
public final class PackageUtils {

	/**
	 * Cached result of hasSupportNotification. Null means not checked yet; once set, the value
	 * stays fixed for the life of the process.
	 */
	private static Boolean cachedNotificationSupport = null;

	public static boolean isPackageInstalled(final String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			try {
				// getPackageInfo throws NameNotFoundException for a missing package, and the catch
				// reports that as false.
				return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0) != null;
			} catch (Throwable e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean launchApp(final String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			PackageManager pm = AppContext.getContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				startIntent(intent);
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}
	}

	public static void startIntent(@NonNull final Intent intent) {
		// NEW_TASK is required when the shared context used to start the activity is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getContext().startActivity(intent);
	}


	/**
	 * Returns 0 when nothing was started, 1 when the system installer intent was launched, and 2
	 * when the store provider accepted the install. awaitResult is forwarded as
	 * EXTRA_RETURN_RESULT.
	 */
	public static int installApk(final File apkFile, final String fileProviderAuthority, final boolean tryQihoo, final Uri fileProviderUriOverride, final boolean awaitResult) {

		if (apkFile == null || !apkFile.exists()) {
			return 0;
		}
		new StringBuilder("Apk path: ").append(apkFile);

		// For the two brands checked here, the store route is never tried above API 27, whatever
		// tryQihoo says.
		boolean huawei = Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Honor");
		boolean useQihoo;
		if (huawei && Build.VERSION.SDK_INT > 27) {
			useQihoo = false;
		} else {
			useQihoo = tryQihoo;
		}

		if (useQihoo && isQihooStoreAvailable() && installViaQihoo(apkFile)) {
			return 2;
		}

		Uri uriForFile;
		// A plain file URI is used below API 24, and on API 24 when the target SDK is 23 or lower.
		// Other cases need a content URI, because newer platforms reject file URIs shared with
		// other apps.
		if (Build.VERSION.SDK_INT < 24 || (Build.VERSION.SDK_INT == 24 && PermissionChecker.getTargetSdkVersion() <= 23)) {
			uriForFile = Uri.fromFile(apkFile);
		} else {
			if (fileProviderUriOverride != null) {
				uriForFile = fileProviderUriOverride;
				AkLogger.debug("自定义FileProvider apk uri: " + uriForFile);
			} else {
				if (TextUtils.isEmpty(fileProviderAuthority)) {
					AkLogger.debug("未正确配置TorchProvider");
					return 0;
				}
				uriForFile = Uri.parse("content://" + fileProviderAuthority + apkFile.getAbsolutePath());
			}
		}

		return startInstallActivity(uriForFile, awaitResult);
	}

	/**
	 * The store counts as available only when its package is installed and its provider's call
	 * returns a non-null bundle.
	 */
	private static boolean isQihooStoreAvailable() {
		Bundle result = null;
		if (!isPackageInstalled("com.qihoo.appstore")) {
			return false;
		}
		try {
			int sdk_version = Build.VERSION.SDK_INT;
			Uri uri = Uri.parse("content://com.qihoo.appstore.provider.GlobalContentProviderAuthorities");
			if (sdk_version >= 11) {
				result = AppContext.getContext().getContentResolver().call(uri, "method_download", "", new Bundle());
			}
			return (result != null);
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return false;
	}

	private static boolean installViaQihoo(final File apkFile) {
		Bundle result = null;
		try {
			Context context = AppContext.getContext();
			if (context != null) {
				Intent qihooIntent = new Intent();
				qihooIntent.setClassName("com.qihoo.appstore", "com.qihoo.appstore.keepalive.StartActivityForUI");
				if (!(context instanceof Activity)) {
					qihooIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// The store's activity is brought up before the install request is sent to its
				// provider.
				context.startActivity(qihooIntent);
			}
			// The request carries the APK path, the package name and version code read from the
			// archive itself, and an install type of 1.
			JSONObject json = new JSONObject();
			String sourceFileName = apkFile.getPath();
			json.put("apkFile", sourceFileName);
			json.put("packageName", getArchivePackageName(sourceFileName));
			json.put("versionCode", String.valueOf(getArchiveVersionCode(sourceFileName)));
			json.put("installType", 1);
			Uri uri = Uri.parse("content://com.qihoo.appstore.provider.GlobalContentProviderAuthorities");
			Bundle bundle = new Bundle();
			bundle.putString("data", json.toString());
			result = AppContext.getContext().getContentResolver().call(uri, "method_download", "install", bundle);
			return (result != null);
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return false;
	}

	@SuppressLint("WrongConstant")
	private static int startInstallActivity(final Uri uri, final boolean awaitResult) {
		try {
			AkLogger.debug("Start installing .apk,uri: " + uri);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setType("application/vnd.android.package-archive");
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, awaitResult);
			intent.setData(uri);
			// setType and setData each clear the other's value, so this call alone sets the final
			// data and type.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			if (Build.VERSION.SDK_INT >= 24) {
				// From API 24 the receiving installer needs this grant to read a content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			PackageManager pm = AppContext.getContext().getPackageManager();
			// Checking for a resolving activity first avoids ActivityNotFoundException and reports
			// 0 instead.
			int list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size();
			if (list <= 0) {
				return 0;
			}
			startIntent(intent);
			return 1;
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return 0;
	}

	public static boolean isAppDisabled(final String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			PackageManager pm = AppContext.getContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return !info.enabled;
		} catch (Throwable e) {
			return false;
		}
	}

	public static String getProviderAuthority(final String providerName, final String packageName) {
		String authorites = "";
		try {
			Context context = AppContext.getContext();
			PackageManager pm = context.getPackageManager();
			// Only this app's own declared providers are searched, not those of packageName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			ProviderInfo[] providers = pi.providers;
			if (providers != null) {
				for (ProviderInfo info : providers) {
					// A provider matches when its class name equals providerName and its authority
					// ends with packageName. If several match, the last one wins; if none match,
					// the result stays empty.
					if (providerName.equals(info.name) && info.authority.endsWith(packageName)) {
						authorites = info.authority;
					}
				}
			}
		} catch (Throwable e) {

		}
		return authorites;
	}

	public static String getAppName(final String packageName) {
		String label = "";
		try {
			PackageManager pm = AppContext.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			label = packageInfo.applicationInfo.loadLabel(AppContext.getContext().getPackageManager()) + "";
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return label;
	}

	public static String getVersionName(final String packageName) {
		String result = "";
		try {
			PackageManager pm = AppContext.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return result;
	}

	public static int getVersionCode(final String packageName) {
		int result = 0;
		try {
			PackageManager pm = AppContext.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionCode;
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return result;
	}

	public static List<PackageInfo> getInstalledUserApps() {
		// Unlike most methods here, failures from the package manager are not caught.
		PackageManager pm = AppContext.getContext().getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo packageInfo : list) {
			boolean isUserApp;
			// An updated system app counts as a user app; otherwise any app without FLAG_SYSTEM
			// does.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				isUserApp = true;
			} else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				isUserApp = true;
			} else {
				isUserApp = false;
			}
			if (isUserApp) {
				result.add(packageInfo);
			}
		}
		return result;
	}

	public static String getArchivePackageName(final String archivePath) {
		try {
			if (TextUtils.isEmpty(archivePath)) {
				return "";
			}
			PackageManager pm = AppContext.getContext().getPackageManager();
			// Reads the manifest of an APK file that need not be installed. An unparsable file
			// gives null, and so an empty name.
			PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info.packageName;
			} else {
				return "";
			}
		} catch (Throwable e) {
			return "";
		}
	}

	private static int getArchiveVersionCode(final String archivePath) {
		try {
			if (TextUtils.isEmpty(archivePath)) {
				return 0;
			}
			PackageManager pm = AppContext.getContext().getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info.versionCode;
			} else {
				return 0;
			}
		} catch (Throwable e) {
			return 0;
		}
	}

	public static PackageInfo getPackageInfo2(final String packageName) {
		try {
			PackageManager pm = AppContext.getContext().getPackageManager();
			return pm.getPackageInfo(packageName, 0);
		} catch (Throwable e) {
			AkLogger.error(e);
			return null;
		}
	}

	public static boolean hasSupportNotification() {
		// The class is looked up once. Later calls return the cached answer, even when the first
		// lookup failed.
		if (cachedNotificationSupport == null) {
			cachedNotificationSupport = false;
			try {
				Class<?> cls = Class.forName("android.support.v4.app.NotificationCompat$Builder");
				if (cls != null) {
					cachedNotificationSupport = true;
				}
			} catch (Throwable e) {
				AkLogger.error(e);
			}
		}
		return cachedNotificationSupport;
	}

	public static boolean hasChannelSupport() {
		try {
			Class<?> cls = Class.forName("android.support.v4.app.NotificationCompat$Builder");
			// Returns true only when the support builder exists and has setChannelId(String).
			// getMethod throws instead of returning null, so a missing method lands in the catch.
			return (cls != null && cls.getMethod("setChannelId", String.class) != null);
		} catch (Throwable e) {
			return false;
		}
	}

}
