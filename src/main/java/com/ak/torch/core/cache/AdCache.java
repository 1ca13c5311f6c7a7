/*
 * Keeps one process-wide pool of precached ads, grouped by slot id with one AdRotator per slot,
 * and mirrors each pooled ad as a ".dat" JSON file in the internal precache directory. The file is
 * named by slot id followed by ad id. cacheToDisk writes and pools the ad chained after a given
 * one. cleanExpired deletes old files and reloads the rest, and get lazily loads the files
 * matching the requested id until the first successful load, then pulls the slot rotator's next
 * ad. remove drops an ad from both the pool and disk. The shared loaded flag, set by loadFile,
 * stops get from rescanning the directory.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.download.DownloadManager;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.pool.AdRotator;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 广告缓存类
 */
public final class AdCache {
    
    /**
     * Maps slot id to its rotator; entries are added only through addToPool and read by get and
     * remove.
     */
    private ConcurrentHashMap<String, AdRotator> cachePool;
    
    /**
     * Set true once loadFile builds any ad with a package name, whether that file is then kept or
     * deleted; nothing resets it, so get scans disk only until then.
     */
    private boolean loaded = false;
    
    private AdCache() {
        cachePool = new ConcurrentHashMap<>();
    }
    
    /**
     * 获取实例
     */
    public static AdCache getInstance() {
        // The instance is created when Holder is first touched, so construction is lazy and made
        // thread-safe by JVM class initialisation.
        return Holder.instance;
    }

    /**
     * 缓存到本地
     * @param ad 广告
     */
    public final void cacheToDisk(BaseAd ad) {
        // Only ads whose data reports cache mode 1 qualify, and the ad that gets written is the
        // one returned by getNext, not the argument itself; a null argument does nothing.
        if (ad != null && ad.getAdData().getCacheMode() == 1) {
            BaseAd cache = ad.getNext();
            if (cache == null) {
                return;
            }
            
            try {
                // The name is slot id concatenated with ad id, e.g. slot "s1" and ad "a9" give
                // "s1a9.dat"; remove rebuilds the same path, and get finds it by its slot-id
                // start.
                String saveName = cache.getMeta().getSlotId() + cache.getAdData().getAdId();
                File cacheFile = new File(StoragePaths.getInternalPrecacheDir() + saveName + ".dat");
                // An existing file means this slot/ad pair is already cached, so neither the file
                // nor the pool is touched again, and this path never adds the same ad twice.
                if (!FileUtils.isExistingFile(cacheFile)) {
                    cache.getMeta().updateCacheTime();
                    
                    FileUtils.writeFile(cacheFile, cache.getJson().toString());
                    addToPool(cache.getMeta().getSlotId(), cache);
                    
                    String mess = "cache content: " + cache.getJson().toString();
                    mess = "cache file: " + cacheFile.getAbsolutePath();
                }
                
            } catch (IOException e) {
                // If writeFile throws, addToPool is skipped, so the pool gains nothing that has no
                // file behind it.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 清楚过期数据
     */
    public final void cleanExpired() {
        // A null prefix selects every ".dat" file, oldest first.
        File[] cacheFiles = listCacheFiles(null);
        if (cacheFiles != null && cacheFiles.length > 0) {
            long now = DateUtils.currentTimeMillisOrZero();
            for (File file : cacheFiles) {
                // 超过7天的缓存文件直接删除
                if (now - file.lastModified() > 604800000L) {
                    file.delete();
                }
                else {
                    // Files still within the age limit are reparsed, and loadFile either pools
                    // them or deletes them.
                    loadFile(file);
                }
            }
        }
    }

    /**
     * Lists the ".dat" files in the precache directory, optionally only those whose lower-cased
     * names start with prefix, sorted by ascending last-modified time; the result is null when the
     * directory cannot be listed.
     */
    private static File[] listCacheFiles(final String prefix) {
        File cacheDir = new File(StoragePaths.getInternalPrecacheDir());
        File[] cacheFiles = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String filename = f.getName().toLowerCase();
                if (TextUtils.isEmpty(prefix)) {
                    return filename.endsWith(".dat");
                }
                return (filename.endsWith(".dat")
                        && filename.startsWith(prefix));
            }
        });

        if (cacheFiles != null) {
            String mess = prefix + "loadCacheFile " + cacheFiles.length;

            Arrays.sort(cacheFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // The long difference is reduced to its sign instead of being cast to int, so
                    // a gap such as 3,000,000,000 ms cannot wrap negative and invert the order.
                    long l = ((File) o1).lastModified() - ((File) o2).lastModified();
                    if (l > 0) {
                        return 1;
                    } else if (l == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });
        }

        return cacheFiles;
    }

