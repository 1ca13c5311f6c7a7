/*
 * Downloads URLs into directories on a shared five-thread pool and reports each result through a
 * DownloadListener2. download first checks for an earlier file whose name contains the URL's MD5
 * and reuses it; otherwise it records a DownloadTask under a unique key in taskMap and runs it.
 * The task streams the body into a ".tmp" file, then renames it to the final name. Every outcome
 * goes through notifyFailed or notifyCompleted, which clear the key so the same download can be
 * requested again. Names from resolveFileName follow the md5-of-url pattern that isMatchingFile
 * looks for.
 */
package com.ak.torch.base.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * 文件下载器
 *
 */
public class FileDownloader {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static FileDownloader instance;
    private ThreadPoolExecutor executor = null;
    private ConcurrentHashMap<String, DownloadTask> taskMap = null;

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null)
                    instance = new FileDownloader();
            }
        }
        return instance;
    }

    /**
     * At most five downloads run at once; further tasks queue. Idle threads exit after 10 seconds,
     * because core threads are allowed to time out.
     */
    private FileDownloader() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        this.taskMap = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so the check for an existing key and the insertion into taskMap happen as one
     * step. Without a unique key, url+saveDir is used, so the same URL into two directories makes
     * two tasks.
     */
    public synchronized void download(String url, String saveDir, String fileName, String unique, DownloadListener2 job) {
        if (TextUtils.isEmpty(unique)) {
            unique = url + saveDir;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            notifyFailed(unique, "url invalid", job);
            return;
        }
        // A second request for a key that is still in progress returns silently; its listener is
        // never called.
        if (taskMap.containsKey(unique)) return;
        Resource<File> res = findCachedFile(saveDir, url);
        // IDLE here means a matching file was found on disk; LOADING means a download is needed.
        if (res.status == Resource.Status.IDLE) {
            notifyCompleted(unique, (File) res.data, job);
        } else {
            DownloadTask task = new DownloadTask(url, unique, saveDir, fileName, job);
            taskMap.put(unique, task);
            executor.execute(task);
        }
    }

    /**
     * Returns the first file in the directory whose name contains md5(url) and does not end in
     * ".tmp". A missing directory gives null from listFiles and counts as not found.
     */
    private static Resource<File> findCachedFile(String path, String url) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        Resource<File> fileResource = new Resource<>();
        fileResource.status = Resource.Status.LOADING;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (isMatchingFile(files[i].getName(), url)) {
                    fileResource.status = Resource.Status.IDLE;
                    fileResource.data = files[i];
                    return fileResource;
                }
            }
        }
        return fileResource;
    }

    /**
     * 判断本地文件是否匹配url：不是.tmp临时文件，且文件名包含url的MD5
     *
     * @param fileName 要判断的文件名
     * @param url      需要下载的url
     * @return 是否匹配
     */
    public static boolean isMatchingFile(String fileName, String url) {
        // Names of four characters or fewer are rejected outright, so they never match.
        if (fileName.length() > 4) {
            String tempIdentity = fileName.substring(fileName.length() - 4, fileName.length());
            if (!tempIdentity.equals(".tmp") && fileName.contains(Md5Utils.md5(url)))
                return true;
        }
        return false;
    }

    /**
     * Clearing the key before calling the listener lets the listener start the same download
     * again.
     */
    private void notifyFailed(String unique, String msg, DownloadListener2 job) {
        taskMap.remove(unique);
        if (job != null) job.onFailed(unique, msg);
        AkLogger.debug("sdownload failed:" + unique + "\n" + msg);
    }

    private void notifyCompleted(String unique, File file, DownloadListener2 job) {
        taskMap.remove(unique);
        if (job != null) job.onCompleted(unique, file);
        AkLogger.debug("sdownload completed:" + unique);
    }

    // 解析文件名
    static String resolveFileName(String originalUrl, HttpURLConnection conn) {
        String extension = null;
        String contentType = conn.getHeaderField("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            String temp = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (!TextUtils.isEmpty(temp)) {
                extension = temp;
            } else if (contentType.equals("image/webp")) {
                extension = "webp";
            }
        }
        if (TextUtils.isEmpty(extension)) {
            String disposition = conn.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(disposition) && disposition.contains("filename=")) {
                disposition = disposition.replace("\"", "");
                int start = disposition.indexOf("filename=");
                // With no ';' after the filename, the name runs to the end. Example: attachment;
                // filename="a.png" loses its quotes, so the text after "filename=" (9 chars) is
                // "a.png", giving "png".
                int end = disposition.indexOf(';', start);
                if (end <= 0) end = disposition.length();
                String filename = disposition.substring(start + 9, end);
                // With no dot, lastIndexOf gives -1, so idx is 0 and the whole filename is taken
                // as the extension.
                int idx = filename.lastIndexOf(".") + 1;
                if (filename.length() > idx) {
                    extension = filename.substring(idx);
                }
            }
        }
        if (TextUtils.isEmpty(extension))
            extension = MimeTypeMap.getFileExtensionFromUrl(originalUrl);
        return Md5Utils.md5(originalUrl) + "." + extension;
    }

    /**
     * Runs one download; its fields hold the streams and files so the catch and finally blocks can
     * clean up.
     */
    private final class DownloadTask implements Runnable {
        private String url;
        private String key;
        private String saveDir;
        private String fileName;
        private DownloadListener2 job;
        private File target;
        private InputStream is = null;
        private FileOutputStream os = null;
        private File temp;

        public DownloadTask(String url, String key, String saveDir, String fileName, DownloadListener2 job) {
            this.url = url;
            this.key = key;
            this.saveDir = saveDir;
            this.fileName = fileName;
            this.job = job;
        }

        @Override
        public final void run() {
            try {
                URL httpUrl = new URL(url);
                HttpURLConnection conn;
                if (httpUrl.getProtocol().equalsIgnoreCase("HTTPS")) {
                    conn = (HttpsURLConnection) httpUrl.openConnection();
                } else {
                    conn = (HttpURLConnection) httpUrl.openConnection();
                }
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                // Reading headers in resolveFileName causes the connection to be made before the
                // target path is known.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = resolveFileName(url, conn);
                }
                // saveDir is joined by concatenation, so it must end in a separator.
                target = new File(saveDir + fileName);
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                    if (!target.getParentFile().exists()) {
                        notifyFailed(key, "mkdir fail:" + target.getParentFile().getAbsolutePath(), job);
                        return;
                    }
                }
                // An existing target counts as done without reading the body; this also covers
                // names given by the caller, which findCachedFile might not match.
                if (target.exists()) {
                    notifyCompleted(key, target, job);
                    return;
                }
                // Writing to a ".tmp" file keeps isMatchingFile from treating an unfinished
                // download as cached; any leftover temp file is replaced.
                temp = new File(target.getPath() + ".tmp");
                if (temp.exists()) temp.delete();
                temp.createNewFile();
                is = conn.getInputStream();
                os = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                // Checked again because the target may have appeared while the body was
                // downloading; in that case the existing file is reported.
                if (target.exists()) {
                    notifyCompleted(key, target, job);
                    return;
                }
                boolean ok = temp.renameTo(target);
                if (ok) {
                    notifyCompleted(key, target, job);
                } else {
                    notifyFailed(key, "rename fail:" + target.getAbsolutePath(), job);
                }
            } catch (Throwable e) {
                // On any error the partial temp file is removed before reporting the failure.
                if (temp != null) temp.delete();
                notifyFailed(key, "exception:" + Log.getStackTraceString(e), job);
            } finally {
                // Both streams are closed in every case; close errors are ignored.
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }
}
