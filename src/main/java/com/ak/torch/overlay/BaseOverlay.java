/*
 * Forms an overlay layer for a video player: a FrameLayout that keeps the attached player and
 * turns clicks on child views into playback actions. The create factory picks a concrete subclass
 * by template type. The constructor calls initViews, where each subclass builds its views and
 * passes them to bindView. Every player callback is a no-op here, so subclasses override only the
 * ones they react to. The play and pause actions do nothing until onPlayerAttached has stored a
 * player.
 */
package com.ak.torch.overlay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.player.PlayerStateObserver;
import com.ak.torch.player.VideoPlayerView;

public abstract class BaseOverlay extends FrameLayout implements PlayerStateObserver {
    private VideoPlayerView controller;
    private View skipView, replayView, nextView;

    public BaseOverlay(@NonNull Context context) {
        super(context);
        // initViews runs inside this constructor, before any subclass field initializers. Subclass
        // code in it therefore cannot rely on them. This class's own listener fields are already
        // set at this point, which is why bindView works there.
        initViews();
    }

    /**
     * Type 1 gives ImageOverlay and type 2 gives VideoOverlay. Any other value, including 0 or a
     * negative, falls back to DefaultOverlay.
     */
    public static BaseOverlay create(Context context, int templateType) {
        switch (templateType) {
            case 1:
                return new ImageOverlay(context);
            case 2:
                return new VideoOverlay(context);
            default:
                return new DefaultOverlay(context);
        }
    }

    protected abstract void initViews();


    private OnClickListener togglePlayListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlay();
        }
    };
    private OnClickListener nextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            skip();
        }
    };
    private OnClickListener toggleMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMute();
        }
    };
    private OnClickListener replayListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            replay();
        }
    };
    private OnClickListener rootClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    // View types: 1 play toggle, 2 pause, 3 replay, 4 ignored, 6 audio toggle.
    public final void bindView(final int viewType, View view) {
        // Only types 1, 2 and 3 keep the view in a field. Type 6 only attaches the mute listener,
        // and any unlisted type is ignored. Binding the same type again replaces the stored view
        // but leaves the old view's listener in place. Type 2 routes to skip, which pauses the
        // player.
        switch (viewType) {
            case 1: {
                skipView = view;
                skipView.setOnClickListener(togglePlayListener);
                break;
            }
            case 2: {
                nextView = view;
                nextView.setOnClickListener(nextListener);
                break;
            }
            case 3: {
                replayView = view;
                replayView.setOnClickListener(replayListener);
                break;
            }
            case 4: {
                break;
            }
            case 6: {
                view.setOnClickListener(toggleMuteListener);
                break;
            }
        }
    }

    protected final OnClickListener getRootClickListener() {
        return rootClickListener;
    }

    public void toggleControls() {
    }

    @Override
    public void onPlayerAttached(VideoPlayerView playerView) {
        controller = playerView;
    }

    public final VideoPlayerView getController() {
        return controller;
    }

    public void setClickListener(OnClickListener clickListener) {
    }

    @Override
    public void onStatus(int state) {
    }

    @Override
    public void onCode(int reason) {
    }

    @Override
    public void onMode(int mode) {
    }

    @Override
    public void onLevel(int level) {
    }

    @Override
    public void onDelay(int state) {
    }

    @Override
    public void onSpan(int current, int max) {
    }

    @Override
    public void onSize(int current, int max) {
    }

    public void toggleMute() {
    }

    /**
     * With a player attached, display state 2 leads to restoreAudio and any other state to
     * startPlayback. With no player, the click is dropped.
     */
    public final void togglePlay() {
        if (controller != null) {
            if (controller.getDisplayState() == 2) {
                controller.restoreAudio();
            } else {
                controller.startPlayback();
            }
        }
    }

    public void replay() {
    }

    public final void skip() {
        if (controller != null) {
            controller.pause();
        }
    }
}
