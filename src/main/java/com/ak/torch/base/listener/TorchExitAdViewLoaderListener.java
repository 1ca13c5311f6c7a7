/*
 * Extends the view loader callbacks with a refresh result and an exit event.
 */
package com.ak.torch.base.listener;

/**
 * 退出广告回调：换一批成功，以及用户确认退出。
 */
public interface TorchExitAdViewLoaderListener extends TorchAdViewLoaderListener {

    void onAdRefreshSuccess(String adKey);

    void onExit();
}
