/*
 * Decides when an ad view counts as exposed and fires onAdShow. Layout changes, scroll changes and
 * screen-on or unlock broadcasts all run checkExposure. When more than half of the view's area is
 * visible, it starts a one-second timer, then checks again before reporting. Nothing is checked
 * until start() sets ready. A static map holds one live monitor per view, so attach() takes a
 * newer monitor's place over an older one. detach() must follow attach(), because it always
 * unregisters the screen receiver.
 */
package com.ak.torch.core.ad.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.listener.OnNativeAdListener;

import java.util.HashMap;

public final class AdExposureMonitor implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener {
    private View adView;
    private OnNativeAdListener adListener;
    /**
     * This map is shared by all instances, so a lookup finds the monitor last attached to a view.
     */
    private static HashMap<View, AdExposureMonitor> viewMonitors = new HashMap<>();
    //判断是否准备就绪
    private boolean ready = false;
    //广告可见区域
    private Rect visibleRect = new Rect();
    //定时----是否已曝光
    private Handler handler = null;
    /**
     * Becomes true once onAdShow has been called and blocks further reports until reset(),
     * detach() or a screen-off broadcast clears it.
     */
    private boolean exposed = false;
    /**
     * Set by the timer message; the next qualifying check then reports instead of starting another
     * countdown.
     */
    private boolean pending = false;

    protected AdExposureMonitor(View adView, OnNativeAdListener adListener) {
        this.adView = adView;
        this.adListener = adListener;
    }

    @Override
    public void onGlobalLayout() {
        checkExposure();
    }

    @Override
    public void onScrollChanged() {
        checkExposure();
    }


    /**
     * 监听滚动,布局变化
     */
    public void attach() {
        if (null != adView) {
            ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
            // Any earlier monitor on the same view is unhooked first, so one view never drives two
            // monitors through layout and scroll callbacks.
            AdExposureMonitor oldMonitor = viewMonitors.get(adView);
            if (null != oldMonitor && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnScrollChangedListener(oldMonitor);
                // removeOnGlobalLayoutListener exists only from API 16, so below that level the
                // old global layout listener is left in place.
                if (Build.VERSION.SDK_INT >= 16) {
                    viewTreeObserver.removeOnGlobalLayoutListener(oldMonitor);
                }
            }
            viewMonitors.put(adView, this);
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnScrollChangedListener(this);
                viewTreeObserver.addOnGlobalLayoutListener(this);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the application context, so the receiver outlives the view until
            // detach() unregisters it.
            AppContext.getContext().registerReceiver(screenReceiver, filter);
        }
    }

    //判断是否将广告暴露
    public void checkExposure() {
        if (!ready) {
            return;
        }
        // getLocalVisibleRect fills visibleRect with the visible part in the view's own
        // coordinates and returns false when none of it is on screen.
        boolean viewInVisible = adView.isShown() && adView.getLocalVisibleRect(visibleRect);
        int viewTotalArea = adView.getWidth() * adView.getHeight();
        //可展现的View大于50%，触发倒记时
        if (!exposed && viewInVisible && viewTotalArea > 0
                && (float) (visibleRect.width() * visibleRect.height()) / viewTotalArea > 0.5) {
            //确认已经进入发送延迟
            if (!pending) {
                if (handler == null) {
                    // The handler is bound to the looper of the thread that first runs this check,
                    // which is the UI thread when layout and scroll callbacks drive it.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pending = true;
                            handler = null;
                            checkExposure();
                        }
                    };
                }
                // Each check that qualifies during the wait posts another delayed message on the
                // same handler. handleMessage ignores the message code.
                handler.sendEmptyMessageDelayed(10, 1000);
                AkLogger.debug("展示计时。。。。");
            } else {
                pending = false;
                exposed = true;
                adListener.onAdShow(adView);
            }
        }
    }

    /**
     * 移除监听
     */
    public void detach() {
        if (null != adView) {
            exposed = false;
            ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnScrollChangedListener(this);
                if (Build.VERSION.SDK_INT >= 16) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
            adView.setOnSystemUiVisibilityChangeListener(null);
        }
        // The map entry is removed only if it still points to this monitor, so a newer monitor
        // attached to the same view stays registered.
        if (viewMonitors.get(adView) == this) {
            viewMonitors.remove(adView);
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this needs an earlier attach() with a non-null view.
        AppContext.getContext().unregisterReceiver(screenReceiver);
    }


    /**
     * 监听屏幕开关
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        // Clearing exposed lets the ad be reported again once the screen comes
                        // back on and the view qualifies.
                        exposed = false;
                        break;
                    case Intent.ACTION_SCREEN_ON:
                    case Intent.ACTION_USER_PRESENT:
                        checkExposure();
                        break;
                }
            }
        }
    };

    /**
     * 设置为可运行状态
     */
    public void start() {
        ready = true;
    }

    /**
     * 换了广告后清除曝光状态
     */
    public void reset() {
        // Lets the same monitor count a new ad as unexposed. A timer message that is already
        // queued still runs.
        exposed = false;
        pending = false;
    }
}
