/*
 * Base for window-style native ad views. Subclasses validate and build the layout, while this
 * class parses the ad JSON, records touch points, and reports shows and clicks. Order: construct,
 * then parseContent, which fills the content fields, calls isValidContent and then renderContent.
 * Attaching to a window reports one show. destroy clears the ad and the listener, so later clicks
 * and attaches report nothing. Listener callbacks are posted through
 * AppContext.runOnUiOrBackground.
 */
package com.ak.torch.core.loader.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 悬浮、挂件、退出三种窗口式原生广告视图的基类。负责解析广告内容、记录点击坐标、
 * 上报展示与点击，子类只负责布局。
 */
public abstract class BaseNativeAdView extends FrameLayout {

    /**
     * Set to null by destroy; the show and click paths check for null before using it.
     */
    public TorchNativeAd nativeAd;
    /**
     * Weak, so the view does not keep the Activity alive; a cleared reference passes null to
     * onAdClick.
     */
    public WeakReference<Activity> activityRef;
    /**
     * downPoint and upPoint hold the last down and up positions, relative to the touched view, set
     * in bindClickView; both are null until the first touch.
     */
    public Point downPoint;
    public Point upPoint;
    public TorchAdViewLoaderListener adListener;

    protected FrameLayout mediaContainer;
    protected SizeInfo imageSize;
    protected String imageUrl;
    protected ArrayList<String> imageUrls;
    protected String title;
    protected String description;
    /**
     * Tracks window attachment; onConfigurationChanged closes the view only while attached.
     */
    protected boolean attached;
    protected boolean destroyed;

    /**
     * Ensures onAdShowed and onAdShow fire at most once per view, even if the view is attached
     * again.
     */
    private boolean showReported;
    /**
     * The orientation at construction, updated on each change, so only a real rotation triggers
     * handling.
     */
    private int orientation;

    /**
     * 默认的广告点击处理：上报点击、通知监听，再交给子类
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After destroy, clicks do nothing and onAfterClick is not called.
            if (destroyed || nativeAd == null) {
                return;
            }
            nativeAd.onAdClick(activityRef != null ? activityRef.get() : null, view, downPoint, upPoint);
            // Reading adListener into a local keeps the posted callback valid even if destroy
            // clears the field first.
            final TorchAdViewLoaderListener listener = adListener;
            if (listener != null) {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClick();
                    }
                });
            }
            // Runs right after the click report, while the listener's onAdClick may run later.
            onAfterClick();
        }
    };

    protected BaseNativeAdView(Context context, WeakReference<Activity> activityRef, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        super(context);
        this.activityRef = activityRef;
        this.nativeAd = nativeAd;
        this.adListener = listener;
        this.orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * 广告的全部图片地址：先 contentimg，再 imgs 数组
     */
    public static ArrayList<String> parseImageUrls(TorchNativeAd nativeAd) {
        // Static, so it reads any ad's content rather than this view's fields. Example: contentimg
        // "a" and imgs ["b", "", "c"] give ["a", "b", "c"], with empty entries dropped at both
        // steps.
        ArrayList<String> urls = new ArrayList<>();
        JSONObject content = nativeAd.getContent();
        String contentImg = content.optString("contentimg");
        if (!TextUtils.isEmpty(contentImg)) {
            urls.add(contentImg);
        }
        urls.addAll(parseImgs(content));
        return urls;
    }

    private static ArrayList<String> parseImgs(JSONObject content) {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray imgs = content.optJSONArray("imgs");
        if (imgs != null) {
            for (int i = 0; i < imgs.length(); i++) {
                String url = imgs.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    // Only non-empty strings are kept, in the order of imgs.
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * 解析广告内容，尺寸合法时构建视图
     */
    protected final boolean parseContent() {
        JSONObject content = nativeAd.getContent();
        title = content.optString("title");
        description = content.optString("desc");
        // Unlike parseImageUrls, contentimg stays separate in imageUrl, and imageUrls holds only
        // the imgs array.
        imageUrl = content.optString("contentimg");
        imageUrls = parseImgs(content);
        // A missing w or h becomes 0, which subclasses can reject in isValidContent.
        imageSize = new SizeInfo(content.optInt("w"), content.optInt("h"));
        // The content fields must be set before this call because subclasses read them here;
        // renderContent runs only when it returns true.
        if (isValidContent()) {
            renderContent();
            return true;
        }
        return false;
    }

    public boolean isAttached() {
        return attached;
    }

    protected void notifyAdClosed() {
        // The listener is copied before posting, as on the click path; after destroy nothing is
        // sent.
        final TorchAdViewLoaderListener listener = adListener;
        if (listener != null) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClose();
                }
            });
        }
    }

    /**
     * 记录按下、抬起坐标，并把点击交给 getClickListener()
     */
    protected void bindClickView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Coordinates are relative to the view and truncated to int.
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint = new Point((int) event.getX(), (int) event.getY());
                }
                // Returning false leaves the event unconsumed, so normal click detection still
                // reaches the click listener.
                return false;
            }
        });
        // Goes through getClickListener, so subclasses can swap the default handler.
        view.setOnClickListener(getClickListener());
    }

    protected View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * "广告"标签的高度
     */
    protected int getTagSize() {
        return AdLayoutSpecs.dp(14);
    }

    /**
     * "广告"标签
     */
    protected View createAdTagView() {
        TextView tagView = new TextView(getContext());
        tagView.setText("广告");
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        tagView.setTextColor(0xffffffff);
        tagView.setBackgroundColor(0x66000000);
        tagView.setGravity(Gravity.CENTER);
        int padding = AdLayoutSpecs.dp(3);
        // Horizontal padding only, so the tag's height comes from its text.
        tagView.setPadding(padding, 0, padding, 0);
        return tagView;
    }

    /**
     * 加入窗口即为展示，每个视图只上报一次
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached becomes true even when the show was already reported.
        attached = true;
        // A destroyed view, or one without an ad, never reports a show. showReported is set before
        // reporting, so re-entering cannot report twice.
        if (!showReported && !destroyed && nativeAd != null) {
            showReported = true;
            nativeAd.onAdShowed(this);
            final TorchAdViewLoaderListener listener = adListener;
            if (listener != null) {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow();
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // showReported is not reset here, so attaching again does not count as a new show.
        attached = false;
    }

    /**
     * 需要监听方向的视图在屏幕旋转时关闭
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            // Example: turning from portrait to landscape while attached calls onContentClick when
            // the subclass asks for orientation handling; the stored orientation is updated either
            // way.
            if (needsOrientationListener() && attached) {
                onContentClick();
            }
        }
    }

    public void destroy() {
        // Does not detach the view or remove its children; it only stops further reporting by
        // clearing the ad and the listener.
        destroyed = true;
        adListener = null;
        nativeAd = null;
    }

    /**
     * Decides whether a rotation should close the view through onContentClick.
     */
    protected abstract boolean needsOrientationListener();

    /**
     * 按图片尺寸构建视图，尺寸不支持时返回false
     */
    protected abstract boolean isValidContent();

    protected abstract void renderContent();

    /**
     * 关闭视图
     */
    protected abstract void onContentClick();

    /**
     * Called after each handled click, once the click has been reported.
     */
    protected abstract void onAfterClick();
}
