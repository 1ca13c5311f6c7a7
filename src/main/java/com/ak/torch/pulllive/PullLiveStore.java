package com.ak.torch.pulllive;

import android.content.SharedPreferences;

import com.ak.base.context.AppContext;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.cache.FileCache;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: data storage for pull live.
 */

public class PullLiveStore {
    private PullLiveStore() {
    }

    private static final String KEY_APP_INFO = "app_info";
    private static final String SP_NAME = "pull_live_sp";

    private static PullLiveStore instance;

    static PullLiveStore getInstance() {
        if (instance == null) {
            synchronized (PullLiveStore.class) {
                if (instance == null) {
                    instance = new PullLiveStore();
                }
            }
        }
        return instance;
    }

    /**
     * record install app time in pull live apps.
     *
     * @param packageName app package name.
     */
    static void recordInstall(String packageName, BaseAd ad) {
        if (PullLiveConfig.getInstance().getPackageList().contains(packageName)) {
            SharedPreferences sp = AppContext.getSharedPreferences2(SP_NAME);
            try {
                JSONArray array = new JSONArray(sp.getString(KEY_APP_INFO, new JSONArray().toString()));
                boolean hasInstalledApp = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getString("package").equals(packageName)) {
                        hasInstalledApp = true;
                        object.put("installedTime", System.currentTimeMillis());
                        break;
                    }
                }

                if (!hasInstalledApp) {
                    JSONObject object = new JSONObject();
                    object.put("package", packageName);
                    object.put("installedTime", System.currentTimeMillis());
                    array.put(object);
                }
                sp.edit().putString(KEY_APP_INFO, array.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                FileCache.saveToFile("01_pull_live_" + packageName, ad);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * remove an app from pull live store.
     *
     * @param packageName app package name.
     */
    final synchronized void removeApp(String packageName) {
        SharedPreferences sp = AppContext.getSharedPreferences2(SP_NAME);
        try {
            JSONArray array = new JSONArray(sp.getString(KEY_APP_INFO, new JSONArray().toString()));
            JSONArray arrayTmp = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (!object.getString("package").equals(packageName)) {
                    arrayTmp.put(object);
                }
            }
            sp.edit().putString(KEY_APP_INFO, arrayTmp.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // deleteFiles 会自己加上 "01" 前缀
        FileCache.deleteFiles("_pull_live_" + packageName);
    }

    /**
     * get install time.
     *
     * @param packageName app package name.
     * @return time.
     */
    private synchronized long getInstalledTime(String packageName) {
        long installedTime = 0;
        SharedPreferences sp = AppContext.getSharedPreferences2(SP_NAME);
        try {
            JSONArray array = new JSONArray(sp.getString(KEY_APP_INFO, new JSONArray().toString()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("package").equals(packageName)) {
                    installedTime = object.getLong("installedTime");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return installedTime;
    }

    final boolean isInstalledWithin(String packageName, int days) {
        long installTime = getInstalledTime(packageName);
        long nowTime = System.currentTimeMillis();

        Calendar installedCal = Calendar.getInstance();
        installedCal.setTimeInMillis(installTime);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowTime);
        installedCal.set(Calendar.HOUR_OF_DAY, nowCal.get(Calendar.HOUR_OF_DAY));
        installedCal.set(Calendar.MINUTE, nowCal.get(Calendar.MINUTE));
        installedCal.set(Calendar.SECOND, nowCal.get(Calendar.SECOND));
        installedCal.set(Calendar.MILLISECOND, nowCal.get(Calendar.MILLISECOND));

        if (Math.abs((int) ((installedCal.getTimeInMillis() - nowCal.getTimeInMillis()) / 86400000L)) < days) {
            return true;
        }
        removeApp(packageName);
        return false;
    }

    final synchronized void saveBackTime(String packageName) {
        AppContext.getSharedPreferences2(SP_NAME).edit().putLong("pull_back_time_" + packageName, System.currentTimeMillis()).apply();
    }

    final synchronized void saveForeTime(String packageName) {
        AppContext.getSharedPreferences2(SP_NAME).edit().putLong("pull_fore_time_" + packageName, System.currentTimeMillis()).apply();
    }

    final synchronized long getBackTime(String packageName) {
        return AppContext.getSharedPreferences2(SP_NAME).getLong("pull_back_time_" + packageName, 0);
    }

    final synchronized long getForeTime(String packageName) {
        return AppContext.getSharedPreferences2(SP_NAME).getLong("pull_fore_time_" + packageName, 0);
    }

    final synchronized long getClickNotifyTime(String packageName) {
        return AppContext.getSharedPreferences2(SP_NAME).getLong("click_notify_time_" + packageName, 0);
    }

    final synchronized void saveClickNotifyTime(String packageName) {
        AppContext.getSharedPreferences2(SP_NAME).edit().putLong("click_notify_time_" + packageName, System.currentTimeMillis()).apply();
    }
}
