/*
 * Resends cached track requests in the background. Once scheduled, it waits 30 seconds and then
 * repeats every four hours. Each run gives the cache manager a fresh config, deletes older days'
 * folders and lists today's keys. It decodes each key into URL, body, time and method, and resends
 * the ones older than 30 minutes, removing each key from its file before sending. A connectivity
 * change to network type 1 also starts a run.
 */
package com.ak.torch.core.track.reupload;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpTask;
import com.ak.base.io.GzipUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.track.TrackRequests;
import com.lucan.ajtools.annotations.AJDebug;

import java.util.List;

/**
 * 日志重新上传任务：轮询上传缓存的日志
 */
public final class LogReuploadTask extends SingleRunTask implements Observer {
    @AJDebug
    private LogReuploadTask() {
        super("log_reupload_task", 4 * 60 * 60 * 1000L);//4小时轮询一次
        setPeriod(4 * 60 * 60 * 1000L);
        AkLogger.debug("日志重新上传任务，启动");
        setDelay(30 * 1000L);//30s延迟
        // At four hours per run the repeat limit is never reached in practice.
        setRepeatCount(Integer.MAX_VALUE);
    }

    @Override
    protected final void execute() {
        AkLogger.debug("日志重新上传任务，轮询");
        // Registers for connectivity events before the base run, so onEvent can start uploads
        // between polls.
        ConnectivityObserver.getInstance().register(this);
        super.execute();
    }

    public static void tryAcquire() {
        TaskScheduler.getInstance().schedule2(new LogReuploadTask());
    }

    @Override
    protected final void onRun() {
        AkLogger.debug("日志重新上传任务，开始执行");
        LogCacheManager manager = LogCacheManager.getInstance();
        // A fresh config reads the date again, so a run after midnight uses the new day's folder
        // and flushLogs removes the previous day.
        manager.setConfig(new LogFileConfig());
        manager.flushLogs();
        List<String> files = manager.listLogNames();
        try {
            for (String file : files) {
                // Must use the same flags as LogEncoder, or decoding fails.
                byte[] fileByte = Base64.decode(file, Base64.URL_SAFE | Base64.NO_WRAP);
                String data = new String(GzipUtils.decompress(fileByte));
                String[] fileInfo = data.split("@@@@params@@@@");
                // Keys with fewer than two fields are skipped; a key with only a URL and a body is
                // sent as a POST.
                if (fileInfo != null && fileInfo.length >= 2) {
                    String url = fileInfo[0];
                    if (!LogEncoder.isValidUrl(url)) {
                        continue;
                    }
                    String params = fileInfo[1];
                    boolean isPost = true;
                    if (fileInfo.length >= 3) {
                        long overdueTime = Long.parseLong(fileInfo[2]);
                        // A record saved at time T is skipped by a run at T plus 20 minutes and
                        // sent by a run at T plus 31 minutes.
                        if (DateUtils.currentTimeMillisOrZero() < overdueTime + 30 * 60 * 1000L) {//30分钟内的记录暂不上传
                            continue;
                        }
                        isPost = Boolean.parseBoolean(fileInfo[3]);
                    }
                    // Removed before the upload, so a later run will not resend it even if this
                    // upload fails.
                    manager.removeLog(file);
                    AkLogger.debug("日志重新上传任务，开始上传");
                    new LogUploader(url, params).upload(isPost);
                }
            }
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    @Override
    protected final String getBaseDir() {
        return StoragePaths.getSingleDir();
    }


    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void onEvent(Observable observable, Event data) {
        // Events from other observables are ignored.
        if (!(observable instanceof ConnectivityObserver)) {
            return;
        }
        Intent intent = (Intent) data.data;
        // Only the connectivity-change action with network type 1 triggers a run, and it runs
        // directly on the thread that delivers the event.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                NetworkUtils.getNetworkType() == 1) {
            onRun();
        }
    }

    /**
     * Holds one decoded URL and body for a single resend.
     */
    final class LogUploader {

        private String url;

        private String params;

        public LogUploader(String url, String params) {
            this.url = url;
            this.params = params;
        }

        public final void upload(boolean post) {
            // The tag is empty, unlike the "torch_" tags used by TrackingParams, and the decoded
            // POST flag is passed through.
            TrackRequests.buildAndSend(url, params, post, false, false, "", new HttpCallback() {
                @Override
                public void onRetry(HttpTask task) {
                }

                @Override
                public void onData(int loadType, byte[] data) {
                    AkLogger.debug("日志重新上传任务，上传成功");
                }

                // Both the completion and failure paths drop the task's key from the manager's
                // in-memory map.
                @Override
                public void onComplete(HttpTask task, int errCode) {
                    AkLogger.debug("日志重新上传任务，上传失败");
                    LogCacheManager.getInstance().removeRecord(task);
                }

                @Override
                public void onFailure(HttpTask task, Throwable e, String stack) {
                    AkLogger.debug("日志重新上传任务，上传失败");
                    LogCacheManager.getInstance().removeRecord(task);
                }
            });
        }
    }
}
