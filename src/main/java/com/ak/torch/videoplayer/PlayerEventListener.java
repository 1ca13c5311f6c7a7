/*
 * One listener for clicks, touches and key events on the player's views, which also observes the
 * torch.intent.action.INNER_CLOSED action. Each callback branches on the view's runtime class and
 * calls the matching PlayerController method, so a single instance can be attached to every
 * control. onEvent accepts the close action only when the intent's package name is this app's and
 * its ad key matches the controller's current ad, and then calls onInnerClosed.
 */
package com.ak.torch.videoplayer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.videoplayer.controls.BackgroundLayout;
import com.ak.torch.videoplayer.controls.CenterFocusView;
import com.ak.torch.videoplayer.controls.CenterHighlightView;
import com.ak.torch.videoplayer.controls.CenterIconView;
import com.ak.torch.videoplayer.controls.CenterLayout;
import com.ak.torch.videoplayer.controls.MaskView;
import com.ak.torch.videoplayer.controls.MoreButton;
import com.ak.torch.videoplayer.controls.MoreView;
import com.ak.torch.videoplayer.controls.PlayPauseView;
import com.ak.torch.videoplayer.controls.RetryView;
import com.ak.torch.videoplayer.controls.SkipButton;
import com.ak.torch.videoplayer.controls.SoundToggleView;
import com.ak.torch.videoplayer.controls.TouchOverlayLayout;
import com.ak.torch.videoplayer.ui.FullScreenManager;
import com.ak.torch.videoplayer.ui.PlayerController;

/**
 * Description: 播放器事件监听器
 */
public final class PlayerEventListener implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener, Observer {
    private PlayerController player = null;

    public PlayerEventListener(PlayerController player) {
        this.player = player;
        // Each new instance registers the action with ConnectivityObserver and adds itself under
        // it before any event can arrive.
        ConnectivityObserver.getInstance().registerAction("torch.intent.action.INNER_CLOSED");
        ConnectivityObserver.getInstance().addTags(PlayerEventListener.this, "torch.intent.action.INNER_CLOSED");
    }

    @Override
    public final void onClick(View view) {
        // Tested first with an early return; the rest is an else-if chain, so a view that is an
        // instance of several listed classes takes the first matching branch.
        if (view instanceof BackgroundLayout) {
            player.onDoubleTapPlayback();
            return;
        }
        if (view instanceof CenterLayout) {
            // 中间布局点击不处理
        } else if (view instanceof TouchOverlayLayout) {
            player.onViewClick(view);
        } else if (view instanceof RetryView) {
            player.onPlayRequested();
        } else if (view instanceof PlayPauseView) {
            // The manager is used without a null check here, so it must exist whenever this
            // control is clickable.
            FullScreenManager controls = player.getFullScreenManager();
            // An unselected button enters full screen and a selected one leaves it.
            if (!((PlayPauseView) view).isSelected()) {
                controls.enterFullScreen();
            } else {
                controls.exitFullScreen();
            }
        } else if (view instanceof MoreView) {
            player.onViewLongClick(view);
        } else if (view instanceof MoreButton) {
            player.onViewDoubleClick(view);
        } else if (view instanceof CenterIconView) {
            player.onTap();
        } else if (view instanceof CenterHighlightView) {
            player.onPauseRequested();
        } else if (view instanceof CenterFocusView) {
            player.onResumeRequested();
        } else if (view instanceof SkipButton) {
            player.onHold();
        } else if (view instanceof SoundToggleView) {
            player.onViewSelected(view);
        } else if (view instanceof VideoPlayerView) {
            // VideoPlayerView, MaskView and TouchOverlayLayout all share onViewClick and receive
            // the view itself.
            player.onViewClick(view);
        } else if (view instanceof MaskView) {
            player.onViewClick(view);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Each view type goes to one fixed handler whatever the event's action, and the whole
        // MotionEvent is passed on; VideoPlayerView and MaskView both use onTouchDown.
        if (view instanceof MoreView) {
            player.onTouchMove(motionEvent);
        } else if (view instanceof MoreButton) {
            player.onTouchUp(motionEvent);
        } else if (view instanceof VideoPlayerView) {
            player.onTouchDown(motionEvent);
        } else if (view instanceof MaskView) {
            player.onTouchDown(motionEvent);
        }
        // Returning false leaves the touch unconsumed, so the view's own handling, including its
        // click listener, still runs.
        return false;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Every key event, down and up alike, reaches the manager; returning false lets the view
        // continue its normal key handling.
        if (null != player.getFullScreenManager()) {
            player.getFullScreenManager().onKeyEvent(event);
        }
        return false;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void onEvent(Observable observable, Event event) {
        String action = null;
        // event.data must be an Intent or null; any other type throws ClassCastException.
        Intent intent = (Intent) event.data;

        if (null == intent) {
            return;
        }

        action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "torch.intent.action.INNER_CLOSED": {
                String bean = intent.getStringExtra("key_adbean");
                String packageName = intent.getStringExtra("key_package_name");

                // A missing package name fails this equals check, so broadcasts without one are
                // ignored.
                if (!AppContext.getContext().getPackageName().equals(packageName)) {
                    return;
                }

                AdInteractionCallback callback = player.getAdCallback();

                if (null == callback) {
                    return;
                }

                // getKey must be non-null; a missing key extra never matches, so onInnerClosed
                // runs only for the ad now shown.
                if (callback.getKey().equals(bean)) {
                    player.onInnerClosed();
                }
                break;
            }

            default:
                break;
        }
    }
}
