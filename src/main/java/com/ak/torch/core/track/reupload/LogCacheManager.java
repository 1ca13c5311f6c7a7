/*
 * Keeps a process-wide index of cached request keys so that track requests can be resent later.
 * saveRecord encodes a request through LogEncoder and stores the key, with an empty value, in this
 * process's day file. listLogNames rescans today's directory and rebuilds fileMap, linking each
 * key to the JsonPrefs file that holds it. removeLog uses that map to delete a key from the right
 * file. All paths and the map come from a lazily made LogFileConfig, which LogReuploadTask
 * replaces before each scan.
 */
package com.ak.torch.core.track.reupload;

import com.ak.base.http.HttpTask;
import com.ak.base.io.FileUtils;
import com.ak.base.io.JsonPrefs;
import com.ak.base.log.AkLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogCacheManager {

    /**
     * Created lazily under the class lock; saveRecord and removeRecord take the same lock.
     */
    private static LogCacheManager instance;

    private LogFileConfig config;

    public static LogCacheManager getInstance() {
        if (instance == null) {
            synchronized (LogCacheManager.class) {
                if (instance == null) {
                    instance = new LogCacheManager();
                }
            }
        }
        return instance;
    }

    private LogCacheManager() {
    }

    public final boolean flushLogs() {
        // Deletes every entry in the base directory except today's date folder, so earlier days'
        // cached keys are dropped.
        return FileUtils.deleteChildrenExcept(getConfig().getBaseDir(), getConfig().getDateName());
    }

    public final List<String> listLogNames() {

        List<String> nameList = new ArrayList<>();
        // Cleared first so that keys removed since the last scan do not remain in the map.
        getConfig().getFileMap().clear();
        collectLogFiles(nameList);
        return nameList;
    }

    private void collectLogFiles(List<String> files) {
        try {
            File fileDir = new File(getConfig().getFilePath());
            if (fileDir.exists()) {
                String[] listFiles = fileDir.list();
                for (String file : listFiles) {
                    JsonPrefs logFile = new JsonPrefs(getConfig().getFilePath(), file);
                    Iterator<String> it = logFile.getJson().keys();

                    while (it.hasNext()) {
                        String key = it.next();
                        // When the same key is in more than one process file, the first file
                        // listed keeps it, and the key is reported only once.
                        if (!getConfig().getFileMap().containsKey(key)) {
                            getConfig().getFileMap().put(key, logFile);
                            files.add(key);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * An unknown key only drops its map entry, because no file is found to edit.
     */
    protected final void removeLog(String fileName) {
        JsonPrefs logFile = getConfig().getFileMap().get(fileName);
        if (logFile != null) {
            logFile.getJson().remove(fileName);
            logFile.commit();
        }
        getConfig().getFileMap().remove(fileName);
    }

    /**
     * Removes the task's encoded key from the in-memory map only; the day file is not touched. An
     * invalid URL makes encode throw, and the error is logged.
     */
    public final void removeRecord(HttpTask task) {
        synchronized (LogCacheManager.class) {
            try {
                String fileName = LogEncoder.encode(task);
                getConfig().getFileMap().remove(fileName);
            } catch (Throwable e) {
                AkLogger.error( e);
            }
        }
    }

    public final void saveRecord(HttpTask task) {
        synchronized (LogCacheManager.class) {
            try {
                String fileName = LogEncoder.encode(task);
                // Only the key carries data; listing reads keys alone, so the value stays empty.
                getConfig().getLogFile().putString(fileName, "");
                getConfig().getLogFile().commit();
            } catch (Throwable e) {
                AkLogger.error( e);
            }
        }
    }

    /**
     * Made on first use; setConfig replaces it, which resets the date, the paths and the key map.
     */
    private LogFileConfig getConfig() {
        if (config == null) {
            config = new LogFileConfig();
        }
        return config;
    }

    protected final void setConfig(LogFileConfig config) {
        this.config = config;
    }
}
