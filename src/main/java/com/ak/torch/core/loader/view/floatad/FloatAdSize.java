package com.ak.torch.core.loader.view.floatad;

import com.ak.torch.core.loader.view.SizeInfo;

/**
 * 悬浮广告支持的素材尺寸
 */
public final class FloatAdSize {

    /** 通栏大图，约 3:1 */
    public static final SizeInfo LARGE_IMAGE = new SizeInfo(720, 240);
    /** 左图右文，方图 */
    public static final SizeInfo SQUARE_IMAGE = new SizeInfo(200, 200);
    /** 左图右文，4:3 横图 */
    public static final SizeInfo WIDE_IMAGE = new SizeInfo(240, 180);
    /** 左图右文，3:4 竖图 */
    public static final SizeInfo TALL_IMAGE = new SizeInfo(150, 200);
    /** 三图，每张约 1.5:1 */
    public static final SizeInfo THREE_IMAGES = new SizeInfo(228, 150);
}
