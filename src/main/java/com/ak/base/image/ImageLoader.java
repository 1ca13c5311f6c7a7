/*
 * Decodes a local image file into a Bitmap, turning any Throwable, including OutOfMemoryError,
 * into null.
 */
package com.ak.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片文件解码，失败返回null
 */
public final class ImageLoader {

    public static Bitmap decodeFile(String absolutePath) {
        try {
            return BitmapFactory.decodeFile(absolutePath);
        } catch (Throwable e) {
            return null;
        }
    }
}
