/*
 * Moves the player view and its bottom-bar overlay out of the controller layout into windows added
 * through WindowManager for full screen, and puts them back on exit. enterFullScreen and
 * exitFullScreen use the fullscreen flag in the controller's PlaybackState as a guard, so repeat
 * calls do nothing. They change orientation, volume, video size and the page controller's icon
 * state in opposite directions. The saved orientation and audio state are fields set on entry and
 * read on exit or destroy. onKeyEvent turns a released back key into an exit, and destroy removes
 * the window views if full screen is still on.
 */
package com.ak.torch.videoplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.model.PlaybackState;
import com.ak.torch.videoplayer.controls.TouchOverlayLayout;
import com.ak.torch.videoplayer.listener.StateListener;
import com.ak.torch.videoplayer.util.DisplayUtils;

/**
 * 全屏管理
 */
public final class FullScreenManager {

    private PlayerController controller = null;

    public FullScreenManager(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * windowManager and layoutParams are created on the first enterFullScreen and reused
     * afterwards; exit and destroy rely on that call having happened first.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Requested orientation saved on each entry and restored by both exit and destroy.
     */
    private int originalOrientation;//初始状态

    private boolean initialized = false;

    /**
     * Whether audio was on before entering; exit turns it into volume 1 or 0.
     */
    private boolean wasAudioEnabled = false;

    public final void enterFullScreen() {
        final Activity activity = controller.getActivity();
        if (null == activity) return;
        if (!initialized) {//初始化
            initialized = true;
            windowManager = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            int[] screenSize = DisplayUtils.getScreenSize(windowManager);
            screenWidth = screenSize[0];
            screenHeight = screenSize[1];
            // Above API 18 the width comes from DisplayUtils.getScreenMaxSide instead of the first
            // entry of getScreenSize, while the height keeps getScreenSize's second entry.
            if (Build.VERSION.SDK_INT > 18) {
                screenWidth = DisplayUtils.getScreenMaxSide(windowManager);
            }
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.RGBA_8888;
            // Assigning flags rather than OR-ing leaves FLAG_KEEP_SCREEN_ON as the only window
            // flag, so the screen stays on while the full-screen views are shown.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            if (Build.VERSION.SDK_INT > 18) {
                // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, which is why these flags are
                // added only above 18; the navigation bar stays hidden and a swipe reveals it only
                // briefly.
                layoutParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        PlaybackState playbackState = controller.getPlaybackState();
        if (playbackState.isFullScreen()) {
            return;
        }
        // The flag is set before the views move, so a second call returns at the check above even
        // if the posted move has not run yet.
        playbackState.setFullScreen(true);
        originalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        layoutParams.width = screenWidth;
        // The window height leaves room for the status bar; for example a 1080 screen height with
        // a 63-pixel status bar gives a 1017-pixel window.
        layoutParams.height = screenHeight
                - DisplayUtils.getStatusBarHeight(activity);
        //记录声音状态并设置音量
        this.wasAudioEnabled = controller.getPlayerView().isAudioEnabled();
        // Full screen always plays at full volume; the earlier audio state was stored just before,
        // so exit can restore it.
        controller.getPlayerView().setVolume(1F);
        //重设尺寸
        setVideoSize(layoutParams.width, layoutParams.height);
        //设置按钮
        BaseLayouter pageController = controller.getPageController();
        pageController.setFullScreenIconSelected();
        pageController.onFullScreen();
        //挂载视图
        BeanComponent component = controller.getBeanComponent();
        final TouchOverlayLayout overlayLayout = component.getBottomBar();
        final VideoPlayerView playerView = controller.getPlayerView();
        if ((null != overlayLayout) && (null != playerView)) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    // Each view is removed from the controller before windowManager.addView, since
                    // a view that still has a parent cannot be added to a window; the overlay is
                    // added second so it sits above the video.
                    controller.removeView(overlayLayout);
                    controller.removeView(playerView);
                    windowManager.addView(playerView, layoutParams);
                    windowManager.addView(overlayLayout, layoutParams);
                }
            });
        }
    }

    private void setVideoSize(final int videoCurrWidth, final int videoCurrHeight) {
        StateListener stateListener = controller.getStateListener();
        stateListener.fitVideo(videoCurrWidth, videoCurrHeight);
    }

    public final void exitFullScreen() {
        final Activity activity = controller.getActivity();
        if (null == activity) return;
        PlaybackState playbackState = controller.getPlaybackState();
        if (!playbackState.isFullScreen()) {
            return;
        }
        playbackState.setFullScreen(false);
        //还原
        setOrientation(activity);
        //还原声音
        float audioStart = wasAudioEnabled ? 1F : 0F;
        controller.getPlayerView().setVolume(audioStart);
        //修复大小
        int videoCurrWidth = playbackState.getVideoWidth();
        int videoCurrHeight = playbackState.getVideoHeight();
        // The size recorded in PlaybackState is applied only when both width and height are
        // nonzero; otherwise the full-screen fit stays as it was.
        if ((0 != videoCurrWidth) && (0 != videoCurrHeight)) {
            setVideoSize(videoCurrWidth, videoCurrHeight);
        }
        //设置按钮
        BaseLayouter pageController = controller.getPageController();
        pageController.setFullScreenIconUnselected();
        pageController.onRestoreScreen();
        //解除挂载视图
        BeanComponent component = controller.getBeanComponent();
        final TouchOverlayLayout overlayLayout = component.getBottomBar();
        final VideoPlayerView playerView = controller.getPlayerView();
        if (null != overlayLayout) {
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    // removeViewImmediate detaches the views synchronously, so they have no parent
                    // when controller.addView re-adds them with MATCH_PARENT; the player view goes
                    // first so the overlay ends up above it.
                    windowManager.removeViewImmediate(playerView);
                    windowManager.removeViewImmediate(overlayLayout);
                    controller.addView(playerView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    controller.addView(overlayLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
    }

    private void setOrientation(Activity activity) {
        activity.setRequestedOrientation(originalOrientation);
    }

    public final void onKeyEvent(KeyEvent event) {
        PlaybackState playbackState = controller.getPlaybackState();
        if (!playbackState.isFullScreen()) {
            return;
        }
        // Only ACTION_UP of the back key leaves full screen; the DOWN event is ignored, so one
        // press causes a single exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                exitFullScreen();
            }
        }
    }

    public final void destroy() {
        PlaybackState playbackState = controller.getPlaybackState();
        // Unlike exitFullScreen, this restores orientation and removes the window views but does
        // not re-add them to the controller, clear the flag or restore the volume.
        if (playbackState.isFullScreen()) {
            Activity activity = controller.getActivity();
            if (null != activity) {
                setOrientation(activity);
            }
            BeanComponent component = controller.getBeanComponent();
            final VideoPlayerView playerView = controller.getPlayerView();
            final TouchOverlayLayout overlayLayout = component.getBottomBar();
            if (null != overlayLayout) {
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeViewImmediate(playerView);
                        windowManager.removeViewImmediate(overlayLayout);
                    }
                });
            }
        }
        AkLogger.debug("BaseFullManager has destroyed");
    }

}
