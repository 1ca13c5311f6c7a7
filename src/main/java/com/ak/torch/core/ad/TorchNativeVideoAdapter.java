/*
 * NativeAdRender for video ads. It builds a TorchVideoContainer sized by the adapter's display
 * type, offers it as the ad view when the ad has video, and attaches click listeners on the app's
 * interaction views that forward to an OnNativeAdListener. As the PlaybackCallback given to the
 * container's loadVideo, it turns player callbacks into onVideoChanged events with the VIDEO_*
 * codes, and passes progress on through updateVideoProgress.
 */
package com.ak.torch.core.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.NativeAdRender;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.listener.TorchVideoLifecycleListener;
import com.ak.torch.player.PlaybackCallback;

import java.util.List;

/**
 * 视频广告的渲染控制器
 */
public final class TorchNativeVideoAdapter implements PlaybackCallback, NativeAdRender {
    private TorchSemiNativeAd nativeAd;
    private TorchVideoContainer videoContainer;

    public TorchNativeVideoAdapter(Context context, TorchSemiNativeAd ad) {
        nativeAd = ad;
        // Display type 10 fills the parent both ways. Type 11 fills the width and wraps the height.
        // Other values keep the default params.
        int plid = ad.getINativeAdapter().getDisplayType();
        // The container reads the same display type itself to choose its overlay and its video
        // view's layout params.
        videoContainer = new TorchVideoContainer(context, ad);
        if (plid == 10) {// 样式1
            videoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (plid == 11) {// 样式2
            videoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 返回广告视图
     */
    @Override
    public final View getAdView() {
        // Without video the render offers no view at all, so callers must handle a null result.
        if (!nativeAd.mNativeAdapter.hasVideo()) {
            return null;
        }

        return videoContainer;
    }

    /**
     * 返回广告容器
     */
    @Override
    public final ViewGroup getAdContainer() {
        // 视频的话 没有需要添加到容器的
        return null;
    }

    /**
     * 返回视频生命周期监听
     */
    @Override
    public final TorchVideoLifecycleListener getVideoListener() {
        return null;
    }

    /**
     * 加载视频
     */
    @Override
    public final void destroy() {
        videoContainer.loadVideo(nativeAd.mNativeAdapter.getVideoUrl(), this);
    }

    /**
     * 给可交互的View绑定点击事件
     */
    @Override
    public final void register(List<View> interactionViews, View clickView, OnNativeAdListener listener) {
        // A null or empty list returns before clickView is checked, so a lone click view gets no
        // listener.
        if (null == interactionViews || interactionViews.isEmpty()) {
            AkLogger.info("没有注册点击行为View，请自检测registerViewForInteraction()是否被调用");
            return;
        }
        for (View view : interactionViews) {
            // 给广告View设置点击事件
            view.setOnClickListener(createClickListener(listener));
        }
        if (null != clickView) {
            clickView.setOnClickListener(createClickListener(listener));
        }
    }

    /**
     * Each view gets its own listener object, and all of them forward to the same
     * OnNativeAdListener; a null listener fails only when a view is clicked.
     */
    private static View.OnClickListener createClickListener(final OnNativeAdListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(v);
            }
        };
    }

    @Override
    public final void pause() {
        if (null != videoContainer) {
            videoContainer = null;
        }
    }

    @Override
    public final void onRange(int range, int range1) {
        // Player callbacks map to fixed codes: onRange sends VIDEO_START with its first value as
        // the progress, onIndex sends VIDEO_PAUSE, onCount VIDEO_CONTINUE, onVisible
        // VIDEO_COMPLETE and onAlpha VIDEO_EXIT. For example, onIndex(3000) reports VIDEO_PAUSE
        // with progress 3000.
        nativeAd.getINativeAdapter().onVideoChanged(videoContainer, TorchBaseNativeAd.VIDEO_START, range, 0);
    }

    @Override
    public final void onIndex(int index) {
        nativeAd.getINativeAdapter().onVideoChanged(videoContainer, TorchBaseNativeAd.VIDEO_PAUSE, index, 0);
    }

    @Override
    public final void onCount(int count) {
        nativeAd.getINativeAdapter().onVideoChanged(videoContainer, TorchBaseNativeAd.VIDEO_CONTINUE, count, 0);
    }

    @Override
    public final void onVisible(int visible) {
        nativeAd.getINativeAdapter().onVideoChanged(videoContainer, TorchBaseNativeAd.VIDEO_COMPLETE, visible, 0);
    }

    @Override
    public final void onAlpha(int alpha) {
        nativeAd.getINativeAdapter().onVideoChanged(videoContainer, TorchBaseNativeAd.VIDEO_EXIT, alpha, 0);
    }

    @Override
    public final void onOrientation(int orientation) {
        // 暂无
    }

    /**
     * 更新视频进度
     */
    @Override
    public final void onBounds(int progress, int bounds) {
        // Only progress is forwarded; bounds is dropped.
        nativeAd.getINativeAdapter().updateVideoProgress(progress);
    }

}
