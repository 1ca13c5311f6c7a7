/*
 * Defers file downloads until the device is on Wi-Fi. A task added on Wi-Fi goes straight to
 * FileDownloader; otherwise it is serialised to JSON and stored as a key in a JsonPrefs file. The
 * singleton listens for connectivity changes. At construction and on each change it schedules a
 * drain that, on Wi-Fi, reads every stored key, clears the store and downloads each task. Every
 * download goes through DownloadCallback, which deletes a file whose MD5 does not match and
 * reports it as failed.
 */
package com.ak.torch.core.loader.splash;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.base.io.FileUtils;
import com.ak.base.io.JsonPrefs;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非Wifi时暂存下载任务，连上Wifi后再下载
 */
public class WifiDownloadScheduler implements Observer {
    private static volatile WifiDownloadScheduler instance;
    private JsonPrefs waitingCache;


    /**
     * 线程安全。double check
     */
    public static WifiDownloadScheduler getInstance() {
        // Double-checked locking; the volatile instance field keeps other threads from seeing a
        // partly built object.
        if (instance == null) {
            synchronized (WifiDownloadScheduler.class) {
                if (instance == null) {
                    instance = new WifiDownloadScheduler();
                }
            }
        }
        return instance;
    }

    private WifiDownloadScheduler() {
        waitingCache = new JsonPrefs(StoragePaths.getSharedDir(), "wifidown");
        ConnectivityObserver.getInstance().addTags(this,
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Draining at construction retries tasks stored by an earlier process.
        drainWaitingQueue();
    }

    public static final class DownloadTask {
        public String url;
        public String key;
        public String fileDir;
        public String fileName;
        public String fileMD5;

        public DownloadTask(String url, String fileDir, String fileName, String key) {
            this.url = url;
            this.key = key;
            this.fileDir = fileDir;
            this.fileName = fileName;
        }
        //增加fileMD5
        public DownloadTask(String url, String fileDir, String fileName, String key,String fileMD5) {
            this(url,fileDir,fileName,key);
            this.fileMD5=fileMD5;
        }

        /**
         * optString gives an empty string for a missing field, so a task stored without an MD5
         * comes back with none and skips the check.
         */
        public DownloadTask(JSONObject obj) {
            url = obj.optString("url");
            key = obj.optString("key");
            fileDir = obj.optString("fileDir");
            fileName = obj.optString("fileName");
            fileMD5 = obj.optString("fileMD5");
        }
    }

    public final synchronized void addDownloadTask(DownloadTask task, DownloadListener2 callback) {

        // 1: wifi
        if (NetworkUtils.getNetworkType() == 1) {
            FileDownloader.getInstance().download(task.url, task.fileDir, task.fileName, task.key,new DownloadCallback(task.fileMD5,task.key,callback));
            AkLogger.debug("addTask download now");
        } else {
            JSONObject json = new JSONObject();
            JsonUtils.putSafely(json, "url", task.url);
            JsonUtils.putSafely(json, "key", task.key);
            JsonUtils.putSafely(json, "fileDir", task.fileDir);
            JsonUtils.putSafely(json, "fileName", task.fileName);
            JsonUtils.putSafely(json, "fileMD5", task.fileMD5);
            // The JSON text is the key and the value is empty, so adding the same task twice
            // leaves one entry. The caller's callback is not stored, so a deferred task finishes
            // without reaching it.
            waitingCache.putString(json.toString(), "");
            waitingCache.commit();
            AkLogger.debug("addTask waiting for wifi");
        }
    }
    private static final class DownloadCallback implements DownloadListener2{
        private String md5;
        private String key;
        private DownloadListener2 callback;

        public DownloadCallback(String fileMD5) {
             md5=fileMD5;
        }

        public DownloadCallback(String fileMD5, DownloadListener2 callback) {
            md5=fileMD5;
            this.callback=callback;
        }

        private DownloadCallback(String fileMD5, String key, DownloadListener2 callback) {
            this(fileMD5, callback);
            this.key=key;
        }

        @Override
        public void onCompleted(String url, File file) {
            // Starts true so an empty MD5 passes; if checkMd5 throws, matched also stays true and
            // the file is reported complete.
            boolean matched = true;
            if(!TextUtils.isEmpty(md5)){
                try {
                    if (!FileUtils.checkMd5(file, md5)) {
                        file.delete();
                        matched = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(callback!=null){
                if (matched) {
                    callback.onCompleted(url, file);
                } else {
                    // Reported with the key held here, which is null for objects built by the
                    // one-argument constructor; those also have no callback, so nothing is
                    // reported.
                    callback.onFailed(url, key);
                }
            }
        }

        @Override
        public void onFailed(String url, String key) {
            if(callback!=null){
                callback.onFailed(url, key);

            }
        }
    }

    //Wifi下取出并下载所有等待中的任务
    private synchronized void drainWaitingQueue() {
        // Runs as a scheduled SingleRunTask named waitingDown; off Wi-Fi it does nothing, and
        // stored tasks wait for the next connectivity event.
        SingleRunTask task = new SingleRunTask("waitingDown", 1000) {

            @Override
            protected void onRun() {

                if (NetworkUtils.getNetworkType() == 1) {
                    // Keys are read before the store is cleared, so each stored task is handed off
                    // once; an entry that fails to parse is dropped silently.
                    Iterator<String> it = waitingCache.getJson().keys();
                    waitingCache.clear();
                    AkLogger.debug("startWaitingList..");

                    while (it.hasNext()) {
                        try {
                            DownloadTask task = new DownloadTask(new JSONObject(it.next()));
                            FileDownloader.getInstance().download(task.url, task.fileDir, task.fileName, task.key,new DownloadCallback(task.fileMD5));
                        } catch (JSONException notLogging) {}
                    }
                }
            }

            @Override
            protected String getBaseDir() {
                return StoragePaths.getSingleDir();
            }
        };
        TaskScheduler.getInstance().schedule2(task);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onEvent(Observable o, Event arg) {
        // Any connectivity change triggers a drain; the drain itself checks for Wi-Fi.
        if (arg.tag.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            drainWaitingQueue();
        }
    }

}
