/*
 * Renders an open-mode splash ad over an activity's content frame and routes touches, clicks,
 * video progress and skip events to the ad adapter and the view listener. The constructor only
 * stores references and builds the lifecycle helper; all view work is posted through
 * AppContext.runOnUiOrBackground. That posted work adds a full-screen RelativeLayout holding the
 * header and the ad content, adds either a skip view or the caller's own view, then registers the
 * helper and reports the show. onTouch records the down and up points that reportClick later sends
 * with a click. The video callback and onSkip share skipView, playPosition and contentView, and
 * close the splash through ActivityCallback.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.base.utils.ImageUtils;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.player.PlaybackCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class NativeSplashController implements View.OnClickListener, View.OnTouchListener, SplashSkipView.SkipListener {

    private TorchAdViewLoaderListener listener;
    /**
     * Holds the activity that hosts the splash; get() is read when building views, when creating
     * the content view for video ads, and when reporting a click.
     */
    private WeakReference<Activity> activityRef;

    private RelativeLayout rootLayout;
    private GestureDetector gestureDetector;
    private ViewGroup container;

    private SplashAdView contentView;
    private ActivityCallback adHelper;
    private AppHeaderView headerView;
    private SplashSkipView skipView;

    private TorchNativeSplashAd ad;

    /**
     * Holds the last ACTION_DOWN and ACTION_UP positions, in rootLayout's local pixels. Both stay
     * null until the first touch, and reportClick passes them to ad.onAdClick as they are.
     */
    private Point downPoint;
    private Point upPoint;

    /**
     * 视频已经播放到的位置
     */
    private int playPosition = 0;

    /**
     * Receives the built content view so that SplashAdLoader.getSplashView can return it.
     */
    private SplashViewReceiver callback;

    public NativeSplashController(WeakReference<Activity> activityRef, final TorchNativeSplashAd ad,
                                  final String title, final String desc, final View view,
                                  final TorchAdViewLoaderListener listener, final boolean isMute,
                                  SplashViewReceiver mCallback) {

        this.activityRef = activityRef;
        this.ad = ad;
        this.listener = listener;
        // The helper is created synchronously with the activity, listener and adapter, but it is
        // registered only at the end of the posted view-building work.
        this.adHelper = new ActivityCallback(this.activityRef.get(), this.listener, this.ad.getINativeAdapter());
        callback = mCallback;

        // Fields such as rootLayout, contentView and skipView stay null until this runnable runs.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                //容器
                container = (ViewGroup) (NativeSplashController.this.activityRef.get().getWindow().getDecorView()).findViewById(android.R.id.content);

                //根布局
                rootLayout = new RelativeLayout(AppContext.getContext());
                // onTouch returns this detector's result for every event, so the
                // ClickGestureListener bound to rootLayout decides whether each touch is consumed.
                gestureDetector = new GestureDetector(AppContext.getContext(), new ClickGestureListener(rootLayout));

                rootLayout.setOnTouchListener(NativeSplashController.this);
                rootLayout.setOnClickListener(NativeSplashController.this);

                container.addView(rootLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                //封装内容
                headerView = new AppHeaderView(AppContext.getContext(), title, desc);
                JSONObject content = ad.getContent();
                if (ad.hasVideo()) {
                    // A video ad gets the activity context, the ad's ext_text, its video URL, the
                    // player callback and the mute flag; an image ad gets the app context and the
                    // ad. videoListener is already set here because field initializers run before
                    // the constructor body.
                    contentView = new SplashAdView(NativeSplashController.this.activityRef.get(), content.optString("ext_text"), ad.getVideoUrl(), videoListener, isMute);
                } else {
                    contentView = new SplashAdView(AppContext.getContext(), ad);
                }
                // Reuses the layout params the content view set for itself, which must be
                // RelativeLayout.LayoutParams for this cast to succeed.
                RelativeLayout.LayoutParams adContentRLP = (RelativeLayout.LayoutParams) contentView.getLayoutParams();

                //头视图的布局
                RelativeLayout.LayoutParams headerRLP;
                // With no template type, the header is 100dp high at the bottom and the content
                // sits above it by the header's id. With a template type, the header fills the
                // space below the content's id, down to the bottom edge.
                if (TextUtils.isEmpty(contentView.getTemplateType())) {
                    headerRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(100.0F));
                    adContentRLP.addRule(RelativeLayout.ABOVE, headerView.getId());
                } else {
                    headerRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    headerRLP.addRule(RelativeLayout.BELOW, contentView.getId());
                }
                headerRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rootLayout.addView(headerView, headerRLP);

                // The content is added after the header, so it draws on top wherever the two
                // overlap.
                rootLayout.addView(contentView, adContentRLP);
                rootLayout.requestLayout();

                if (null!=callback){
                   callback.setSplashView(contentView);
                }

                // A controller-built skip view is used only when the caller gave no view of its
                // own; the extra byte argument selects SplashSkipView's other constructor for
                // video ads. In the other branch skipView stays null, so the countdown updates and
                // the close calls below are skipped.
                if (null == view) {
                    if (!ad.hasVideo()) {
                        skipView = new SplashSkipView(AppContext.getContext(), NativeSplashController.this);
                        rootLayout.addView(skipView);
                    } else {
                        skipView = new SplashSkipView(AppContext.getContext(), NativeSplashController.this, (byte) 0);
                        rootLayout.addView(skipView);
                    }
                } else {

                    SplashTopRightLayout topRighLayout = new SplashTopRightLayout(AppContext.getContext());
                    // The caller's view is detached from any current parent first, because addView
                    // throws IllegalStateException for a view that already has a parent.
                    if (null != view.getParent()) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }

                    topRighLayout.addView(view);
                    rootLayout.addView(topRighLayout);
                }

                //监听生命周期
                adHelper.register();

                //第一次打点
                listener.onAdShow();
                // The template type is handed to the adapter before onAdShowed, so the show report
                // can carry it; the listener's onAdShow fires just before this.
                if (!TextUtils.isEmpty(contentView.getTemplateType())) {
                    ad.getINativeAdapter().setSplashTemplate(contentView.getTemplateType());
                }
                ad.getINativeAdapter().onAdShowed(rootLayout, false, 0);
            }
        });

    }

    @Override
    public final void onClick(final View v) {
        //满足条件时先交由AppLauncher处理，失败再上报点击
        BaseAd bean = ad.getINativeAdapter().getAdBean();
        int srcType = ad.getINativeAdapter().getAdBean().getAdData().getAppStatus();
        int actType = ad.getINativeAdapter().getAdBean().getAdData().getAdType();
        // An ad with app status 1 and ad type 122 first tries AppLauncher.startLandingPage and is
        // reported as a click only if that returns false. Every other ad is reported directly.
        // listener.onAdClick is posted in both cases.
        if (srcType == 1 && actType == 122) {
            AppLauncher appLauncher = new AppLauncher();
            if (!appLauncher.startLandingPage(bean)) {
                reportClick();
            }
        } else {
            reportClick();
        }

        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        });
    }

    /**
     * 打点，并上报
     */
    private void reportClick() {
        // The click source is set to 0 before the adapter click. downPoint and upPoint may still
        // be null if no touch was recorded.
        ad.getINativeAdapter().setClickTkFrom(0);
        ad.onAdClick(activityRef.get(), rootLayout, downPoint, upPoint);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // The action values 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP.
        if (event.getAction() == 0) {
            downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == 1) {
            upPoint = new Point((int) event.getX(), (int) event.getY());
        }

        // When this returns true, Android skips rootLayout's own onTouchEvent, so the
        // OnClickListener is not reached from that event.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 针对视频进行播放回调
     */
    private PlaybackCallback videoListener = new PlaybackCallback() {
        @Override
        public final void onBounds(int position, int duration) {

            // Both the remaining time and playPosition are updated only when the controller made
            // its own skip view. The countdown is in whole seconds by integer division: duration
            // 15000 and position 3500 give 11500 / 1000 = 11.
            if (null != skipView) {
                playPosition = position;
                skipView.setCountdown((duration - position) / 1000);
            }

            // Progress goes to the adapter on every callback, with or without a skip view.
            ad.getINativeAdapter().updateVideoProgress(position);
        }

        @Override
        public final void onAlpha(int alpha) {

        }

        @Override
        public final void onOrientation(int o) {

        }

        @Override
        public final void onRange(int range, int duration) {
            if (null != skipView) {
                // A new range resets the countdown to the full duration in seconds; for example,
                // 5000 gives 5.
                skipView.setCountdown(duration / 1000);
            }

            ad.getINativeAdapter().onVideoChanged(81, range, 0);
        }

        @Override
        public final void onIndex(int index) {
            ad.getINativeAdapter().onVideoChanged(82, index, 0);
        }

        @Override
        public final void onCount(int count) {
            ad.getINativeAdapter().onVideoChanged(83, count, 0);
        }

        @Override
        public final void onVisible(int visible) {

            ad.getINativeAdapter().onVideoChanged(85, visible, 0);

            if (null != skipView) {
                // Once visibility is reported, the splash closes only if the controller built its
                // own skip view.
                adHelper.dispatchClose();
            }
        }
    };

    @Override
    public final void onSkip() {

        // Pauses a playing video and reports code 84 with the last position recorded by onBounds,
        // before closing.
        if (ad.hasVideo() && null != contentView && contentView.isMediaPlaying()) {
            contentView.pauseMedia();
            ad.getINativeAdapter().onVideoChanged(84, playPosition, 0);
        }

        if (null != skipView) {
            // Closing happens on skip even for non-video ads.
            adHelper.dispatchClose();
        }

    }

    /**
     * 控制生命周期
     */
    private final class ActivityCallback extends SplashLifecycleCallbacks {

        private NativeSplashController owner;

        public ActivityCallback(Activity hostActivity, TorchAdViewLoaderListener listener, AdInteractionCallback adapter) {
            super(hostActivity, listener, adapter);
            owner = NativeSplashController.this;
        }

        @Override
        public final void onCleanup() {
        }

        /**
         * Runs the base pause handling, then cancels the skip countdown timer if one exists.
         */
        @Override
        public final void onActivityPaused(Activity act) {
            super.onActivityPaused(act);
            if (null != owner.skipView) {
                owner.skipView.cancelTimer();
            }
        }
    }

}
