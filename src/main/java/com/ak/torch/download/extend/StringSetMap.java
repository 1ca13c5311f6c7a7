/*
 * Maps string keys to sets of strings, with the backing ConcurrentHashMap created on first access;
 * NotificationHandler uses it to restore a task's failed URLs before resuming.
 */
package com.ak.torch.download.extend;

import android.text.TextUtils;

import com.ak.base.log.AkLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {String:Set<String>}型的便捷存取式封装小类
 */
public final class StringSetMap {
    private Map<String, Set<String>> dependencies;

    /**
     * 添加依赖
     *
     * @param key     依赖的键
     * @param taskUrl 依赖的值
     */
    public final boolean addDependency(String key, String taskUrl) {
        try {
            Set<String> urlSet;
            // An empty key gets a new set, which replaces any set stored under it. A null key
            // makes ConcurrentHashMap.put throw NullPointerException, which is caught so the
            // method returns false.
            if (TextUtils.isEmpty(key)) {
                urlSet = new HashSet<>();
            } else {
                urlSet = getDependencyMap().get(key);
                // An existing non-empty set is reused and put back, so URLs build up under the
                // key, and duplicates collapse because it is a set.
                if (urlSet == null || urlSet.size() <= 0) {
                    urlSet = new HashSet<>();
                }
            }
            urlSet.add(taskUrl);
            getDependencyMap().put(key, urlSet);
            return true;
        } catch (Throwable t) {
            AkLogger.error(t);
        }

        return false;
    }

    /**
     * 获取依赖。如果没有，返回一个大小为0结实为空的Set
     *
     * @param key 依赖的键
     * @return 依赖值的集合
     */
    public final Set<String> getDependencies(String key) {
        // Returns the stored set itself, so changes to it show in the map; the empty set returned
        // on a miss is new and is not stored. A null key throws NullPointerException here, and it
        // is not caught.
        Set<String> urlSet = getDependencyMap().get(key);
        if (urlSet == null) {
            return new HashSet<>();
        }
        return urlSet;
    }

    /**
     * 删除依赖
     *
     * @param key 依赖的键
     * @return true 成功删除依赖
     */
    public final boolean removeDependencies(String key) {
        try {
            // Removing an absent key still returns true; only a thrown exception, such as one from
            // a null key, gives false.
            getDependencyMap().remove(key);
        } catch (Throwable t) {
            AkLogger.error(t);
            return false;
        }

        return true;
    }

    /**
     * 获取依赖关系列表
     * 不会返回null
     *
     * @return 依赖列表
     */
    final Map<String, Set<String>> getDependencyMap() {
        if (dependencies == null) {
            dependencies = new ConcurrentHashMap<>();
        }

        return dependencies;
    }

}
