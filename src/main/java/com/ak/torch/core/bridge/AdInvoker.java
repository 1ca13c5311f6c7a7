/*
 * Singleton dispatcher that maps integer codes to bridge objects or actions: strategy dispatchers,
 * config fetching, downloads, activity bridges, the video player, downloader tasks and a range of
 * ad request calls. createAd and request are typed shortcuts into the same switch. Unknown codes
 * return null.
 */
package com.ak.torch.core.bridge;

import android.app.Activity;

import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.bridge.AdRequestBridge;
import com.ak.torch.bridge.VideoPlayerBridge;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.config.ConfigTask;
import com.ak.torch.core.loader.view.reward.RewardVideoActivity;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.download.DownloadBridge;
import com.ak.torch.download.extend.TorchDownloader;
import com.ak.torch.landingpage.LandingPageBridge;
import com.ak.torch.plak.detail.AppDetailActivity;
import com.ak.torch.plak.ui.InstalledActivity;
import com.ak.torch.strategy.StrategyDispatcher;

import org.json.JSONObject;

/**
 * 内核调用的统一分发入口：按 code 交给对应的桥接类处理
 */
public final class AdInvoker {

    private static final AdInvoker instance = new AdInvoker();

    private AdInvoker() {
    }

    public static AdInvoker getInstance() {
        return instance;
    }

    /**
     * args are read by position and cast without checks, so each code needs its own argument
     * layout; for example 103003 and 8004 need an Integer in args[0], and 8002 and 8003 need a
     * BaseAd there.
     */
    public Object invoke(int code, Object... args) {
        switch (code) {
            case 102006:
                // 每次请求各用一个，内部保存本次请求的选择状态
                return new StrategyDispatcher();
            case 103001:
                // 拉取平台配置
                ConfigTask.isActive();
                return null;
            case 103002:
                // The whole argument array is passed on, so DownloadBridge decides how to read it.
                return DownloadBridge.dispatch(args);
            case 103003:
            case 8004:
                return createActivityBridge((Integer) args[0]);
            case 103004:
                // The code itself is passed on so the video bridge can dispatch on it as well.
                return VideoPlayerBridge.getInstance().invoke(code, args);
            case 103005:
            case 103006:
                // 没有可用的校验依据，一律不通过
                return false;
            case 8002:
                TorchDownloader.getInstance().registerPendingInstall((BaseAd) args[0]);
                return null;
            case 8003:
                TorchDownloader.getInstance().pauseTask((BaseAd) args[0]);
                return null;
            default:
                // Codes 102007 through 102019 inclusive go to AdRequestBridge with the code
                // unchanged; any other unmatched code gives null.
                if (code >= 102007 && code <= 102019) {
                    return AdRequestBridge.getInstance().invoke(code, args);
                }
                return null;
        }
    }

    public BaseAd createAd(int platformId, JSONObject json) {
        // 102007 falls in the request range, so the platform id and JSON reach AdRequestBridge,
        // and its result is cast to BaseAd.
        return (BaseAd) invoke(102007, platformId, json);
    }

    public void request(AdRequestBuilder builder, Activity activity, AdCallback callback, TorchAdViewLoaderListener listener) {
        // 102016 also routes to AdRequestBridge; its return value is ignored.
        invoke(102016, builder, activity, callback, listener);
    }

    /**
     * 1 落地页，2 激励视频页，3 应用详情页，4 安装完成页
     */
    private static ActivityBridge createActivityBridge(int type) {
        switch (type) {
            case 1:
                return new LandingPageBridge();
            case 2:
                return new RewardVideoActivity();
            case 3:
                return new AppDetailActivity();
            case 4:
                return new InstalledActivity();
            default:
                // A type outside 1 to 4 gives a null bridge, and invoke returns that null
                // unchanged.
                return null;
        }
    }
}
