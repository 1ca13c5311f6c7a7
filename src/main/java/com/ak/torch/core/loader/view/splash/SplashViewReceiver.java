/*
 * Callback that receives a finished splash View from whatever code builds it.
 */
package com.ak.torch.core.loader.view.splash;

import android.view.View;

/**
 * 接收构建好的闪屏视图
 */
public interface SplashViewReceiver {

    void setSplashView(View view);
}
