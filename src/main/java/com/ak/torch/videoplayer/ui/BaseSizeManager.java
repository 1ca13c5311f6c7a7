/*
 * Keeps the player view and two inner views sized to aspect ratios stored in the controller's
 * PlaybackState. The constructor stores a 16:9 player ratio; setWidth derives the player height
 * from it and resizes the controller, updateRatio records the video's ratio, and fitVideo fits a
 * box of that ratio inside given bounds and applies it to the views from getTimeView and
 * getLoadingView. fitVideo does nothing until updateRatio has set a non-zero video ratio, and
 * updateRatio only fits once the player size is known, so either call order ends with the video
 * fitted.
 */
package com.ak.torch.videoplayer.ui;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.torch.videoplayer.controls.CenterLayout;
import com.ak.torch.videoplayer.controls.MaskView;
import com.ak.torch.videoplayer.listener.StateListener;
import com.ak.torch.videoplayer.model.PlaybackState;

/**
 * 尺寸管理类
 */

public final class BaseSizeManager implements StateListener {
    
    /**
     * 16 / 9f is about 1.7777778; the float cast keeps it from being integer division, which would
     * give 1.
     */
    private static float DEFAULT_RATIO = 16 / (float) 9;
    private PlayerController playerView = null;
    
    public BaseSizeManager(PlayerController baseVideoView) {
        this(baseVideoView, DEFAULT_RATIO);
    }
    
    /**
     * Writes the ratio into the shared PlaybackState, so the controller must already return a
     * non-null state here.
     */
    private BaseSizeManager(PlayerController baseVideoView, float ratio) {
        this.playerView = baseVideoView;
        this.playerView.getPlaybackState().setPlayerRatio(ratio);
    }
    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void setWidth(int width) {
        final PlayerController base = playerView;
        final PlaybackState params = base.getPlaybackState();
        // Width 0 or an unchanged width returns early, so repeated calls with the same width do no
        // layout work.
        if (width == 0 || width == params.getPlayerWidth()) {
            return;
        }
        
        params.setPlayerWidth(width);
        // Height is truncated: width 1080 with ratio 1.7777778 gives 607.4999, stored as 607.
        params.setPlayerHeight((int) (width / params.getPlayerRatio()));
        
        final PlayerController view = base;
        final PlaybackState assistant = params;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = assistant.getPlayerWidth();
            layoutParams.height = assistant.getPlayerHeight();
            // The new size takes effect only when requestLayout runs, which is handed to
            // AppContext.runOnUiOrBackground.
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                }
            });
            
            AkLogger.debug("layout player: " + layoutParams.width + " " + layoutParams.height);
        }
        // Fits the video only when the controller already has child views, using the new player
        // size as the bounds.
        final boolean dataValid = playerView.getChildCount() != 0;
        if (dataValid) {
            final PlaybackState assistant2 = params;
            int videoWidth = assistant2.getPlayerWidth();
            int videoHeight = assistant2.getPlayerHeight();
            // Guards a truncated height of 0, for example width 1 gives height 0.
            if (videoWidth != 0 && videoHeight != 0) {
                fitVideo(videoWidth, videoHeight);
            }
        }
    }
    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void fitVideo(int videoWidth, int videoHeight) {
        final PlayerController base = playerView;
        final PlaybackState params = base.getPlaybackState();
        // 避免除以0
        if (0 == params.getVideoRatio()) {
            return;
        }
        final PlaybackState assistant = params;
        // A box narrower than the video ratio is width-limited, otherwise height-limited: bounds
        // 1080x607 with ratio 4/3 give 1.779 > 1.333, so height stays 607 and width becomes 809.
        if (videoWidth / (float) videoHeight < assistant.getVideoRatio()) {
            assistant.setVideoWidth(videoWidth);
            assistant.setVideoHeight((int) (videoWidth / assistant.getVideoRatio()));
        } else {
            assistant.setVideoHeight(videoHeight);
            assistant.setVideoWidth((int) (videoHeight * assistant.getVideoRatio()));
        }
        final PlayerController view = base;
        final PlaybackState assistant2 = params;
        final MaskView layout = view.getBeanComponent().getTimeView();
        if (layout != null) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = assistant2.getVideoWidth();
                layoutParams.height = assistant2.getVideoHeight();
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        layout.requestLayout();
                    }
                });
                AkLogger.debug("layout video: " + layoutParams.width + " " + layoutParams.height);
            }
        }
        final PlayerController view2 = base;
        final PlaybackState assistant3 = params;
        // Gets the same fitted size as the MaskView, but without a debug log.
        final CenterLayout layout2 = view2.getBeanComponent().getLoadingView();
        if (layout2 != null) {
            ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.width = assistant3.getVideoWidth();
                layoutParams2.height = assistant3.getVideoHeight();
                AppContext.runOnUiOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        layout2.requestLayout();
                    }
                });
            }
        }
    }
    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void updateRatio(int videoWidth, int videoHeight) {
        final PlayerController base = playerView;
        final PlaybackState params = base.getPlaybackState();
        // Stores the ratio before the size check, so a later setWidth can fit the video even if
        // fitting is skipped here.
        params.setVideoRatio(videoWidth / (float) videoHeight);
        final PlaybackState assistant = params;
        int playerWidth = assistant.getPlayerWidth();
        int playerHeight = assistant.getPlayerHeight();
        if (playerWidth == 0 || playerHeight == 0) {
            return;
        }
        fitVideo(playerWidth, playerHeight);
    }
    
    @Override
    public final void destroy() {
        // Holds no resources of its own, so only a log line is written.
        AkLogger.debug("BaseSizeManager has destroyed");
    }
}
