/*
 * Caches ads in a static in-memory map keyed by ad id and persists their JSON as files in the
 * ad-bean directory, named by key. get checks memory first, then falls back to reading and parsing
 * the file and memoises the result. store writes both layers. saveWithCount, loadWithCount and
 * deleteFiles manage a pair of files: "01"+key holds the ad JSON and "01"+key+"_cache" holds an
 * integer count. Files read back are turned into ads by CacheKeys.parseCache, which takes the
 * platform from the first two characters of the file name, so a name without two leading digits
 * loads as null.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;
import android.util.Pair;

import com.ak.base.io.FileUtils;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.config.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     缓存api。在内存中缓存数据，同时保存到本地文件中缓存一份。
 * </p>
 */
public class FileCache {
    /**
     * 内存中的缓存
     */
    private static ConcurrentHashMap<String, BaseAd> memoryCache = new ConcurrentHashMap<>();

    /**
     * 加入缓存
     * @param bean 缓存
     */
    public static void putInMemory(final BaseAd bean) {
        if (bean != null) {
            // Whether through replace or put, the bean ends up mapped under its ad id, overwriting
            // any earlier entry.
            if (memoryCache.containsKey(bean.getAdData().getAdId())) {
                memoryCache.replace(bean.getAdData().getAdId(), bean);
            } else {
                memoryCache.put(bean.getAdData().getAdId(), bean);
            }
        }
    }

    public static void saveToFile(final String key, final BaseAd baseAd) throws IOException {
        if (!TextUtils.isEmpty(key) && baseAd != null) {
            File target = new File(StoragePaths.getAdBeanDir() + key);
            FileUtils.createFile(target);
            target.setLastModified(DateUtils.currentTimeMillisOrZero());
            FileUtils.writeFile(target, baseAd.getJson().toString());
        }
    }

    public static void saveWithCount(final String key, final BaseAd baseAd, int count) throws IOException {
        // 以两位平台ID "01" 作为key前缀
        String targetKey = "01" + key;
        // targetKey always starts with "01" and is never empty, so only the null-ad check can stop
        // the write; a null key becomes "01null" by string concatenation.
        if (!TextUtils.isEmpty(targetKey) && baseAd != null) {
            File origin = new File(StoragePaths.getAdBeanDir() + targetKey);
            FileUtils.createFile(origin);
            origin.setLastModified(DateUtils.currentTimeMillisOrZero());
            FileUtils.writeFile(origin, baseAd.getJson().toString());

            File target = new File(StoragePaths.getAdBeanDir() + targetKey + "_cache");
            FileUtils.createFile(target);
            target.setLastModified(DateUtils.currentTimeMillisOrZero());
            // The count is stored as decimal text, which loadWithCount parses back.
            FileUtils.writeFile(target, String.valueOf(count));
        }
    }

    public static void deleteFiles(final String key) {
        String targetKey = "01" + key;
        if (!TextUtils.isEmpty(targetKey)) {
            File origin = new File(StoragePaths.getAdBeanDir() + targetKey);
            FileUtils.deleteRecursively(origin);

            File target = new File(StoragePaths.getAdBeanDir() + targetKey + "_cache");
            FileUtils.deleteRecursively(target);
        }
    }

    public static Pair<Integer, BaseAd> loadWithCount(final String key) throws IOException, JSONException {
        String targetKey = "01" + key;
        // Prefixing "01" makes parseCache build the ad for platform 1.
        BaseAd result = loadFromFile(targetKey);

        if (result != null) {
            int count = 0;
            File target = new File(StoragePaths.getAdBeanDir() + targetKey + "_cache");
            if (target.exists()) {
                String content = FileUtils.readFile(target);
                try {
                    // A missing or unparseable count file leaves the count at 0; a file containing
                    // "3" yields Pair(3, ad).
                    count = Integer.parseInt(content);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return new Pair<>(count, result);
        }

        // Returns null when the ad file is absent, empty or does not parse into an ad, regardless
        // of the count file.
        return null;
    }

    /**
     * 从file中读取数据
     * @param key key
     */
    private static BaseAd loadFromFile(final String key) throws IOException, JSONException {
        if (!TextUtils.isEmpty(key)) {
            File target = new File(StoragePaths.getAdBeanDir() + key);
            if (target.exists()) {
                String content = FileUtils.readFile(target);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = new JSONObject(content);
                    // The key serves both as the file name and as the source of the platform id.
                    return CacheKeys.parseCache(key, object);
                }
            }
        }
        return null;
    }

    /**
     * 将资源保存至内存和本地。并且内存中如果有缓存，将会直接替换。
     * @param data 数据
     */
    public synchronized static void store(final BaseAd data) {
        if (data != null) {
            // Synchronised on the class; when the file write fails the in-memory copy is still
            // kept.
            try {
                putInMemory(data);
                saveToFile(data.getAdData().getAdId(), data);
            } catch (IOException e) {
                // 写文件失败时只保留内存中的缓存
            }
        }
    }

    /**
     * 如果包含，且为同一份缓存时，会替换。
     * 内存中没有，本地一定没有，所以，替换的是本地
     */
    public static void refresh(final BaseAd val) {
        if (val != null) {
            // A known ad id is replaced in memory only, while a new one goes through store and is
            // also written to disk.
            if (memoryCache.containsKey(val.getAdData().getAdId())) {
                synchronized (FileCache.class) {
                    memoryCache.replace(val.getAdData().getAdId(), val);
                }
            } else {
                store(val);
            }
        }
    }

    /**
     * 获取一个数据
     * @param key key
     * @return 数据
     */
    public static BaseAd get(final String key) {
        BaseAd result = null;

        if (!TextUtils.isEmpty(key)) {
            // A memory hit returns without touching disk; on a miss the parsed ad is memoised
            // under its own ad id, which may differ from key.
            if (memoryCache.containsKey(key)) return memoryCache.get(key);

            try {
                result = loadFromFile(key);
                if (result != null) putInMemory(result);
            } catch (IOException e) {
                // 读取失败时返回null
            } catch (JSONException e) {
                // 解析失败时返回null
            }
        }

        return result;
    }

    public FileCache() {
    }
}
