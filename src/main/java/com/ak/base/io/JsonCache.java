/*
 * Keeps objects in a concurrent map keyed by keyOf and mirrors them to files under getDirectory(),
 * in one of three storage modes chosen by the subclass. get looks in memory first and then falls
 * back to one file on disk. contains triggers a one-time load of every stored item. add, update
 * and remove change the map and the files together, and all public methods synchronize on the
 * instance. Paths are joined by string concatenation, so getDirectory must end with a separator.
 */
package com.ak.base.io;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class JsonCache<T> {
    private ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<String, T>();

    /**
     * Opening a path always tries to create the file and its parent directories, so looking up an
     * absent key creates an empty file under that name.
     */
    private static File fileForPath(String path) {
        try {
            File file = new File(path);
            FileUtils.createFile(file);
            return file;
        } catch (Throwable t) {
            return null;
        }
    }

    // 存储方式：1 所有数据存于一个JSON文件；2 每项一个JSON文件；3 每项一个文件，文件名即数据
    protected abstract int getStorageMode();

    protected abstract String getDirectory();

    protected abstract String getFileName();

    protected abstract String keyOf(T t);

    protected abstract T fromJson(JSONObject content);

    protected abstract JSONObject toJson(T t);

    /**
     * Modes 2 and 3 name each file after the item's key; every other mode uses the single shared
     * getFileName.
     */
    private String fileNameFor(T t) {
        switch (getStorageMode()) {
            case 2:
            case 3:
                return keyOf(t);
            default:
                return getFileName();
        }
    }

    private void putInMemory(T t) {
        cache.put(keyOf(t), t);
    }

    private void writeToDisk(T t) {
        try {
            // In mode 1 the shared file is overwritten with this one item's JSON, so it holds a
            // single item. In mode 3 creating the file named by the key is the whole write.
            File file = fileForPath(getDirectory() + fileNameFor(t));
            if (file != null && file.exists()) {
                switch (getStorageMode()) {
                    case 1:
                    case 2:
                        JSONObject json = toJson(t);
                        FileUtils.writeFile(file, json.toString());
                        break;
                    case 3:
                        break;
                }
            }
        } catch (Throwable t2) {
        }
    }

    private T readFromDisk(String key) {
        try {
            String fileName = getDirectory();
            switch (getStorageMode()) {
                case 2:
                case 3:
                    fileName += key;
                    break;
                default:
                    fileName += getFileName();
                    break;
            }
            File file = fileForPath(fileName);
            if (file != null && file.exists()) {
                String content = FileUtils.readFile(file);
                if (!TextUtils.isEmpty(content)) {
                    switch (getStorageMode()) {
                        case 1:
                        case 2:
                            // Mode 3 files have no content, so the empty check above already
                            // returns null for them, and get in that mode finds only items held in
                            // memory.
                            return fromJson(new JSONObject(content));
                        case 3:
                            break;
                    }
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    private boolean loaded = false;

    /**
     * The flag is set even when loadAll fails, because loadAll swallows every error; a failed load
     * is therefore not retried.
     */
    private synchronized ConcurrentHashMap<String, T> ensureLoaded() {
        if (!loaded) {
            loadAll();
            loaded = true;
        }
        return cache;
    }

    private ConcurrentHashMap<String, T> loadAll() {
        try {
            switch (getStorageMode()) {
                case 1: {
                    File file = fileForPath(getDirectory() + getFileName());
                    if (file != null && file.exists()) {
                        String content = FileUtils.readFile(file);
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject json = new JSONObject(content);
                            putInMemory(fromJson(json));
                        }
                    }
                }
                break;
                case 2: {
                    File file = new File(getDirectory());
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            // Every directory entry is parsed as JSON. An entry that throws ends
                            // the loop through the outer catch, so later files stay unloaded.
                            for (File itemFile : files) {
                                String content = FileUtils.readFile(itemFile);
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject json = new JSONObject(content);
                                    putInMemory(fromJson(json));
                                }
                            }
                        }
                    }
                }
                break;
                case 3: {
                    File file = new File(getDirectory());
                    if (file.exists() && file.isDirectory()) {
                        String[] children = file.list();
                        if (children != null && children.length > 0) {
                            for (String fileName : children) {
                                if (!TextUtils.isEmpty(fileName)) {
                                    // The file name itself is stored as the item, so this mode
                                    // assumes T is String; the unchecked cast does not verify that
                                    // here.
                                    putInMemory((T) fileName);
                                }
                            }
                        }
                    }
                }
                break;
            }
        } catch (Throwable t) {
        }
        return cache;
    }

    public final synchronized void add(T object) {
        // A key already in memory makes add do nothing, while a key stored only on disk does not
        // count. update is the way to overwrite an item.
        if (object != null && !cache.containsKey(keyOf(object))) {
            putInMemory(object);
            writeToDisk(object);
        }
    }

    public final synchronized void remove(T object) {
        if (object != null) {
            String key = keyOf(object);
            cache.remove(key);
            try {
                // In mode 1 the path is the shared file, so removing any item deletes the whole
                // stored file.
                File file = fileForPath(getDirectory() + fileNameFor(object));
                if (file != null && file.exists()) {
                    switch (getStorageMode()) {
                        case 1:
                        case 2:
                        case 3:
                            file.delete();
                            break;
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    public final synchronized T get(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
            T stored = readFromDisk(key);
            if (stored != null) {
                putInMemory(stored);
                return stored;
            }
        }
        return null;
    }

    public final synchronized void update(T t) {
        if (t != null) {
            String key = keyOf(t);
            // Both branches leave the object in memory, and the write that follows runs in both
            // cases, so update also overwrites an item already stored.
            if (cache.containsKey(key)) {
                cache.replace(key, t);
            } else {
                add(t);
            }
            writeToDisk(t);
        }
    }

    public final synchronized boolean contains(String key) {
        // Unlike get, contains sees every item stored on disk because of the one-time full load.
        return ensureLoaded().containsKey(key);
    }

}
