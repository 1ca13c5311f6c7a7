/*
 * Forwards dp-to-pixel conversion to ImageUtils.dpToPx.
 */
package com.ak.torch.images;

import com.ak.base.utils.ImageUtils;

public final class DimenUtils {

    public static int dpToPx(float dp) {
        return ImageUtils.dpToPx(dp);
    }
}
