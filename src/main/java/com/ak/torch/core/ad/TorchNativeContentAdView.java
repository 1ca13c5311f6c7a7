/*
 * App-facing container for a semi-native ad. The app puts its ad views inside and registers the
 * clickable ones; then setNativeAd wraps those children in a new TorchNativeAdLayout that handles
 * binding and tracking. registerViewForInteraction must be called before setNativeAd, because the
 * views are handed to the layout only at that point.
 */
package com.ak.torch.core.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.base.utils.ViewUtils;

import java.util.List;

public class TorchNativeContentAdView extends FrameLayout {
    private TorchSemiNativeAd nativeAd;
    private TorchNativeAdLayout adLayout;
    private List<View> interactionViews;
    private View interactionView;

    public TorchNativeContentAdView(@NonNull Context context) {
        super(context);
    }

    public TorchNativeContentAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TorchNativeContentAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定广告
     */
    public void setNativeAd(TorchSemiNativeAd ad) {
        // A null ad and a repeat of the current ad are ignored, while each different ad builds a
        // new layout.
        if (ad == null) {
            return;
        }

        if (nativeAd != null && nativeAd == ad) {
            return;
        }

        nativeAd = ad;
        adLayout = new TorchNativeAdLayout(getContext(), this);

        LayoutParams mWrapLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adLayout.setLayoutParams(mWrapLayoutParams);

        // 将用户放入容器的子view移动到adLayout中
        ViewUtils.moveChildren(TorchNativeContentAdView.this, adLayout);
        // The interaction views must reach the layout before bindNativeAd, which reads them when
        // it registers with the render.
        adLayout.registerViewForInteraction(interactionViews, interactionView);
        adLayout.bindNativeAd(ad, this);
    }

    /**
     * 注册可交互的view
     */
    public void registerViewForInteraction(List<View> interactionViews, View clickView) {
        this.interactionViews = interactionViews;
        this.interactionView = clickView;
    }

    /**
     * 注册可交互的view
     */
    public void registerViewForInteraction(List<View> interactionViews) {
        // Any click view registered earlier stays in place.
        this.interactionViews = interactionViews;
    }

}
