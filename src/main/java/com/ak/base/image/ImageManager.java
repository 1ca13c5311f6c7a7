/*
 * Holds one lazily built ImageWorker, backed by a new CacheConfig, behind static entry points.
 * display forwards to displayWithPlaceholder, which hands the url and view to the worker. preload
 * loads every url synchronously in a background task and reports once through
 * AppContext.runOnUiOrBackground.
 */
package com.ak.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ak.base.context.AppContext;
import com.ak.executor2.Task;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 图片加载入口：显示到View、预加载到缓存
 */
public final class ImageManager {

    /**
     * volatile so that the double-checked init publishes a fully configured worker to other
     * threads.
     */
    private static volatile ImageWorker worker;

    private ImageManager() {
    }

    public static void init(Context context) {
        if (worker != null) {
            return;
        }
        synchronized (ImageManager.class) {
            if (worker == null) {
                ImageWorker imageWorker = new ImageWorker(context) {
                    @Override
                    protected Bitmap fetchBitmap(Object data) {
                        return loadBitmapSync(data);
                    }
                };
                imageWorker.setImageCache(new CacheConfig());
                // Assigned only after the cache is set, so no thread sees a worker without one.
                worker = imageWorker;
            }
        }
    }

    /**
     * 在主线程调用
     */
    public static void display(String url, ImageView view) {
        displayWithPlaceholder(url, view, false, null);
    }

    /**
     * listener 的第二个参数表示图片是否已显示到View上；没有占位图，showPlaceholder 不改变显示
     */
    public static void displayWithPlaceholder(String url, ImageView view, boolean showPlaceholder,
                                              ImageWorker.OnImageLoadedListener listener) {
        if (view == null) {
            return;
        }
        getWorker().loadImage(url, view, listener);
    }

    /**
     * 在后台把全部图片加载到缓存，然后在主线程回调同一个列表；任一图片失败则回调失败
     */
    public static void preload(final ArrayList<String> urls, final ImageLoadListener listener) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                boolean success = true;
                // Stops at the first url that returns null: for [a, b, c] with b failing, c is
                // never loaded. An empty list counts as success.
                for (String url : urls) {
                    if (getWorker().loadBitmapSync(url) == null) {
                        success = false;
                        break;
                    }
                }
                final boolean loaded = success;
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        // listener is checked only here, so a null listener still loads every
                        // image.
                        if (listener == null) {
                            return;
                        }
                        if (loaded) {
                            listener.onLoadSuccess(urls);
                        } else {
                            listener.onLoadFailed();
                        }
                    }
                });
                return null;
            }
        });
    }

    private static ImageWorker getWorker() {
        // Falls back to AppContext's context when init was never called.
        if (worker == null) {
            init(AppContext.getContext());
        }
        return worker;
    }
}
