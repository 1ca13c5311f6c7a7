/*
 * Holds a single application Context for the whole process and builds helpers on it:
 * system-service lookups, SharedPreferences, permission and SDK-level checks, and toasts. The
 * context is stored once, either by setContext or by getContext's reflective fallback. Every other
 * method reads it through getContext. runOnUiOrBackground decides whether a runnable runs inline
 * or goes to the executor from ExecutorProvider.
 */
package com.ak.base.context;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ak.base.log.AkLogger;
import com.ak.base.permission.PermissionChecker;
import com.ak.executor2.ExecutorProvider;

/**
 * application's Context
 */
public final class AppContext {

    /**
     * Only ever assigned an application context, either the result of getApplicationContext or the
     * object returned by currentApplication.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    /**
     * The first non-null result wins and later calls are ignored. A null argument throws
     * NullPointerException on getApplicationContext.
     */
    public static void setContext(Context context){
        if(appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Falls back to ActivityThread.currentApplication by reflection when nothing was set. Any
     * failure is swallowed, so this can still return null, and the getters below would then throw
     * NullPointerException.
     */
    public static Context getContext(){
        if(appContext==null){
            try {
                Class<?> clz = Class.forName("android.app.ActivityThread");
                Object obj = clz.getDeclaredMethod("currentApplication").invoke(null);
                appContext = (Context)obj;
            } catch (Throwable tr) {}
        }
        return appContext;
    }

    public static void runOnUiOrBackground(Runnable runnable){
        // On the main looper the runnable runs synchronously on the calling thread; from any other
        // thread it is handed to ExecutorProvider.getMainExecutor().
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }else {
            ExecutorProvider.getMainExecutor().execute(runnable);
        }
    }

    public static ActivityManager getActivityManager() {
        // The literal service names match the framework constants such as
        // Context.ACTIVITY_SERVICE.
        return (ActivityManager)AppContext.getContext().getSystemService("activity");
    }

    public static WifiManager getWifiManager(){
        return (WifiManager) getContext().getSystemService("wifi");
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager)getContext().getSystemService("phone");
    }

    public static ConnectivityManager getConnectivityManager(){
        return (ConnectivityManager) getContext().getSystemService("connectivity");
    }

    @Nullable
    public static LocationManager getLocationManager() {
        // Only this lookup is guarded: a failure is logged and turned into null.
        try {
            return (LocationManager) getContext().getSystemService("location");
        } catch(Throwable tr) {
            AkLogger.error(tr);
            return null;
        }
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService("notification");
    }

    public static SharedPreferences getSharedPreferences2(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return getContext().getSharedPreferences(name, 0);
    }

    public static boolean checkPermissions(String methodName, String... permissions) {
        // Stops at the first denied permission and logs it with methodName. An empty permissions
        // array returns true.
        for (String permission : permissions) {
            if (!PermissionChecker.checkPermission2(permission)) {
                AkLogger.debug("call method:" + methodName + ",app permission denied:" + permission);
                return false;
            }
        }
        return true;
    }

    public static boolean isSdkAtLeast(int version) {
        // For example, isSdkAtLeast(21) is true on API 21 and above.
        if (Build.VERSION.SDK_INT >= version) {
            return true;
        } else {
            return false;
        }
    }

    public static void showToast(final String message){
        // Null or empty messages show nothing. The Toast is created inside the runnable, so it is
        // built on whichever thread ends up running it.
        if(!TextUtils.isEmpty(message)) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }
}
