/*
 * Grabs a still image from the start of a video inside a pooled task and hands it to a Callback.
 * It asks for the frame at time 0 with four retriever options in turn and stops at the first that
 * returns a bitmap; any runtime failure counts as no frame. The retriever is released before
 * either callback method is called, and the callback runs inside the pooled task. On SDK 13 or
 * lower the task does nothing and neither callback method is called.
 */
package com.ak.torch.videoplayer.event;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.ak.executor.ThreadPoolManager;
import com.ak.pool.PriorityRunnable;

import java.util.HashMap;

/**
 * 封面帧提取
 */

public final class FrameExtractor {

    public interface Callback {
        void onFrame(Bitmap bitmap);

        void onFailed();
    }

    public static void extractFrame(final String path, final Callback callback) {
        // The task is queued under the name capture_frame with priority 99 through
        // PriorityRunnable.
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("capture_frame", 99) {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 13) {
                    Bitmap bm = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // The header-map overload of setDataSource accepts network URLs as well as
                        // local paths; an empty map sends no extra headers.
                        retriever.setDataSource(path, new HashMap<String, String>());
                        // Each option is tried only when the one before it returned null: the
                        // closest frame, then the closest, previous and next sync frames.
                        if ((bm = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST)) == null
                                && (bm = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)) == null
                                && (bm = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC)) == null) {
                            bm = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                        }
                    } catch (RuntimeException e) {
                        // setDataSource and getFrameAtTime report unreadable sources with runtime
                        // exceptions; this turns them into the onFailed path.
                        bm = null;
                    } finally {
                        try {
                            // Errors from release are swallowed so they cannot stop the callback
                            // below from running.
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                    // onFailed is reached when all four attempts return null or the source cannot
                    // be read.
                    if (bm != null) {
                        callback.onFrame(bm);
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }
}
