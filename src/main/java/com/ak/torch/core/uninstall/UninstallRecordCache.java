/*
 * Persists UninstallRecord JSON in a JsonPrefs file named uninstall_record under the shared
 * directory, one entry per package name. Every method is synchronized on the class and commits
 * after a change, so records survive restarts.
 */
package com.ak.torch.core.uninstall;

import android.text.TextUtils;

import com.ak.base.io.JsonPrefs;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.config.StoragePaths;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 按包名保存已下载未安装的记录，安装或重新提醒后移除
 */
public final class UninstallRecordCache {
    private static JsonPrefs prefs;

    /**
     * Created lazily, so storage is not touched until a record is first saved or read.
     */
    private static synchronized JsonPrefs getPrefs() {
        if (prefs == null) {
            prefs = new JsonPrefs(StoragePaths.getSharedDir(), "uninstall_record");
        }
        return prefs;
    }

    public static synchronized void save(UninstallRecord record) {
        if (record == null || TextUtils.isEmpty(record.pkgName)) {
            return;
        }
        try {
            // A second save for the same package replaces the earlier record.
            getPrefs().getJson().put(record.pkgName, record.toJson());
            getPrefs().commit();
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    public static synchronized void remove(String pkgName) {
        // An absent package returns early and skips a needless commit.
        if (TextUtils.isEmpty(pkgName) || !getPrefs().getJson().has(pkgName)) {
            return;
        }
        getPrefs().getJson().remove(pkgName);
        getPrefs().commit();
    }

    public static synchronized void removeAll(Set<String> pkgNames) {
        if (pkgNames == null || pkgNames.isEmpty()) {
            return;
        }
        for (String pkgName : pkgNames) {
            getPrefs().getJson().remove(pkgName);
        }
        // Commits once after all removals; unknown names are ignored.
        getPrefs().commit();
    }

    /**
     * Returns a fresh map that callers can iterate while other methods change the store; entries
     * whose value is not a JSON object are skipped.
     */
    public static synchronized Map<String, JSONObject> getAll() {
        Map<String, JSONObject> records = new HashMap<>();
        JSONObject json = getPrefs().getJson();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String pkgName = keys.next();
            JSONObject record = json.optJSONObject(pkgName);
            if (record != null) {
                records.put(pkgName, record);
            }
        }
        return records;
    }
}
