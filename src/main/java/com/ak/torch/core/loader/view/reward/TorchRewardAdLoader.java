/*
 * Entry point for reward video ads: it requests ads for an ad space, keeps loaded ones until
 * shown, and relays playback events to the shown ad's adapter and the app's listener. Loaded
 * holders wait in pendingAds by ad key until onAdLoadSuccess moves them into readyAds, unless
 * RewardAdRequester queues them directly. show takes the head of readyAds as currentAd, and the
 * RwdVdViewListener callbacks then report to that ad's adapter and post user-facing events through
 * AppContext.runOnUiOrBackground. destroy clears the collections and drops every held reference.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.executor2.Task;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchAdInfoHolder;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public final class TorchRewardAdLoader implements RwdVdViewListener, TorchRenderRewardAdLoader {
    private TorchAdSpace adSpace;
    Activity activity;
    TorchAdRewordLoaderListener listener;
    boolean enabled;
    /**
     * Bounded at 1024; offer returns false and drops the holder when the queue is full.
     */
    BlockingQueue<TorchAdInfoHolder> readyAds = new ArrayBlockingQueue<>(1024);
    /**
     * Holders awaiting onAdLoadSuccess or onAdLoadFailed, keyed by ad key.
     */
    ConcurrentHashMap<String, TorchAdInfoHolder> pendingAds = new ConcurrentHashMap<>();
    private AdRequester requester;
    /**
     * Set by show, cleared by onViewClose when it has an adapter, or by destroy; the playback
     * callbacks act only while it is set.
     */
    private TorchAdInfoHolder currentAd;

    public TorchRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener, boolean enabled) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.listener = listener;
        this.enabled = enabled;
        // Registers the two sizes, 720x405 and 720x1080, on the ad space before any request is
        // made.
        this.adSpace.addAdSize(720, 405);
        this.adSpace.addAdSize(720, 1080);
    }

    @Override
    public void loadAds() {
        if (null == adSpace && null != listener) {
            // Reports the missing ad space ID through the listener and skips the request.
            listener.onAdLoadFailed(11000016, "请添加广告位ID");
            return;
        }
        requester = new RewardAdRequester(this, new AdRequestBuilder(8)
                .setAdSpace(adSpace).setSourceFrom(3).setAdTypes(AdPlatformLists.getFeedPlatforms()));
        requester.start();
    }

    @Override
    public void destroy() {
        // readyAds is nulled so isReady returns false from then on, whereas pendingAds is only
        // emptied.
        if (null != readyAds) {
            readyAds.clear();
            readyAds = null;
        }
        if (null != pendingAds) {
            pendingAds.clear();
        }
        currentAd = null;
        activity = null;
        listener = null;
        adSpace = null;
        requester = null;
    }

    @Override
    public synchronized boolean isReady() {
        if (null != readyAds && null != readyAds.peek()) {
            TorchAdInfoHolder holder = readyAds.peek();
            if (holder.info.isAvailable(holder.extra)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void show() {
        if (isReady()) {
            currentAd = readyAds.poll();
            if (null != currentAd) {
                currentAd.info.show(currentAd.adapter);
            } else {
                AkLogger.debug("队列取出为空,无可展示广告");
            }
        } else {
            AkLogger.debug("无可展示广告");
        }
    }

    @Override
    public void onAdLoadSuccess(String adId) {
        // Moves a known pending holder into readyAds; an unknown id still notifies the listener.
        if (pendingAds.containsKey(adId)) {
            readyAds.offer(pendingAds.get(adId));
            pendingAds.remove(adId);
        }
        AkLogger.debug("展示广告视频准备好了。。。");
        Task.callOnUi(new SuccessCallable(this, adId));
    }

    @Override
    public void onAdLoadFailed(String adId, int errorCode, String errorMsg) {
        // Drops the pending holder if present; the listener gets the code and message but not the
        // ad id.
        if (pendingAds.containsKey(adId)) {
            pendingAds.remove(adId);
        }
        Task.callOnUi(new FailureCallable(this, errorCode, errorMsg));
    }

    @Override
    public void onAdShow(View view) {
        if (currentAd != null && currentAd.adapter != null) {
            currentAd.adapter.onAdShowed(view, false, 0);
            AkLogger.debug("激励视频广告展示");
        }
    }

    @Override
    public void onAdClick(View view, Point downPoint, Point upPoint) {
        if (currentAd != null && currentAd.adapter != null) {
            currentAd.adapter.onAdClick(activity, view, downPoint, upPoint);
            AkLogger.debug("激励视频广告点击");
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onAdClick();
                }
            }
        });
    }

    @Override
    public void onVideoChanged(int i, int position) {
        if (currentAd != null) {
            if (currentAd.adapter != null) {
                currentAd.adapter.onVideoChanged(i, position, 0);
            }
            switch (i) {
                case 81:
                    AppContext.runOnUiOrBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onAdVideoPlay();
                            }
                        }
                    });
                    break;
                case 84:
                case 85:
                    AppContext.runOnUiOrBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onAdVideoStop();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            AkLogger.debug("激励视频状态改变：" + i + "：" + position);
        }
    }

    @Override
    public void updateVideoProgress(int progress) {
        if (currentAd != null && currentAd.adapter != null) {
            currentAd.adapter.updateVideoProgress(progress);
            AkLogger.debug("激励视频进度更新：" + progress);
        }
    }

    @Override
    public void onViewClose(boolean completed) {
        if (currentAd != null && currentAd.adapter != null) {
            currentAd.adapter.onAdClosed(0);
            AkLogger.debug("激励视频广告关闭");
            currentAd = null;
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onAdClose(completed);
                }
            }
        });
    }
}
