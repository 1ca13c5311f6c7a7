/*
 * Keeps bitmaps in an in-memory LRU and as PNG files named by the MD5 of their key. initCache
 * opens the disk directory once and counts a latch down even when it fails. Disk reads wait on
 * that latch, while writes and clears use whatever directory is set at that moment. A disk hit is
 * decoded and copied into memory.
 */
package com.ak.base.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.IoUtils;
import com.ak.base.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * 图片的内存和硬盘缓存，key 为图片地址
 */
public class CacheConfig {

    private final LruCache<String, Bitmap> memoryCache;
    private final CountDownLatch diskReady = new CountDownLatch(1);
    private File diskDir;

    public CacheConfig() {
        // The budget in KB is one eighth of the heap limit. With a 256 MB limit that is 32768 KB;
        // a 1080×1920 ARGB_8888 bitmap weighs 8100 KB, so four of them fit.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so bitmaps under 1 KB still count against the budget.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * 打开硬盘缓存目录，在后台线程执行
     */
    public void initCache() {
        try {
            File dir = new File(StorageUtils.getCachePath(), "images");
            if (dir.isDirectory() || dir.mkdirs()) {
                diskDir = dir;
            }
        } finally {
            // Counted down in finally so that waiting readers are released even if the directory
            // cannot be created; diskDir then stays null and disk lookups return null.
            diskReady.countDown();
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /**
     * 读硬盘缓存，会等待initCache完成，不能在主线程调用
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        // Blocks until initCache has run; if initCache is never called, this waits with no
        // timeout.
        File file = diskFile(key, true);
        if (file == null || !file.isFile()) {
            return null;
        }
        Bitmap bitmap = ImageLoader.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        File file = diskFile(key, false);
        // An existing file is kept, so the first bitmap written for a key is the one that stays on
        // disk.
        if (file == null || file.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write removes the partial file, so a later lookup does not decode it.
            file.delete();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public void clearCache() {
        clearMemoryCache();
        File dir = diskDir;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 文件在写入时已经落盘
     */
    public void flushCache() {
    }

    public void closeCache() {
        // Once diskDir is null, later disk lookups and writes return early; the latch stays open.
        diskDir = null;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * 解码 file:// 地址的图片，其他地址返回null
     */
    public static Bitmap decodeBitmapFromFile(String url) {
        if (url == null || !url.startsWith("file://")) {
            return null;
        }
        return ImageLoader.decodeFile(Uri.parse(url).getPath());
    }

    private File diskFile(String key, boolean wait) {
        if (key == null) {
            return null;
        }
        // Only reads wait; writes pass false and skip the disk step if initCache has not set the
        // directory yet.
        if (wait) {
            try {
                diskReady.await();
            } catch (InterruptedException e) {
                return null;
            }
        }
        File dir = diskDir;
        return dir == null ? null : new File(dir, Md5Utils.md5(key));
    }
}
