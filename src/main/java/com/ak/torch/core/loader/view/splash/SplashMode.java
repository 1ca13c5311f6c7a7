/*
 * Holds the process-wide splash mode, which SplashAdLoader writes and SplashLoadTask reads when
 * choosing which listener to notify.
 */
package com.ak.torch.core.loader.view.splash;

public final class SplashMode {

    /**
     * 闪屏开屏
     */
    public static final int MODE_OPEN = 1;
    /**
     * 条幅闪屏
     */
    public static final int MODE_BANNER = 2;

    /**
     * 当前模式，由加载器的构造方法设置
     */
    public static int mode = 0;

    public static int backupMode = 0;

}
