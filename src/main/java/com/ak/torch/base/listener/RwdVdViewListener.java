/*
 * Carries load results keyed by ad key, then show, click with press and release points, video
 * state with position, progress updates, and close with a completion flag.
 */
package com.ak.torch.base.listener;

import android.graphics.Point;
import android.view.View;

/**
 * 激励视频页面与加载器之间的回调；onVideoChanged 的状态为 81..85。
 */
public interface RwdVdViewListener {

    void onAdLoadSuccess(String adKey);

    void onAdLoadFailed(String adKey, int code, String msg);

    void onAdShow(View view);

    void onAdClick(View view, Point downPoint, Point upPoint);

    void onVideoChanged(int state, int position);

    void updateVideoProgress(int progress);

    void onViewClose(boolean completed);
}
