package com.ak.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.ImageView;

import com.ak.base.io.IoUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a memory and disk cache, running the work in a background
 * thread and setting a placeholder image.
 */
public abstract class ImageWorker {

    private static final String TAG = "ImageWorker";
    protected Resources resources;
    private CacheConfig cache;
    private Bitmap placeholder;
    private final Object workLock = new Object();

    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    /**
     * Load an image specified by the data parameter into an ImageView. A memory and disk
     * cache will be used if an {@link CacheConfig} has been added
     * using {@link ImageWorker#setImageCache(CacheConfig)}. If the image is found in the
     * memory cache, it is set immediately, otherwise an {@link AsyncTask} will be created
     * to asynchronously load the bitmap.
     *
     * @param data      The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public final void loadImage(Object data, ImageView imageView, OnImageLoadedListener onImageLoadedListener) {
        // Null data leaves the ImageView and any running task untouched.
        if (data == null) {
            return;
        }

        Bitmap bitmap = null;

        if (cache != null) {
            // The same String.valueOf(data) key is used for the memory cache, the disk cache and
            // the download task.
            bitmap = cache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (bitmap != null) {
            // A memory hit is shown synchronously, and the listener is told it was shown.
            imageView.setImageBitmap(bitmap);
            if (onImageLoadedListener != null) {
                onImageLoadedListener.onImageLoaded(bitmap, true);
            }
        } else {
            // false means a task for the same URL is already bound to this view, so nothing new is
            // started.
            if (cancelPotentialWork(data, imageView)) {
                final BitmapDownloadTask task = new BitmapDownloadTask(String.valueOf(data), imageView, onImageLoadedListener);
                // The placeholder drawable carries the task, which is how later calls and the task
                // itself find out which load the view currently belongs to.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholder, task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(ImageExecutors.EXECUTOR);
            }
        }
    }

    /**
     * 同步加载图片
     */
    @WorkerThread
    public final Bitmap loadBitmapSync(Object data) {
        if (data == null) {
            return null;
        }

        Bitmap bitmap = null;

        if (cache != null) {
            bitmap = cache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (bitmap != null) {
            return bitmap;

        } else {
            String url = String.valueOf(data);
            try {
                if (cache != null) {
                    bitmap = cache.getBitmapFromDiskCache(url);
                }

                if (bitmap == null && url.startsWith("file://")) {
                    bitmap = CacheConfig.decodeBitmapFromFile(url);
                }

                if (bitmap == null && url.startsWith("http")) {
                    bitmap = downloadBitmap(url);
                }

                if (bitmap != null && cache != null) {
                    cache.addBitmapToCache(url, bitmap);
                }
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "loadImageSync exeception ", e);
            }

            return bitmap;
        }
    }

    /**
     * Subclasses should override this to define any processing work that must happen to produce
     * the final bitmap. This will be executed in a background thread and be long running. For
     * example, you could resize a large bitmap here, or pull down an image from the network.
     *
     * @param data The data to identify which image to process.
     */
    protected abstract Bitmap fetchBitmap(Object data);

    /**
     * Set placeholder bitmap that shows when the the background thread is running.
     */
    public final void setPlaceholder(Bitmap bitmap) {
        placeholder = bitmap;
    }

    /**
     * Adds an {@link CacheConfig} to this worker and initializes it in a background thread.
     */
    public final void setImageCache(CacheConfig cacheConfig) {
        // Code 1 selects initCache. The cache field is usable right away, while its initialization
        // finishes in the background.
        cache = cacheConfig;
        new CacheAsyncTask().execute(1);
    }

    /**
     * 5-second connect and read timeouts. Only a 200 response is decoded. Other statuses and any
     * exception return null. Stream and connection are closed on every path.
     */
    private static Bitmap downloadBitmap(String url) {

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Returns true when a new task should be started for this view.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapDownloadTask bitmapWorkerTask = (BitmapDownloadTask) getBitmapTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;

    }

