/*
 * A FrameLayout that wraps a SplashAdView for banner-mode splash ads and reports show and click
 * events to the ad adapter and the banner listener. Each constructor builds an image or video
 * SplashAdView, then setup makes this view its own click listener, adds the content and starts an
 * AdMonitor, whose onAdShow callback sends the show report. For video ads only, attaching
 * registers a screen-state receiver and detaching unregisters it. Window visibility changes and
 * screen broadcasts call stopMedia or resumeMedia on the content, and they share the windowVisible
 * flag between the view and the receiver.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.monitor.AdMonitor;
import com.ak.torch.player.PlaybackCallback;

public final class SplashAdView2 extends FrameLayout implements View.OnClickListener, OnNativeAdListener {
    private TorchNativeSplashAd ad;
    private TorchAdSplashLoaderListener listener;

    private SplashAdView controlView;
    private ScreenReceiver receiver;
    /**
     * The monitor is given this view both as the view it watches and as the OnNativeAdListener
     * that receives onAdShow.
     */
    private AdMonitor monitor;

    /**
     * Set to true only when the window becomes visible for a video ad; the screen receiver reads
     * it to decide whether to act.
     */
    private boolean windowVisible = false;

    //construct
    public SplashAdView2(@NonNull Context context, TorchNativeSplashAd ad, TorchAdSplashLoaderListener listener) {
        super(context);
        this.ad = ad;
        this.listener = listener;
        controlView = new SplashAdView(context, ad);
        setup();
    }

    public SplashAdView2(Context context, TorchNativeSplashAd ad, TorchAdSplashLoaderListener listener, boolean isMute) {
        super(context);
        this.ad = ad;
        this.listener = listener;
        // The video content gets the ad's ext_text, its video URL, the local player callback and
        // the mute flag. That callback already exists here because field initializers run before
        // the constructor body.
        this.controlView = new SplashAdView(context,ad.getContent().optString("ext_text"),ad.getVideoUrl() , videoListener, isMute);
        setup();
    }

    private void setup(){
        this.setOnClickListener(this);
        this.addView(controlView);
        monitor = new AdMonitor(this,this);
        // Visibility is first checked during construction, before the view is attached, and
        // checked again on each visibility change.
        monitor.init().checkVisibility();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        monitor.onAttached();
        // A receiver is created and registered on each attach, but only for video ads.
        if (ad.hasVideo() ) {

            /**
             * 视频广告需要监听屏幕开关状态。
             */
            receiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            //注册广播
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        monitor.onDetached();
        // Detaching calls resumeMedia, clears windowVisible and unregisters the receiver if one
        // was ever created.
        controlView.resumeMedia();
        windowVisible = false;
        if (receiver!=null) getContext().unregisterReceiver(receiver);
    }

    @Override
    protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        monitor.checkVisibility();
    }

    @Override
    public final void onClick(View v) {
        // The adapter is told first, with a null first argument; the listener is then notified
        // only if one was given.
        ad.getINativeAdapter().onAdClick(null, this);

        if (listener!=null){
            listener.onAdClick();
        }
    }

    @Override
    public final void onAdClick(View view) {

    }

    @Override
    public final void onAdShow(View view) {

        // The template type, if there is one, is set on the adapter before onAdShowed so the show
        // report can carry it.
        if (!TextUtils.isEmpty(controlView.getTemplateType())) ad.getINativeAdapter().setSplashTemplate(controlView.getTemplateType());

        ad.getINativeAdapter().onAdShowed(this, false, 0);

        if (listener!=null){
            listener.onAdShow();
        }
    }

    @Override
    public final void onAdError(int code, String error) {

    }

    /**
     * Reports the same video event codes 81 to 85 and the same progress as NativeSplashController,
     * but this banner view has no countdown to update.
     */
    private PlaybackCallback videoListener = new PlaybackCallback() {
        @Override public final void onAlpha(int alpha) {}

        @Override public final void onOrientation(int o) {}

        @Override public final void onRange(int range, int duration) {
            ad.getINativeAdapter().onVideoChanged(81, range, 0);
        }

        @Override public final void onIndex(int index) {
            ad.getINativeAdapter().onVideoChanged(82, index, 0);
        }

        @Override public final void onCount(int count) {
            ad.getINativeAdapter().onVideoChanged(83, count, 0);
        }

        @Override public final void onVisible(int visible) {
            ad.getINativeAdapter().onVideoChanged(85, visible, 0);
        }

        @Override public final void onBounds(int position, int duration) {
            ad.getINativeAdapter().updateVideoProgress(position);
        }
    };

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Non-video ads return here, so windowVisible stays false and the screen receiver never
        // acts.
        if (!ad.hasVideo()) {
            //不是视频广告不需要走这里
            return;
        }
        // A visible window sets windowVisible and calls stopMedia; any other visibility clears the
        // flag and calls resumeMedia.
        if (visibility == View.VISIBLE) {
            windowVisible = true;
            controlView.stopMedia();
        } else {
            windowVisible = false;
            controlView.resumeMedia();
        }
    }

    final class ScreenReceiver extends BroadcastReceiver{

        private SplashAdView2 owner;

        ScreenReceiver() {
            owner = SplashAdView2.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The screen-on broadcast is ignored. Screen-off calls resumeMedia and user-present
            // calls stopMedia, each only while windowVisible is true.
            switch (intent.getAction()) {
                //开屏
                case Intent.ACTION_SCREEN_ON:

                    break;

                //锁屏
                case Intent.ACTION_SCREEN_OFF:
                    if (owner.windowVisible){
                        owner.controlView.resumeMedia();
                    }
                    break;

                //解锁
                case Intent.ACTION_USER_PRESENT:
                    if (owner.windowVisible){
                        owner.controlView.stopMedia();
                    }
                    break;
            }
        }
    }

}
