/*
 * Native splash ad that gives linked-image data only when its adapter implements
 * LinkedImageProvider; any other adapter reports no link and an empty address.
 */
package com.ak.torch.core.ad;

import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.api.LinkedImageProvider;

/**
 * 原生开屏广告
 */
public class TorchNativeSplashAd extends TorchNativeAd {

    public TorchNativeSplashAd(AdInteractionCallback nativeAdapter) {
        super(nativeAdapter);
    }

    /**
     * 联动图片地址，若无可返回""
     */
    public String getLinkedImage() {
        if (mNativeAdapter instanceof LinkedImageProvider) {
            // The provider's value goes through check with "" as the fallback and is then cast to
            // String.
            return (String) check(((LinkedImageProvider) mNativeAdapter).getLinkedImage(), "");
        }
        return "";
    }

    /**
     * 是否带有联动图片
     */
    public boolean isLinked() {
        return mNativeAdapter instanceof LinkedImageProvider
                && ((LinkedImageProvider) mNativeAdapter).hasLinkedImage();
    }
}
