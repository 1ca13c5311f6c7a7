/*
 * Supplies every video and reward-video control icon as a GradientDrawable built in code, with no
 * image resources. Each one is a single ARGB color in a shape of equal width and height given in
 * dp. The fields are built once, when the class first loads, and are shared by all their users.
 */
package com.ak.torch.images;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 视频、激励视频控件用的图标：每个是代码画的纯色图形，颜色区分状态
 * （选中/未选中、有声/静音、播放/暂停）。
 */
public final class IconBitmaps {

    /**
     * The high byte is alpha: 0xCC is about 80 percent opaque, 0x99 about 60 percent, and 0x80
     * half.
     */
    public static Drawable playIcon = shape(GradientDrawable.OVAL, 0xCC2E7D32, 43);

    public static Drawable pauseIcon = shape(GradientDrawable.OVAL, 0xCCEF6C00, 43);

    public static Drawable replayIcon = shape(GradientDrawable.OVAL, 0xCC1565C0, 48);

    /** 有声 */
    public static Drawable soundIcon = shape(GradientDrawable.RECTANGLE, 0xCCFFFFFF, 31);

    /** 静音 */
    public static Drawable soundSelectedIcon = shape(GradientDrawable.RECTANGLE, 0xCC9E9E9E, 31);

    public static Drawable progressThumbIcon = shape(GradientDrawable.OVAL, 0xFFFFFFFF, 10);

    /** 播放、重播 */
    public static Drawable centerIcon = shape(GradientDrawable.OVAL, 0x99000000, 43);

    /** 暂停 */
    public static Drawable highlightIcon = shape(GradientDrawable.OVAL, 0x99FF8F00, 43);

    public static Drawable loadingIcon = shape(GradientDrawable.RING, 0xCCFFFFFF, 21);

    /** 有声 */
    public static Drawable soundOnIcon = shape(GradientDrawable.RECTANGLE, 0xCC43A047, 31);

    /** 静音 */
    public static Drawable soundOffIcon = shape(GradientDrawable.RECTANGLE, 0xCCE53935, 31);

    /** 播放中（未选中） */
    public static Drawable unselectedStateIcon = shape(GradientDrawable.RECTANGLE, 0xCC1E88E5, 31);

    /** 暂停（选中） */
    public static Drawable selectedStateIcon = shape(GradientDrawable.RECTANGLE, 0xCCFDD835, 31);

    public static Drawable actionButton = shape(GradientDrawable.RECTANGLE, 0xFF2196F3, 50);

    public static Drawable cornerIcon = shape(GradientDrawable.RECTANGLE, 0x80000000, 15);

    public static Drawable switchOn = shape(GradientDrawable.OVAL, 0xFF43A047, 15);

    public static Drawable switchOff = shape(GradientDrawable.OVAL, 0xFF9E9E9E, 15);

    private static Drawable shape(int shape, int color, float sizeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        // With useLevel off, a ring draws as a full circle instead of only the part that the
        // drawable's level allows.
        if (shape == GradientDrawable.RING) {
            drawable.setUseLevel(false);
        }
        drawable.setColor(color);
        int size = DimenUtils.dpToPx(sizeDp);
        // setSize fixes the intrinsic size, so views that wrap their content size the icon to
        // sizeDp converted to pixels.
        drawable.setSize(size, size);
        return drawable;
    }
}