    private static AsyncTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapTask();
            }
        }

        return null;
    }

    /**
     * Holds the task weakly, so the drawable does not keep the task alive. Once the task is
     * collected, getBitmapTask returns null.
     */
    private static final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<AsyncTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<AsyncTask>(task);
        }

        public AsyncTask getBitmapTask() {
            return taskReference.get();
        }
    }

    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Object mData;
        private final OnImageLoadedListener mOnImageLoadedListener;

        public BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            mOnImageLoadedListener = null;
        }

        public BitmapWorkerTask(Object data, ImageView imageView,
                                OnImageLoadedListener listener) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mOnImageLoadedListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d(TAG, "doInBackground - starting work");

            Bitmap bitmap = null;
            String key = String.valueOf(mData);
            synchronized (workLock) {

            }
            try {
                // Disk lookup and fetch are skipped once the task is cancelled or the view has
                // moved to another task.
                if (cache != null && !isCancelled()
                        && getAttachedImageView() != null) {
                    bitmap = cache.getBitmapFromDiskCache(key);
                }

                // If the bitmap was not found in the cache, then let the
                // sub-class process the bitmap
                if (bitmap == null && !isCancelled()
                        && getAttachedImageView() != null) {
                    bitmap = fetchBitmap(mData);
                }

            } catch (OutOfMemoryError e) {
                Log.w(TAG, "BitmapWorkerTask doInBackground exeception ", e);
            }

            // If the bitmap was processed and the image cache is available,
            // then add the processed
            // bitmap to the cache for future use. Note we don't check if the
            // task was cancelled
            // here, if it was, and the thread is still running, we may as well
            // add the processed
            // bitmap to our cache as it might be used again in the future
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(key, bitmap);
            }

            Log.d(TAG, "doInBackground - finished work");

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // if cancel was called on this task then the
            // task should be dropped
            if (isCancelled()) {
                bitmap = null;
            }

            boolean isShow = false;

            // Return early if the ImageView has disappeared.
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                Log.d(TAG, "onPostExecute - setting bitmap");
                isShow = true;
                imageView.setImageBitmap(bitmap);

            }

            // The listener is called even when nothing was shown. isShow tells whether the bitmap
            // reached the view.
            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener.onImageLoaded(bitmap, isShow);
            }

        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (workLock) {
                workLock.notifyAll();
            }
        }

        /**
         * Returns the view only while its AsyncDrawable still references this task. A recycled
         * view yields null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) getBitmapTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }

    }

    private class BitmapDownloadTask extends AsyncTask<Object, Integer, Bitmap> {

        private final String url;

        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener mOnImageLoadedListener;

        /**
         * Without a view, getAttachedImageView always returns null, so the disk lookup is skipped
         * but the file decode and download still run.
         */
        public BitmapDownloadTask(String url) {
            this.url = url;
            this.imageViewReference = null;
            this.mOnImageLoadedListener = null;
        }

        public BitmapDownloadTask(String url, ImageView imageView, OnImageLoadedListener listener) {
            this.url = url;
            this.imageViewReference = new WeakReference<>(imageView);
            this.mOnImageLoadedListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            String key = String.valueOf(url);
            synchronized (workLock) {

            }
            Bitmap bitmap = null;
            try {
                // The disk cache is consulted only while this task is still bound to its view.
                if (cache != null && !isCancelled()
                        && getAttachedImageView() != null) {
                    bitmap = cache.getBitmapFromDiskCache(key);
                }

                // If the bitmap was not found in the cache, try a local file
                if (bitmap == null && !isCancelled()) {
                    bitmap = CacheConfig.decodeBitmapFromFile(url);
                }

                if (bitmap == null && !isCancelled()) {
                    bitmap = downloadBitmap(url);
                }

            } catch (OutOfMemoryError e) {
                Log.w(TAG, "BitmapWorkerTask doInBackground exeception ", e);
            }

            // If the bitmap was processed and the image cache is available,
            // then add the processed
            // bitmap to the cache for future use. Note we don't check if the
            // task was cancelled
            // here, if it was, and the thread is still running, we may as well
            // add the processed
            // bitmap to our cache as it might be used again in the future
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(key, bitmap);
            }

            Log.d(TAG, "doInBackground - finished work by download");

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (isCancelled()) {
                bitmap = null;
            }

            boolean isShow = false;

            // Return early if the ImageView has disappeared.
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                Log.d(TAG, "onPostExecute - setting bitmap");
                isShow = true;
                imageView.setImageBitmap(bitmap);

            }

            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener.onImageLoaded(bitmap, isShow);
            }
            Log.e(TAG, "downloadtask bitmap: " + bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (workLock) {
                workLock.notifyAll();
            }
        }

        private ImageView getAttachedImageView() {
            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                BitmapDownloadTask bitmapWorkerTask = (BitmapDownloadTask) getBitmapTask(imageView);
                if (this == bitmapWorkerTask) {
                    return imageView;
                }

            }
            return null;
        }
    }

    /**
     * Called when the loading of an image has finished.
     */
    public interface OnImageLoadedListener {

        /**
         * Notifies the target that the resource has finished loading.
         */
        void onImageLoaded(Bitmap bitmap, boolean shown);
    }

    /**
     * 在后台线程执行缓存的初始化、清除缓存、刷新硬盘、关闭缓存和清除内存等操作
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // Codes: 0 clear, 1 init, 2 flush, 3 close, 4 clear memory. Other values do nothing.
            // params[0] must be an Integer.
            switch ((Integer) params[0]) {
                case 0:
                    clearCache();
                    break;
                case 1:
                    initCache();
                    break;
                case 2:
                    flushCache();
                    break;
                case 3:
                    closeCache();
                    break;
                case 4:
                    clearMemoryCache();
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Initializes the disk cache. Note that this includes disk access so this method should not be
     * executed on the main/UI thread. By default an {@link ImageWorker}
     * does not initialize the disk cache when it is created, instead you should call
     * {@link ImageWorker#setImageCache(CacheConfig)} to
     * initialize it via a background thread.
     */
    protected final void initCache() {
        if (cache != null) {
            cache.initCache();
        }
    }

    /**
     * Clears the image cache.
     */
    protected final void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    /**
     * Flushes the disk cache.
     */
    protected final void flushCache() {
        if (cache != null) {
            cache.flushCache();
        }
    }

    /**
     * Closes the disk cache.
     */
    protected final void closeCache() {
        if (cache != null) {
            cache.closeCache();
            // After closing, loads run without any cache until setImageCache is called again.
            cache = null;
        }
    }

    /**
     * Clears the memory cache.
     */
    protected final void clearMemoryCache() {
        if (cache != null) {
            cache.clearMemoryCache();
        }
    }
}
