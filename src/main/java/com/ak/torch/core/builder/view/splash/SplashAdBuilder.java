/*
 * Builds the splash ad view for an ad space from the ad cached on disk. The cached pair is turned
 * into a TorchNativeSplashAd through AdInvoker and wrapped in a SplashAdImageView. If nothing is
 * cached, or loading throws one of the caught exceptions, imageView stays null and build() returns
 * null.
 */
package com.ak.torch.core.builder.view.splash;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.shell.base.TorchAdSpace;

import java.io.IOException;

import org.json.JSONException;

public final class SplashAdBuilder implements TorchRenderSplashLinkAdBuilder {

    private SplashAdImageView imageView;

    public SplashAdBuilder(Activity activity, TorchAdSpace adSpace, TorchAdViewListener listener) {

        Pair<Integer, BaseAd> resultPair;
        TorchNativeSplashAd nativeAd;
        try {
            //资源加载
            if ((resultPair = FileCache.loadWithCount(adSpace.getmAdSpaceId())) != null) {
                // The pair's integer part and its BaseAd are passed as the call's arguments. The
                // result is cast, so a non-splash result would throw ClassCastException, which is
                // not caught here.
                nativeAd = (TorchNativeSplashAd) AdInvoker.getInstance().invoke(102014,
                        (int) resultPair.first, resultPair.second);
                //创建开屏图片视图
                imageView = new SplashAdImageView(activity, nativeAd, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View build() {
        // Null when the constructor found no cached ad or caught an error. Callers must handle
        // that.
        return imageView;
    }
}
