/*
 * Runs a refreshing banner slot. startRefresh schedules a task that calls requestAd every 30
 * seconds, and showAd replaces the shown BannerAdView with each loaded ad. setAdRequest must be
 * called before the first request. A user close reaches onUserClosed and stops refreshing. release
 * stops refreshing and closes the view without counting as a user close.
 */
package com.ak.torch.plak.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ak.base.schedule.ScheduledTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request2.AdLoader;
import com.ak.torch.plak.animation.BannerAdView;
import com.ak.torch.plak.ui.listener.BannerContainerListener;

public final class BannerAdController implements BannerContainerListener {

    private Activity activity;
    private FrameLayout container;
    private TorchAdViewLoaderListener listener;
    private AdLoader adRequest;

    private int adSlot;
    private BannerAdView adView;// 展示view
    private long lastRequestTime; // 上次请求的时间
    private ScheduledTask refreshTimer = null;// 广告刷新定时器

    public void setAdRequest(AdLoader adRequest) {
        this.adRequest = adRequest;
    }

    public BannerAdController(Activity activity, FrameLayout container, TorchAdViewLoaderListener listener, int adSlot) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.adSlot = adSlot;
    }

    // 刷新Banner广告
    public void requestAd() {
        // The time is stored before sending, so it marks when the request started.
        lastRequestTime = DateUtils.currentTimeMillisOrZero();
        this.adRequest.request();
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * 展示广告
     *
     * @param info 广告数据
     */
    public void showAd(TorchNativeAd info) {
        // The old view is closed with false, so replacing it does not stop the refresh.
        if (adView != null) {
            adView.close(false);
            adView = null;
        }
        // A new view is built only while the refresh task is scheduled. Before startRefresh or
        // after stopRefresh, the old view is removed and nothing replaces it.
        if (refreshTimer != null) {
            adView = new BannerAdView(activity, container, info, listener, adSlot, this);
        }
    }

    /**
     * 开始刷新任务。
     */
    public void startRefresh() {
        // The guard means repeated calls schedule only one task.
        if (refreshTimer == null) {
            refreshTimer = new RefreshTask();
            TaskScheduler.getInstance().schedule2(refreshTimer);
        }
    }

    /**
     * 刷新任务
     */
    private final class RefreshTask extends ScheduledTask {
        private RefreshTask() {
            // The first run comes 30 seconds after scheduling, then one every 30 seconds, up to
            // Integer.MAX_VALUE times.
            setPeriod(30 * 1000);//第二次开始每一次执行的时间
            setDelay(30 * 1000);//第一次执行延时时间
            setRepeatCount(Integer.MAX_VALUE);//重复次数 为无限重复
        }

        @Override
        protected void execute() {
            requestAd();
        }
    }

    /**
     * 停止刷新任务。
     */
    public void stopRefresh() {
        if (refreshTimer != null) {
            TaskScheduler.getInstance().cancel2(refreshTimer);
            refreshTimer = null;
        }
    }

    @Override
    public void onUserClosed() {
        stopRefresh();
    }

    public void release() {
        stopRefresh();// 停止刷新计时器
        if (adView != null) {
            adView.close(false);
            adView = null;
        }
    }
}
