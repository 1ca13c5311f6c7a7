/*
 * Full-screen reward video screen, run as an ActivityDelegate and built entirely in code from the
 * JSON ad description in the intent's "content" extra. onCreate lays out an end-card image, info
 * card, corner icon, sound toggle and ad label over a RewardVideoView, then starts playback; the
 * RwdVdViewListener is looked up by the intent's "key" extra. Playback callbacks drive the close
 * button's countdown and the end card, and are forwarded to the listener as onVideoChanged codes
 * 81 to 85 plus progress updates. Closing sends a stop event if none was sent yet, then the
 * completion flag, before finishing the activity.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.executor2.Task;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.view.AdView;
import com.ak.torch.core.loader.view.splash.ClickGestureListener;
import com.ak.torch.player.PlaybackCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardVideoActivity extends ActivityDelegate implements PlaybackCallback {
    private Intent intent;
    private Display display;
    RelativeLayout rootLayout;
    private ImageView contentImage;
    private RewardCardLayout cardLayout;
    private CornerIconLayout cornerIcon;
    private RewardTextView closeButton;
    private SoundToggleLayout soundToggle;
    private AdLabelView labelView;
    /**
     * Set only in onVisible, and only when a listener exists; passed to onViewClose as whether the
     * video finished.
     */
    private boolean completed = false;
    /**
     * True once code 84 or 85 has gone out, so closeActivity does not send 84 again; the corner
     * icon click clears it.
     */
    private boolean ended = false;
    /**
     * Last start position seen by onBounds, reported as the stop position when the user closes
     * early.
     */
    private int currentPosition;
    private JSONObject adInfo = null;
    private AdView adView;
    private int orientation;
    RwdVdViewListener listener;
    private GestureDetector gestureDetector;
    /**
     * Last down and up touch points on the card, recorded before the gesture detector sees each
     * event.
     */
    Point downPoint, upPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intent = getActivity().getIntent();
        this.display = getActivity().getWindowManager().getDefaultDisplay();
        try {
            this.adInfo = new JSONObject(intent.getStringExtra("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wider-than-tall creatives request landscape and the rest portrait; API 18 and up use the
        // user-rotatable variants (11, 12), older levels the fixed ones (0, 1). For example, w=720
        // and h=405 on API 21 gives 11.
        if (adInfo.optInt("w") > adInfo.optInt("h")) {
            if (Build.VERSION.SDK_INT >= 18) {
                orientation = 11;
            } else {
                orientation = 0;
            }
        } else if (Build.VERSION.SDK_INT >= 18) {
            orientation = 12;
        } else {
            orientation = 1;
        }
        getActivity().setRequestedOrientation(orientation);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth(), display.getHeight()));
        getActivity().setContentView(rootLayout);
        // Null when nothing is registered under the key; the callbacks below guard with
        // hasListener.
        this.listener = RewardListenerRegistry.listeners.get(intent.getStringExtra("key"));

        contentImage = new ImageView(getActivity());
        contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageManager.display(adInfo.optString("contentimg"), contentImage);
        contentImage.setLayoutParams(contentParams);
        // Stays hidden until setEndCardVisible(true) turns the screen into the end card.
        contentImage.setVisibility(View.GONE);
        rootLayout.addView(contentImage);

        cardLayout = new RewardCardLayout(getActivity(), orientation, adInfo.optString("logo"), adInfo.optString("title")
                , adInfo.optString("desc"), adInfo.optString("btntext"));
        // The hash code doubles as the view id so the sound toggle and label can be placed ABOVE
        // the card.
        cardLayout.setId(cardLayout.hashCode());
        rootLayout.addView(cardLayout);

        gestureDetector = new GestureDetector(AppContext.getContext(), new ClickGestureListener(cardLayout));
        cardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint = new Point((int) event.getX(), (int) event.getY());
                }
                // If the detector consumes the event, the card's own touch handling, and with it
                // the click listener set below, does not run for it.
                return gestureDetector.onTouchEvent(event);
            }
        });
        cardLayout.setOnClickListener(new CardClickListener(this));

        cornerIcon = new CornerIconLayout(getActivity());
        cornerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the end card, clears ended and closes the ad view; before adView exists
                // the click does nothing.
                if (null != adView) {
                    setEndCardVisible(false);
                    ended = false;
                    adView.close();
                }
            }
        });
        rootLayout.addView(cornerIcon);

        closeButton = new RewardTextView(getActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // Locked until onBounds or the end card unlocks it; the back key checks the same flag.
        closeButton.setClickable(false);

        soundToggle = new SoundToggleLayout(getActivity());
        RelativeLayout.LayoutParams toggleLayoutParams = (RelativeLayout.LayoutParams) soundToggle.getLayoutParams();
        toggleLayoutParams.addRule(RelativeLayout.ABOVE, cardLayout.getId());
        soundToggle.setId(soundToggle.hashCode());
        soundToggle.setLayoutParams(toggleLayoutParams);
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nextMuted = !adView.isShowing();
                soundToggle.setMuted(nextMuted);
                adView.setVisible(nextMuted);
            }
        });
        rootLayout.addView(soundToggle);

        labelView = new AdLabelView(getActivity(), soundToggle);
        RelativeLayout.LayoutParams labelViewLayoutParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
        labelViewLayoutParams.addRule(RelativeLayout.ABOVE, cardLayout.getId());
        labelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelView.setLayoutParams(labelViewLayoutParams);
        // Appends "-" and the trimmed ext_text only when it is non-empty, so " X " gives "广告-X"
        // and a blank value gives "广告".
        labelView.setText("广告" + (TextUtils.isEmpty(adInfo.optString("ext_text").trim()) ? "" : "-" + adInfo.optString("ext_text").trim()));
        rootLayout.addView(labelView);

        // Reported from the background before the video view exists; AdShowCallable passes
        // rootLayout as the shown view.
        Task.callInBackground(new AdShowCallable(this, "ad_show"));

        Activity activity = getActivity();
        String videoUrl = adInfo.optString("video", "");
        display.getWidth();
        display.getHeight();
        adView = new RewardVideoView(activity, videoUrl, this);
        View view = adView.getView();
        // Index 0 puts the video beneath every control added earlier, so those controls draw on
        // top.
        rootLayout.addView(view, 0);
        adView.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRange(int currentPosition, int totalTime) {
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                closeButton.setTextOnUiThread(totalTime / 1000 + "秒");
                if (closeButton.getParent() == null) {
                    rootLayout.addView(closeButton);
                }
            }
        });
        if (hasListener()) {
            listener.onVideoChanged(81, 0);
        }
    }

    @Override
    public void onIndex(int percent) {
        if (hasListener()) {
            listener.onVideoChanged(82, percent);
        }
    }

    @Override
    public void onCount(int percent) {
        if (hasListener()) {
            listener.onVideoChanged(83, percent);
        }
    }

    @Override
    public void onOrientation(int position) {
        ended = true;
        if (hasListener()) {
            listener.onVideoChanged(84, position);
        }
        setEndCardVisible(true);
    }

    @Override
    public void onVisible(int volume) {
        if (hasListener()) {
            completed = true;
            ended = true;
            listener.onVideoChanged(85, volume);
        }
        setEndCardVisible(true);
    }

    /**
     * Toggles between playback controls and end card via runOnUiOrBackground; showing also
     * relabels and unlocks the close button, while hiding leaves the button as it is.
     */
    private void setEndCardVisible(final boolean visible) {
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    soundToggle.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    cornerIcon.setVisibility(View.VISIBLE);
                    closeButton.setTextOnUiThread("关闭");
                    closeButton.setClickable(true);
                } else {
                    soundToggle.setVisibility(View.VISIBLE);
                    contentImage.setVisibility(View.GONE);
                    cornerIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBounds(int start, int duration) {
        currentPosition = start;
        // Whole seconds left, truncated: start=4000, duration=30000 gives 26 and "26秒" stays
        // locked; start=29500 gives 0, which unlocks even before the 10 second mark.
        final int seconds = (duration - start) / 1000;
        // The close button stays locked during the first 10 seconds while time remains
        if (start >= 10000 || seconds == 0) {
            closeButton.setTextOnUiThread("关闭");
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    closeButton.setClickable(true);
                }
            });
        } else {
            closeButton.setTextOnUiThread(seconds + "秒");
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    closeButton.setClickable(false);
                }
            });
        }
        if (hasListener()) {
            // Reports the start position passed in as progress after the button state is queued.
            listener.updateVideoProgress(currentPosition);
        }
    }

    @Override
    public void onAlpha(int time) {
        if (null != adView) {
            adView.destroy();
        }
    }

    /**
     * Sends code 84 with the last position only if no stop or completion was sent, then
     * onViewClose with completed, and finishes the activity even without a listener.
     */
    private void closeActivity() {
        if (hasListener()) {
            if (!ended) {
                listener.onVideoChanged(84, currentPosition);
            }
            listener.onViewClose(completed);
        }
        getActivity().finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (null != closeButton && closeButton.isClickable()) {
                        closeActivity();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    boolean hasListener() {
        return null != listener;
    }
}
