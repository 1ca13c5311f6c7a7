/*
 * Holds the ad given to setNativeAd. On getMedia, it asks that ad for a render object and places
 * the renderer's view as the only child, filling the container.
 */
package com.ak.torch.core.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.base.NativeAdRender;

/**
 * app 布局中放置广告媒体（视频）的容器
 */
public class AdMediaView extends FrameLayout {
    private TorchSemiNativeAd nativeAd;

    public AdMediaView(@NonNull Context context) {
        super(context);
    }

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(TorchSemiNativeAd ad) {
        this.nativeAd = ad;
    }

    /**
     * 由广告生成媒体渲染器，并把它的视图放入本容器
     */
    public NativeAdRender getMedia() {
        if (nativeAd == null) {
            // Returns null until setNativeAd has been given a non-null ad.
            return null;
        }
        NativeAdRender media = nativeAd.getMedia(getContext());
        // Old children are removed on every call, so calling getMedia twice replaces the first
        // view with a newly created one.
        removeAllViews();
        View adView = media.getAdView();
        // If the renderer has no view, the container is left empty, but the renderer is still
        // returned.
        if (adView != null) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return media;
    }
}
