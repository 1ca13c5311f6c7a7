package com.ak.torch.core.loader.view.exit;

import com.ak.torch.core.loader.view.SizeInfo;

/**
 * 退出广告各样式对应的素材尺寸
 */
public final class ExitAdSizes {

    /** 左图右文，3:4 竖图 */
    public static final SizeInfo STYLE_1 = new SizeInfo(150, 200);
    /** 左图右文，6:5 横图 */
    public static final SizeInfo STYLE_2 = new SizeInfo(600, 500);
    /** 大图 2:1 */
    public static final SizeInfo STYLE_3 = new SizeInfo(720, 360);
    /** 大图 16:9 */
    public static final SizeInfo STYLE_4 = new SizeInfo(720, 405);
    /** 大图 3:2 */
    public static final SizeInfo STYLE_5 = new SizeInfo(720, 480);
    /** 左图右文，4:3 小图 */
    public static final SizeInfo STYLE_6 = new SizeInfo(200, 150);
    /** 三图，每张约 1.5:1 */
    public static final SizeInfo STYLE_7 = new SizeInfo(228, 150);
}