    /**
     * 从文件加载缓存
     * @param cacheFile 缓存文件
     */
    private void loadFile(File cacheFile) {
        // Any failure while reading, parsing or building the ad is logged and the file is left in
        // place.
        try {

            String content = FileUtils.readFile(cacheFile);
            JSONObject json = new JSONObject(content);
            String mess = "cached: " + json.toString();
            BaseAd cached = AdInvoker.getInstance().createAd(1, json);
            // Ads without an app package name are neither pooled nor deleted and do not set
            // loaded.
            if (cached != null && !TextUtils.isEmpty(cached.getAdData().getAppInfo().packageName)) {
                //更新缓存时间
                cached.getMeta().updateCacheTime();

                //如果文件已经被下载至本地，则细装进缓存池
                DownloadTaskInfo info = DownloadManager.getInstance().getTaskByKey(cached.getAdData().getDownloadKey());
                //file本地地址
                if (info == null || PackageUtils.isPackageInstalled(cached.getAdData().getAppInfo().packageName)
                        || !new File(info.getFilePath() + info.getFileName()).exists()) {
                    // The file is deleted when there is no download task for the ad's key, when
                    // the app is already installed, or when the downloaded file at path plus name
                    // is gone; only an ad with a present, not yet installed download is pooled.
                    mess = "缓存被删了： " + cacheFile.getAbsolutePath();
                    cacheFile.delete();
                }
                else {
                    addToPool(cached.getMeta().getSlotId(), cached);
                    mess = "load from Sdcard。。。: " + cached.getJson().toString() + (cached.getAdData().getDownloadKey());
                }

                loaded = true;
            }
        } catch (Exception e) {
            AkLogger.error(e);
            e.printStackTrace();
        }
    }
    
    /**
     * 获取缓存
     * @param adId 广告位
     */
    public final BaseAd get(String adId) {
        // A null or empty id returns null without touching disk.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        
        BaseAd cache = null;
        if (!loaded) {
            //先把该广告位的本地缓存加载到内存里面。
            File[] caches = listCacheFiles(adId);
            // Until loaded becomes true, every call rescans the files whose names start with adId,
            // which relies on cacheToDisk putting the slot id first in each name.
            if (caches != null && caches.length > 0) {
                for (File file : caches) {
                    loadFile(file);
                }
            }
        }
        
        if (cachePool == null || cachePool.size() == 0) {
            return null;
        }
        
        if (cachePool.containsKey(adId)) {
            AdRotator loader = cachePool.get(adId);
            // nextAd is asked only when the rotator holds at least one ad; otherwise the result
            // stays null, and the rotator chooses which ad comes next.
            if (loader != null && loader.getAds().size() > 0) {
                String mess = "get cached in the cache pool 1 " + loader.toString();
                cache = loader.nextAd();
                mess = "get cached in the cache pool 2 " + loader.toString();
                cachePool.put(adId, loader);
            }
        }

        return cache;
    }
    
    /**
     * The first ad for a slot creates its rotator, and later ads append to that same rotator.
     */
    private void addToPool(String meta, BaseAd cache) {
        if (!cachePool.containsKey(meta)) {
            AdRotator loader = new AdRotator();
            loader.addAd(cache);
            cachePool.put(meta, loader);
        }
        else {
            AdRotator loader = cachePool.get(meta);
            if (loader != null) {
                loader.addAd(cache);
                cachePool.put(meta, loader);
            }
        }
    }
    
    /**
     * 删除内部缓存数据
     * @param cache 缓存
     */
    public final void remove(BaseAd cache) {
        // The slot id is read before any check, so a null cache throws NullPointerException.
        String meta = cache.getMeta().getSlotId();
        if (cachePool == null) {
            return;
        }
        
        if (!cachePool.containsKey(meta)) {
            return;
        }
        
        AdRotator loader = cachePool.get(meta);
        if (loader != null) {
            loader.removeAd(cache);
            cachePool.put(meta, loader);
        }
        
        // The disk file is removed only when the slot has a pool entry, because the earlier
        // returns skip this step.
        File file = new File(StoragePaths.getInternalPrecacheDir() + meta + cache.getAdData().getAdId() + ".dat");
        if (FileUtils.isExistingFile(file)) {
            file.delete();
        }
    }

    /**
     * auto init instance class;
     */
    private final static class Holder {
        private final static AdCache instance = new AdCache();
    }
}
