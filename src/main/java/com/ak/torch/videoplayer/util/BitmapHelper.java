/*
 * Decodes an image file into a downsampled Bitmap. The requested size is first divided by screen
 * density, then only the image bounds are read. SampleSizeUtils picks a sample size from those
 * bounds, and the file is decoded again with it. Bad arguments or any throwable give null. A
 * lazily built singleton also exists, though the decode method is static and needs no instance.
 */
package com.ak.torch.videoplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ak.base.utils.ScreenUtils;

import java.io.File;

/**
 * Description : bitmap处理工具类
 */

public class BitmapHelper {
    /**
     * volatile makes double-checked locking in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BitmapHelper instance;

    public static BitmapHelper getInstance() {
        if (instance == null) {
            synchronized (BitmapHelper.class) {
                if (instance == null) {
                    instance = new BitmapHelper();
                }
            }
        }
        return instance;
    }

    private BitmapHelper() {
    }

    public static Bitmap decodeSampledBitmap(File bmpFile, int reqWidth, int reqHeight) {
        try {
            // A null or missing file, or a width or height of zero or less, returns null without
            // decoding.
            if (bmpFile == null || !bmpFile.exists()
                    || reqWidth <= 0 || reqHeight <= 0) {
                new StringBuilder("BitmapHelper:illegal arguments, with:").append(reqWidth).append(" height:").append(reqHeight);
                return null;
            }
            // Example: reqWidth 1080 at density 3.0 becomes 360; the cast truncates any fraction.
            reqWidth = (int) (reqWidth / ScreenUtils.getDensity());
            reqHeight = (int) (reqHeight / ScreenUtils.getDensity());

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bmpFile.getAbsolutePath(), options);

            options.inSampleSize = SampleSizeUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            // Has to be cleared before the second decode, or decodeFile would again return no
            // bitmap.
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(bmpFile.getAbsolutePath(), options);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
