/*
 * Picks a power-of-two decode sample size from the image bounds held in BitmapFactory.Options and
 * a requested size.
 */
package com.ak.torch.videoplayer.util;

import android.graphics.BitmapFactory;

/**
 * 计算图片解码的采样率
 */
public final class SampleSizeUtils {

    /**
     * Halves the size (power of two) while both halved dimensions still reach the request, e.g.
     * 4000x3000 for 1000x750 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads outWidth and outHeight, so the options must already hold the bounds, for example
        // from a decode with inJustDecodeBounds.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The loop tests half sizes, so 1999x1999 requested at 1000x1000 gives 1: the half is 999,
        // which is below 1000.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
