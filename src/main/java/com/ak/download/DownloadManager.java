/*
 * Runs file downloads on a fixed-size thread pool, keeping at most one running DownloadTask per
 * key in taskMap and storing each task's DownloadTaskInfo through DownloadTaskDao. enqueue checks
 * the URL, returns the running task if there is one, loads or inserts the stored record, and
 * returns early for finished downloads whose file still matches. Otherwise it submits a
 * DownloadTask, which writes into a temporary file (name plus TEMP_FILE_SUFFIX), resumes with a
 * Range header when a partial file exists, and then moves the file to its target. Every change
 * goes through notifyStatus, notifyError or notifyProgress, which update the record via
 * applyStatus and dispatch a DownloadMessage event carrying the info's tag.
 */
package com.ak.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpRequest;
import com.ak.base.http.HttpTask;
import com.ak.base.io.FileUtils;
import com.ak.base.io.IoUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.download.db.DownloadTaskDao;
import com.ak.download.model.DownloadTaskInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

public final class DownloadManager extends Observable {


    /**
     * Created lazily by getInstance; LOCK guards the creation.
     */
    private static DownloadManager sInstance;
    private static final Object LOCK = new Object();

    private ThreadPoolExecutor executor;
    /**
     * Holds an entry from enqueue until applyStatus removes it on event 3, 6, 7 or 8;
     * isDownloading and the early return in enqueue depend on this.
     */
    private ConcurrentHashMap<String, DownloadTask> taskMap;
    private DownloadTaskDao dao;

