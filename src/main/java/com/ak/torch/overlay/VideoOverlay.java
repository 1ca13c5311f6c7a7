/*
 * Builds a video control layer over the player. It has a play icon, a pause icon, a mute toggle,
 * elapsed and total time labels around a ProgressTrack, two clickable text labels and a full-size
 * background image. Player callbacks set state at once and post their view changes through a
 * main-looper handler. onCode and onLevel enter state 1 and show the controls, onDelay enters
 * state 2, and onMode enters state 3 with the end card. onStatus feeds the total duration and
 * onSize the current position. In state 1, taps on the player view toggle the controls, and shown
 * controls hide themselves after 1000 ms through hideRunnable.
 */
package com.ak.torch.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.images.DimenUtils;
import com.ak.torch.images.IconBitmaps;
import com.ak.torch.progress.ProgressTrack;
import com.ak.torch.videoplayer.util.DisplayUtils;

public final class VideoOverlay extends BaseOverlay {
    private TextView moreText, skipText, leftTimeText, rightTimeText;
    private ImageView replayIcon, centerIcon, muteIcon, backgroundImage;
    private ProgressTrack progressTrack;
    /**
     * Reused for each child added to the frame. Every addView receives a freshly built object, so
     * reassigning this field leaves views already added unchanged.
     */
    private FrameLayout.LayoutParams params;
    // 1 playing, 2 buffering, 3 completed
    private int state = 0;
    /**
     * Read by refreshControls to show or hide the bottom bar, the pause icon and the top-right
     * label.
     */
    private boolean controlsVisible;
    private Handler handler;

    public VideoOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        // Bound to the main looper, so callbacks arriving on any thread can post their view
        // changes to the UI thread. It also carries the delayed auto-hide.
        handler = new Handler(Looper.getMainLooper());

