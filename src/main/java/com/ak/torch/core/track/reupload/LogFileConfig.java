/*
 * Resolves and caches, once per instance, where today's log cache lives: a logcache directory
 * under the storage root, a date-named subfolder, a JsonPrefs file named after the process id, and
 * the shared key-to-file map. A long-lived instance therefore keeps the date it first computed, so
 * LogReuploadTask builds a fresh one on each run to pick up the current day.
 */
package com.ak.torch.core.track.reupload;

import android.os.Process;
import android.text.TextUtils;

import com.ak.base.io.JsonPrefs;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.config.StoragePaths;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LogFileConfig {

    private String baseDir;

    private String dateName;

    private String filePath;

    private JsonPrefs logFile;

    private String processName;

    private Map<String, JsonPrefs> fileMap;

    protected final String getBaseDir() {
        if (TextUtils.isEmpty(baseDir)) {
            // The root is joined without adding a separator.
            baseDir = StoragePaths.getRootDir() + "logcache";
        }
        return baseDir;
    }

    protected final String getDateName() {
        if (TextUtils.isEmpty(dateName)) {
            // Gives an eight-digit year-month-day folder name.
            dateName = DateUtils.formatDate("yyyyMMdd",0);
        }
        return dateName;
    }

    protected final  String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            filePath = getBaseDir() + File.separator + getDateName();
        }
        return filePath;
    }


    protected final  JsonPrefs getLogFile() {
        if (logFile == null) {
            // Each process writes its own file, for example process_1234 for pid 1234, so
            // processes never share a file.
            logFile = new JsonPrefs(getFilePath(), getProcessName());
        }
        return logFile;
    }

    private String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            processName = "process_" + Process.myPid();
        }
        return processName;
    }


    protected final  Map<String, JsonPrefs> getFileMap() {
        if (fileMap == null) {
            // A concurrent map, so lookups and removals from upload callbacks can run alongside a
            // scan.
            fileMap = new ConcurrentHashMap<String, JsonPrefs>();
        }
        return fileMap;
    }
}