    public static DownloadManager getInstance(){
        if(sInstance == null){
            synchronized (LOCK){
                if(sInstance == null){
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    private DownloadManager() {
        // At most maxConcurrent downloads run at once; further tasks wait in the pool's queue.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DownloadConfig.maxConcurrent);
        executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        // Core threads may also expire after 10 idle seconds, so the pool holds no threads when
        // nothing is downloading.
        executor.allowCoreThreadTimeOut(true);

        taskMap = new ConcurrentHashMap<String, DownloadTask>();
        dao = new DownloadTaskDao();
    }

    /**
     * url下载链接
     * filePath文件地址
     * fileName文件名称
     * packageName应用包名
     * tag
     * key唯一标识key
     */
    public synchronized DownloadTaskInfo enqueue(String url,
                                                 String markId,
                                                 String filePath,
                                                 String fileName,
                                                 String packageName,
                                                 String extra,
                                                 String tag,
                                                 String key,
                                                 String appMd5,
                                                 String extra2) {
        // Default key is appMd5 + filePath, or url + filePath when there is no md5; for example
        // md5 "abc" and path "/sdcard/dl/" give "abc/sdcard/dl/". fileName is not part of it, so
        // two names in one directory for the same URL share a key.
        if (TextUtils.isEmpty(key)) {
            key = TextUtils.isEmpty(appMd5) ? url + filePath : appMd5 + filePath;
        }

        // A non-network URL is reported as an error on an info that saveTask never stored.
        if (!URLUtil.isNetworkUrl(url)) {
            DownloadTaskInfo info = new DownloadTaskInfo()
                    .setUrl(url)
                    .setMarkId(markId)
                    .setFilePath(filePath)
                    .setFileName(fileName)
                    .setPackageName(packageName)
                    .setExtra(extra)
                    .setExtra2(TextUtils.isEmpty(extra2) ? "" : extra2)
                    .setTag(tag)
                    .setKey(key)
                    .setAppMd5(appMd5);
            notifyError(13060008, "", null, info);
            return info;
        }


        // 进行中，直接返回info
        if (taskMap.containsKey(key)) {
            // The running task's own info is returned, not one built from these arguments; event 1
            // changes no stored state.
            DownloadTaskInfo info = taskMap.get(key).info;
            notifyStatus(1, info);
            return info;
        }

        //A 无已下载任务或已下载任务被删除
        DownloadTaskInfo info = getTaskByKey(key);
        if (info == null) {
            info = new DownloadTaskInfo()
                    .setUrl(url)
                    .setMarkId(markId)
                    .setFilePath(filePath)
                    .setFileName(fileName)
                    .setPackageName(packageName)
                    .setExtra(extra)
                    .setExtra2(TextUtils.isEmpty(extra2) ? "" : extra2)
                    .setTag(tag)
                    .setKey(key)
                    .setAppMd5(appMd5);
            // After insert, the record is read back by key so that later updates work on the
            // stored row rather than the local object.
            boolean insertOk = dao.saveTask(info);
            if (!insertOk) {
                notifyError(13060002, "", null, info);
                return info;
            }
            //a 获取已下载任务的id
            DownloadTaskInfo temp = getTaskByKey(key);
            if (temp == null) {
                notifyError(13060011, "", null, info);
                return info;
            }
            info = temp;
        } else if (info.getStatus() == 3) {
            //B 已下载任务，文件存在且未被删除，直接返回
            File localFile = new File(info.getFilePath() + info.getFileName());
            if (localFile.exists()) {
                // A full file is confirmed by length only; event 6 reports it again and stores
                // status 3 once more.
                if (localFile.length() == info.getFileSize()) {
                    notifyStatus(6, info);
                    return info;
                }
                localFile.delete();
            }
            //文件不存在或者已经损坏，重新下载
            info.setStatus(0);
        }

        // The task is put into taskMap before it runs, so a second enqueue with the same key
        // returns it instead of starting another download.
        DownloadTask task = new DownloadTask(info);
        taskMap.put(key, task);
        notifyStatus(0, info);
        executor.execute(task);

        return info;
    }

    /**
     * cancel sets the task's cancelled flag; the worker stops at its next isActive check and keeps
     * the temp file, and unless the task was already paused, event 3 frees the key and stores
     * status 2.
     */
    public boolean pause(DownloadTaskInfo info) {
        if (info == null) {
            return false;
        }
        if (taskMap.containsKey(info.getKey())) {
            DownloadTask task = taskMap.get(info.getKey());
            task.cancel();
            return true;
        }
        return false;
    }

    /**
     * Runs the stored fields back through enqueue; every path in enqueue returns an info, so the
     * result is true whenever info is non-null.
     */
    public boolean resume(DownloadTaskInfo info) {
        if (info == null) {
            return false;
        }
        DownloadTaskInfo dti = enqueue(info.getUrl(),
                info.getMarkId(),
                info.getFilePath(),
                info.getFileName(),
                info.getPackageName(),
                info.getExtra(),
                info.getTag(),
                info.getKey(),
                info.getAppMd5(),
                info.getExtra2());

        if (null == dti) {
            return false;
        }

        return true;
    }

    public synchronized boolean update(DownloadTaskInfo info) {
        if (info == null || !dao.updateTask(info)) {
            return false;
        }
        return true;
    }

    /**
     * 保存新任务，已存在的key不变
     */
    public synchronized boolean save(DownloadTaskInfo info) {
        return info != null && dao.saveTask(info);
    }

    /**
     * The running task is marked paused first, so it stops writing and a later cancel sends no
     * event 3. Event 8 then removes the key, deletes the row and the temp file; a finished target
     * file is left on disk.
     */
    public void delete(DownloadTaskInfo info) {
        if (info == null) {
            return;
        }
        if (taskMap.containsKey(info.getKey())) {
            DownloadTask task = taskMap.get(info.getKey());
            task.pause();
        }
        notifyStatus(8, info);
    }

    /**
     * 判断任务是否下载中
     */
    public synchronized boolean isDownloading(String key) {
        // True from enqueue until event 3, 6, 7 or 8 removes the key.
        if (taskMap.containsKey(key)) {
            return true;
        }
        return false;
    }

    @Nullable
    public synchronized DownloadTaskInfo getTaskByKey(String key) {
        // Looks up by the key column, so callers must pass the same key that enqueue derived.
        String selection = "key=? ";
        String[] selectionArgs = {key};
        return dao.queryTask(selection, selectionArgs);
    }

    @Nullable
    public synchronized DownloadTaskInfo getTaskById(int id) {
        String selection = "task_id=? ";
        String[] selectionArgs = {String.valueOf(id)};
        return dao.queryTask(selection, selectionArgs);
    }

    /**
     * Maps event codes (DownloadMessage.what) onto stored status: 2 and 4 store 1, 3 stores 2, 6
     * stores 3, 7 stores 4, and 8 sets 5 and deletes the row. Events 0, 1 and 5 change nothing.
     * The ending events 3, 6, 7 and 8 also free the key for a new enqueue.
     */
    private void applyStatus(int status, DownloadTaskInfo info) {
        if (info == null) {
            return;
        }
        switch (status) {
            case 0: //开始下载
                break;
            case 1: //下载已存在
                break;
            case 2: //正在下载
                info.setStatus(1);
                dao.updateTask(info);
                break;
            case 3: //取消暂停下载
                taskMap.remove(info.getKey());
                info.setStatus(2);
                dao.updateTask(info);
                break;
            case 4: //重新下载
                info.setStatus(1);
                dao.updateTask(info);
                break;
            case 5: //下载进度
                break;
            case 6: //下载完成
                taskMap.remove(info.getKey());
                info.setStatus(3);
                dao.updateTask(info);
                break;
            case 7: //下载出错
                taskMap.remove(info.getKey());
                info.setStatus(4);
                dao.updateTask(info);
                break;
            case 8: //下载取消 删除任务与文件  库与缓存都删除;
                taskMap.remove(info.getKey());
                info.setStatus(5);
                dao.deleteTask(info.getKey());
                File tempFile = new File(info.getFilePath() + info.getFileName() + DownloadConfig.TEMP_FILE_SUFFIX);
                tempFile.delete();
                break;
        }
    }

    /**
     * 已天况改变，处理下载状态
     */
    private synchronized void notifyStatus(int status, DownloadTaskInfo info) {
        // applyStatus runs before dispatch, so observers already see the updated status and
        // taskMap.
        applyStatus(status, info);
        setChanged();
        DownloadMessage message = new DownloadMessage(status, info);
        dispatchEvent(new Event(message, info.getTag()), true);
    }

    /**
     * 下载执行异常
     */
    private synchronized void notifyError(int errorCode, String message, Throwable throwable, @NonNull DownloadTaskInfo info) {
        applyStatus(7, info);
        DownloadMessage msg = new DownloadMessage(7, info);
        msg.errorCode = errorCode;
        String errorTextMsg = info.getUrl() + "__" + message;
        if (throwable != null) {
            msg.throwable = throwable;
            errorTextMsg += "__" + throwable.toString();
        }
        msg.message = errorTextMsg;

        setChanged();
        dispatchEvent(new Event(msg, info.getTag()), true);
    }

    private static String lastPathSegment(String name) {
        // Keeps the text after the last '/' or '\\'; "a/b\\c.apk" gives "c.apk", and a name with
        // no separator gives max(-1, -1) + 1 = 0, so it comes back whole.
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(separator + 1);
    }

    /**
     * 下载进度更新
     */
    private synchronized void notifyProgress(int i, DownloadTaskInfo info) {
        // arg1 is the percent, or -1 when the length is unknown. No applyStatus call is made here,
        // so progress never writes to the database.
        DownloadMessage msg = new DownloadMessage(5, info);
        msg.arg1 = i;

        setChanged();
        dispatchEvent(new Event(msg, info.getTag()), true);
    }

    /**
     * 下载任务真正执行任务
     */
    private final class DownloadTask extends HttpTask implements HttpCallback {

        private DownloadManager manager;
        private DownloadTaskInfo info;
        private File targetFile = null;
        private File tempFile = null;
        /**
         * Set again on each attempt by configureConnection and read by prepareFile to decide
         * whether to keep the partial data.
         */
        private boolean resumed = false;

        /**
         * Set from the caller's thread by cancel and pause; the worker only polls them through
         * isActive.
         */
        private boolean cancelled = false;
        private boolean paused = false;

        /**
         * Limits the retries after a 416 response in onComplete.
         */
        private int maxRetries = 2;
        private int retryCount = 0;

        public DownloadTask(DownloadTaskInfo info) {
            super(new HttpRequest(info.getUrl(), "").setThreadName("AkDownload"));
            manager = DownloadManager.this;
            this.info = info;
            this.info.toString();
            setListener(this);

            // Files are fixed here only for a record already under way; for new or reset (status
            // 0) records, readResponse first settles the file name.
            if (!TextUtils.isEmpty(this.info.getFileName()) &&
                    this.info.getStatus() != 0) {// 已录入下载任务，文件名已就位
                targetFile = new File(this.info.getFilePath() + this.info.getFileName());
                tempFile = new File(targetFile.getAbsolutePath() + DownloadConfig.TEMP_FILE_SUFFIX);
            }
        }

        /**
         * HTTPS and HTTP connections are returned the same way; the HTTPS branch only casts.
         */
        @Override
        protected final HttpURLConnection openConnection() throws IOException {
            HttpURLConnection conn;
            final URL url = new URL(request.getUrl());
            if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            return conn;
        }

        /**
         * SneakyThrows lets a checked exception from setRequestMethod escape a method that
         * declares none.
         */
        @SneakyThrows
        @Override
        protected final HttpURLConnection configureConnection(HttpURLConnection conn) {
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            // Reset on each attempt so that a retry without a usable temp file downloads from the
            // start.
            resumed = false;

            // Resuming needs a known total size. A temp file of 4096 bytes sends "bytes=4096-"; a
            // temp file larger than the total is deleted and the download starts over.
            if (tempFile != null && tempFile.exists() && info.getFileSize() > 0) {
                if (tempFile.length() <= info.getFileSize()) {
                    resumed = true;
                    conn.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-", tempFile.length()));
                } else {
                    tempFile.delete();
                }
            }

            return super.configureConnection(conn);
        }

        @Override
        protected final byte[] readResponse(HttpURLConnection conn, int responseCode) {
            // Always returns null; the body is written to the temp file rather than returned.
            if (!isActive()) {
                return null;
            }

            if (conn != null) {
                // A missing name is taken from the response, and a fresh record re-checks its
                // given name so an existing file or temp file is never overwritten.
                if (TextUtils.isEmpty(info.getFileName())) {
                    info.setFileName(resolveFileName(info.getFilePath(), getFileNameFromResponse(conn)));
                } else if (info.getStatus() == 0) {
                    info.setFileName(resolveFileName(info.getFilePath(), info.getFileName()));
                }
                // Content-Length is used only while the size is 0; -1 leaves it 0, which later
                // disables Range and percentages.
                if (info.getFileSize() == 0) {
                    long contentLength = conn.getContentLength();
                    if (contentLength != -1) {
                        info.setFileSize(contentLength);
                    }
                }
                if (info.getStartTime() == 0) {
                    info.setStartTime(System.currentTimeMillis());
                }
                // The name, size and start time are stored before any bytes are written, so an
                // interrupted download can resume from them.
                manager.dao.updateTask(info);

                if (tempFile == null || targetFile == null) {
                    targetFile = new File(info.getFilePath() + info.getFileName());
                    tempFile = new File(targetFile.getAbsolutePath() + DownloadConfig.TEMP_FILE_SUFFIX);
                }
                // A fresh task, or an errored one with an empty temp file, sends event 2; anything
                // else counts as a resume and sends event 4. Both store status 1.
                if (info.getStatus() == 0 ||
                        (info.getStatus() == 4 && tempFile.length() == 0)) {
                    manager.notifyStatus(2, info);
                } else {
                    manager.notifyStatus(4, info);
                }

                if (prepareFile(responseCode)) { //prepare temp file and appendable
                    writeToFile(conn);
                }
            }
            return null;
        }

        // eg
        // 123.apk => 1_123.apk => 2_123.apk
        private String resolveFileName(String filePath, String urlSourceName) {
            // Only the given name is kept when neither it nor its temp file exists; otherwise
            // numbered names are tried, as in the example above.
            File file = new File(filePath + urlSourceName);
            File tempFile = new File(filePath + urlSourceName + DownloadConfig.TEMP_FILE_SUFFIX);
            if (!file.exists() && !tempFile.exists()) {
                return urlSourceName;
            }
            return uniqueFileName(filePath, urlSourceName, 1);
        }

        private String uniqueFileName(String filePath, String urlSourceName, int i) {
            while (true) {
                String newName = i + "_" + urlSourceName;
                File file = new File(filePath + newName);
                // The temp file is checked too, so a name whose download is half done is not
                // reused.
                File tempFile = new File(filePath + newName + DownloadConfig.TEMP_FILE_SUFFIX);
                if (!file.exists() && !tempFile.exists()) {
                    return newName;
                }
                i++;
            }
        }

        private String getFileNameFromResponse(HttpURLConnection conn) {
            String disposition = conn.getHeaderField("Content-Disposition");
            String fileName;

            // Quotes are stripped, and the value runs from "filename=" to the next ';' or the end:
            // `attachment; filename="a.apk"; x=1` gives "a.apk". Directories are cut off by
            // lastPathSegment.
            if (!TextUtils.isEmpty(disposition) && disposition.contains("filename=")) {
                String rawName = disposition.replace("\"", "");
                int index = rawName.indexOf("filename=");
                int semicolon = rawName.indexOf(';', index);
                if (semicolon <= 0) {
                    semicolon = rawName.length();
                }
                try {
                    fileName = lastPathSegment(rawName.substring(index + "filename=".length(), semicolon));
                    // "." or "..", or any exception while parsing, falls back to the last segment
                    // of the URL path.
                    if (".".equals(fileName) || "..".equals(fileName)) {
                        String path = conn.getURL().getPath();
                        fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    }
                } catch (Exception e) {
                    String path = conn.getURL().getPath();
                    fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
            } else {
                String path = conn.getURL().getPath();
                fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            }
            return fileName;
        }

        private boolean prepareFile(int status) { //response status
            // tempFile is always set by readResponse before this runs.
            if (!FileUtils.ensureDir(tempFile.getParentFile())) {
                manager.notifyError(13060006, tempFile.getAbsolutePath(), null, info);
                return false;
            }

            // A download that is not resumed must start from an empty file, so any old partial
            // data is dropped.
            if (!resumed) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }

            // If Range was sent but the reply is not 206, the server is sending the whole body, so
            // the old part is deleted rather than appended to.
            if (resumed && status != HttpURLConnection.HTTP_PARTIAL) {
                tempFile.delete();
            }
            try {
                FileUtils.createFile(tempFile);
                return true;
            } catch (IOException e) {
                manager.notifyError(13060006, tempFile.getAbsolutePath(), e, info);
                return false;
            }
        }

        private void writeToFile(HttpURLConnection conn) {
            InputStream input = null;
            RandomAccessFile out = null;
            try {
                input = getDecodedStream(conn);
                out = new RandomAccessFile(tempFile, "rw");
                // Writing starts at the end of the temp file: after the partial data when
                // resuming, or at 0 for a new file.
                out.seek(tempFile.length());

                byte[] buffer = new byte[4096];

                final long contentLength = info.getFileSize();
                // Counting from the existing length keeps percentages relative to the whole file:
                // size 1000, 400 already present and 100 read gives 50.
                long readLength = tempFile.length();
                int lastPercent = -1;
                if (contentLength == 0) {// 长度未明，回调进度为-1
                    if (!isActive()) {
                        return;
                    }
                    manager.notifyProgress(-1, info);
                }
                int len;
                while ((len = input.read(buffer)) != -1) {
                    // Returning here leaves the temp file in place, so a later resume can continue
                    // from its length.
                    if (!isActive()) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    readLength += len;
                    if (contentLength > 0) {
                        int percent = (int) (readLength * 100 / contentLength);
                        // Progress is sent only after at least PROGRESS_STEP points of change, and
                        // 100 is always sent.
                        if (percent - lastPercent >= DownloadConfig.PROGRESS_STEP || percent == 100) {
                            if (!isActive()) {
                                return;
                            }
                            manager.notifyProgress(percent, info);
                            lastPercent = percent;
                        }
                    }
                }
                // Both streams are closed before the move so the file is complete and no handle
                // stays open on it.
                IoUtils.closeQuietly(input, out);
                if (FileUtils.moveFile(tempFile, targetFile)) {
                    // listener is this task, so a successful move leads to onData and event 6.
                    listener.onData(200, null);
                } else {
                    manager.notifyError(13060001, tempFile.getAbsolutePath(), null, info);
                }
            } catch (FileNotFoundException e) {
                manager.notifyError(13060009, tempFile.getAbsolutePath(), e, info);
            } catch (IOException e) {
                manager.notifyError(13060007, tempFile.getAbsolutePath(), e, info);
            } catch (Exception e) {
                manager.notifyError(13060010, tempFile.getAbsolutePath(), e, info);
            } finally {
                IoUtils.closeQuietly(input, out);
            }
        }

        /**
         * A task that delete has already marked paused sends no event 3, so that delete's event 8
         * is the only one reported.
         */
        public final void cancel() {
            cancelled = true;
            if (!paused) {
                manager.notifyStatus(3, info);
            }
        }

        public final void pause() {
            paused = true;
        }

        /**
         * Checked before each write and each notification, so cancel or pause takes effect within
         * one buffer read.
         */
        private boolean isActive() {
            if (cancelled) {
                return false;
            }
            if (paused) {
                return false;
            }
            return true;
        }

        @Override
        public final void onData(int code, byte[] data) {
            info.setFinishTime(System.currentTimeMillis());
            // The size is taken from the file on disk in place of Content-Length; enqueue later
            // compares this value with the file's length.
            info.setFileSize(targetFile.length());
            // For an .apk, the package name read from the archive replaces the one given, when it
            // can be read.
            if (targetFile.getName().endsWith(".apk")) {
                String packageName = PackageUtils.getArchivePackageName(targetFile.getAbsolutePath());
                if (!TextUtils.isEmpty(packageName)) {
                    info.setPackageName(packageName);
                }
            }
            manager.notifyStatus(6, info);
        }

        // 416: 请求范围无效，删除临时文件后重试
        @Override
        public final void onComplete(HttpTask task, int responseCode) {
            // On 416 the temp file is deleted and run() starts the download again on this same
            // thread, at most maxRetries (2) times.
            if(responseCode == 416){
                if (tempFile.delete() && retryCount < maxRetries) {
                    retryCount++;
                    run();
                }
                return;
            }
            // Any other code reaching here becomes an error whose code is HTTP_ERROR_BASE plus the
            // HTTP code.
            manager.notifyError(DownloadErrorCodes.HTTP_ERROR_BASE + responseCode, "", null,info);
        }

        @Override
        public final void onFailure(HttpTask task, Throwable error, String content) {
            // The response content becomes the text of the error message.
            manager.notifyError(13060004, content, error, info);
        }

        @Override
        public final void onRetry(HttpTask task) {
        }


    }
}