        moreText = new TextView(getContext());
        moreText.setPadding(15, 10, 15, 10);
        moreText.setText("查看更多");
        moreText.setTextSize(14);
        moreText.setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#99373737"));
        gradientDrawable.setCornerRadius(10);
        moreText.setBackgroundDrawable(gradientDrawable);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DimenUtils.dpToPx(38.0F), 0, 0);
        params.gravity = Gravity.CENTER;
        addView(moreText, params);

        backgroundImage = new ImageView(getContext());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(backgroundImage, params);

        centerIcon = new ImageView(getContext());
        centerIcon.setImageDrawable(IconBitmaps.playIcon);
        params = new FrameLayout.LayoutParams(DimenUtils.dpToPx(43.0F), DimenUtils.dpToPx(43.0F));
        params.gravity = Gravity.CENTER;
        addView(centerIcon, params);
        bindView(1, centerIcon);

        replayIcon = new ImageView(getContext());
        replayIcon.setImageDrawable(IconBitmaps.pauseIcon);
        params = new FrameLayout.LayoutParams(DimenUtils.dpToPx(43.0F), DimenUtils.dpToPx(43.0F));
        params.gravity = Gravity.CENTER;
        addView(replayIcon, params);
        // Bound as type 2, so a tap calls skip and pauses the player. It shares the centre spot
        // with the play icon, and every visibility change shows at most one of the two.
        bindView(2, replayIcon);

        skipText = new TextView(getContext());
        skipText.setPadding(DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(8.0F));
        skipText.setText("查看更多");
        skipText.setTextSize(14);
        skipText.setTextColor(Color.WHITE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity RIGHT with no vertical gravity places this label in the top-right corner of the
        // frame.
        params.gravity = Gravity.RIGHT;
        addView(skipText, params);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        muteIcon = new ImageView(getContext());
        // The first matching state wins. soundIcon is drawn while the icon is unselected and
        // soundSelectedIcon while it is selected, and toggleMute flips the selection.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{-android.R.attr.state_selected}, IconBitmaps.soundIcon);
        selector.addState(new int[]{android.R.attr.state_selected}, IconBitmaps.soundSelectedIcon);
        muteIcon.setImageDrawable(selector);
        LinearLayout.LayoutParams muteParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(31.0F), DimenUtils.dpToPx(45.0F));
        bindView(6, muteIcon);
        linearLayout.addView(muteIcon, muteParams);

        leftTimeText = new TextView(getContext());
        leftTimeText.setText("00:00");
        leftTimeText.setTextSize(10);
        leftTimeText.setTextColor(Color.WHITE);
        leftTimeText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams leftTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftTimeParams.setMargins(DimenUtils.dpToPx(10.0F), 0, DimenUtils.dpToPx(8.0F), 0);
        linearLayout.addView(leftTimeText, leftTimeParams);

        progressTrack = new ProgressTrack(getContext());
        LinearLayout.LayoutParams progressTrackParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A zero width with weight 1 lets the track take whatever width the two time labels leave
        // over.
        progressTrackParams.weight = 1;
        linearLayout.addView(progressTrack, progressTrackParams);

        rightTimeText = new TextView(getContext());
        rightTimeText.setText("00:00");
        rightTimeText.setTextSize(10);
        rightTimeText.setTextColor(Color.WHITE);
        rightTimeText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rightTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTimeParams.setMargins(DimenUtils.dpToPx(8.0F), 0, DimenUtils.dpToPx(10.0F), 0);
        linearLayout.addView(rightTimeText, rightTimeParams);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DimenUtils.dpToPx(8.0F);
        params.leftMargin = DimenUtils.dpToPx(16.0F);
        params.rightMargin = DimenUtils.dpToPx(16.0F);
        params.gravity = Gravity.BOTTOM;
        addView(linearLayout, params);

        // The overlay starts in the end-card layout. This runs before the hideRunnable field is
        // assigned, so the removal inside it has nothing to cancel.
        showEndCard();
    }

    @Override
    public final void toggleControls() {
        super.toggleControls();
        // Taps toggle the controls only in state 1. In the state 2 and state 3 layouts they are
        // ignored.
        if (state == 1) {
            controlsVisible = !controlsVisible;
            refreshControls();
        }
    }

    @Override
    public final void onPlayerAttached(VideoPlayerView playerView) {
        super.onPlayerAttached(playerView);
        // Taps anywhere on the player view now reach toggleControls through the root listener,
        // replacing any listener the player view had.
        playerView.setOnClickListener(this.getRootClickListener());
    }

    @Override
    public final void onCode(int reason) {
        super.onCode(reason);
        // state and controlsVisible change at once on the calling thread. The posted refresh shows
        // the controls and restarts the one-second auto-hide.
        state = 1;
        controlsVisible = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideRunnable);
                refreshControls();
            }
        });
    }

    @Override
    public final void onLevel(int level) {
        super.onLevel(level);
        // Same transition as onCode: state 1 with the controls shown for one second.
        state = 1;
        controlsVisible = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideRunnable);
                refreshControls();
            }
        });
    }

    @Override
    public final void onDelay(int state) {
        super.onDelay(state);
        // The parameter shadows the field, hence this.state, and the value passed in is not used.
        // The posted block leaves only the play icon shown, and it does not touch skipText, which
        // keeps its current visibility.
        this.state = 2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideRunnable);
                centerIcon.setVisibility(VISIBLE);
                moreText.setVisibility(GONE);
                backgroundImage.setVisibility(GONE);
                replayIcon.setVisibility(GONE);
                muteIcon.setVisibility(GONE);
                leftTimeText.setVisibility(GONE);
                rightTimeText.setVisibility(GONE);
                progressTrack.setVisibility(GONE);
            }
        });
    }

    @Override
    public final void onMode(int mode) {
        super.onMode(mode);
        // After this, taps no longer toggle the controls, and the end card returns with the play
        // icon, the text and the background image.
        this.state = 3;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideRunnable);
                showEndCard();
            }
        });
    }

    @Override
    public final void onStatus(final int duration) {
        super.onStatus(duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The duration must arrive here before the thumb can move, because
                // ProgressTrack.setProgress does nothing while its duration is 0.
                progressTrack.setDuration(duration);
                rightTimeText.setText(DisplayUtils.formatTime(duration));
            }
        });
    }

    @Override
    public final void onSize(final int current, int max) {
        super.onSize(current, max);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only current is used. The total on the right comes from onStatus.
                leftTimeText.setText(DisplayUtils.formatTime(current));
                progressTrack.setProgress(current);
            }
        });
    }

    @Override
    public final void toggleMute() {
        super.toggleMute();
        // The icon's selection and the player's audio flag are each inverted, so they stay paired
        // only if they start in step. The icon starts unselected.
        muteIcon.setSelected(!muteIcon.isSelected());
        getController().setAudioEnabled(!getController().isAudioEnabled());
    }

    private void showEndCard() {
        handler.removeCallbacks(hideRunnable);
        centerIcon.setVisibility(VISIBLE);
        moreText.setVisibility(VISIBLE);
        backgroundImage.setVisibility(VISIBLE);
        replayIcon.setVisibility(GONE);
        muteIcon.setVisibility(GONE);
        leftTimeText.setVisibility(GONE);
        rightTimeText.setVisibility(GONE);
        progressTrack.setVisibility(GONE);
        skipText.setVisibility(GONE);
    }

    private void refreshControls() {
        // The end-card views are always hidden here. If controlsVisible is true, hideRunnable runs
        // 1000 ms later, sets it false and calls back in. That second call hides the controls and
        // posts nothing more, so the cycle ends.
        handler.removeCallbacks(hideRunnable);
        centerIcon.setVisibility(GONE);
        moreText.setVisibility(GONE);
        backgroundImage.setVisibility(GONE);
        replayIcon.setVisibility(controlsVisible ? VISIBLE : GONE);
        muteIcon.setVisibility(controlsVisible ? VISIBLE : GONE);
        leftTimeText.setVisibility(controlsVisible ? VISIBLE : GONE);
        rightTimeText.setVisibility(controlsVisible ? VISIBLE : GONE);
        skipText.setVisibility(controlsVisible ? VISIBLE : GONE);
        progressTrack.setVisibility(controlsVisible ? VISIBLE : GONE);
        if (controlsVisible) {
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    /**
     * Assigned only after the base constructor has run initViews. It is posted by refreshControls
     * and removed by each layout change, so a stale hide cannot fire.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            controlsVisible = false;
            refreshControls();
        }
    };

    @Override
    public final void setClickListener(OnClickListener clickListener) {
        super.setClickListener(clickListener);
        // Both text labels forward their taps to the caller's listener, and passing null clears
        // them.
        moreText.setOnClickListener(clickListener);
        skipText.setOnClickListener(clickListener);
    }
}
