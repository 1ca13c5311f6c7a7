/*
 * Corner badge image stretched to its bounds, with dp-based padding, plus static size helpers that
 * callers use when laying it out.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.widget.ImageView;

import com.ak.torch.images.IconBitmaps;

/**
 * 媒体区域右上角的广告角标
 */
public class AdCornerLogoView extends ImageView {

    public AdCornerLogoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setImageDrawable(IconBitmaps.cornerIcon);
        // 图标靠右上角，左下留出点击区域
        int inset = AdLayoutSpecs.dp(5);
        // Example: at density 2 the inset is 10px, applied to the left and bottom only.
        setPadding(inset, 0, 0, inset);
    }

    /**
     * 角标宽度
     */
    public static int getIconSize() {
        return AdLayoutSpecs.dp(20);
    }

    /**
     * 角标高度
     */
    public static int getIconPadding() {
        return AdLayoutSpecs.dp(20);
    }

    /**
     * 图标在角标区域内居中
     */
    public void setCentered() {
        // Integer halving: at density 3, dp(5) is 15, so the inset becomes 7px on every side.
        int inset = AdLayoutSpecs.dp(5) / 2;
        setPadding(inset, inset, inset, inset);
    }
}
