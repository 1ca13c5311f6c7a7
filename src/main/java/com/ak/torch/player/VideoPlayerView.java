/*
 * A FrameLayout that shows video from a PlayerImpl it creates itself, inside a black container.
 * The container holds a TextureView, an ImageView cover and an optional controller view. The
 * player reports events back through the PlayerCallback methods below, and each one is passed on
 * to whichever of the PlaybackCallback listener, the PlayerCallback callback and the controller
 * are set. When the host Activity pauses, its lifecycle callbacks keep a frame and pause or detach
 * the player; on resume they reattach it, and on destroy they release it. onMeasure stores the
 * measure specs, and layoutVideo uses them to fit the container and the texture to the video's
 * aspect ratio. After release the player is null, so methods that need it return without acting.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

/**
 * Implements SurfaceTextureListener so it can keep one SurfaceTexture alive while the TextureView
 * surface is destroyed and recreated, and PlayerCallback so PlayerImpl can report playback events
 * to it.
 */
public final class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, PlayerCallback {
    private TextureView textureView;
    private PlayerImpl player;
    private PlaybackCallback listener;
    private PlayerCallback callback;
    private SurfaceTexture surfaceTexture;
    private int videoWidth;
    private int videoHeight;
    /**
     * Declared as Object, and passed as-is to player.play and player.resume. setAudioFlag can
     * store any object here, but isAudioEnabled counts only a Boolean true as enabled.
     */
    private Object playWhenReady = true;
    /**
     * Both specs are stored by onMeasure and read by layoutVideo, which can also run later from
     * onVideoSizeChanged.
     */
    private int measureWidthSpec;
    private String dataSource;
    private int measureHeightSpec;
    /**
     * Set once by release and never cleared here. It makes release run only once, and it stops
     * onMeasure and onAttachedToWindow from laying out again.
     */
    private boolean released;
    private boolean attached;
    /**
     * Cleared by startPlayback and set by the first progress or position report. This lets
     * onPositionChanged send exactly one progress report per start.
     */
    private boolean sizeNotified;
    /**
     * True from the host activity's pause until its resume. While it is true, onDetachedFromWindow
     * releases the view.
     */
    private boolean inBackground;
    /**
     * Captured when the host activity pauses. It is shown by the cover when the surface is
     * destroyed.
     */
    private Bitmap lastFrame;
    private boolean showingCover;

    public VideoPlayerView(@NonNull Context context) {
        // The byte argument only picks the private constructor.
        this(context, (byte) 0);
    }

    private VideoPlayerView(@NonNull Context context, byte ignored) {
        super(context, null);
        // Field initializers, lifecycleCallbacks included, run before this body, so the field is
        // already set here. With a non-Activity context nothing is registered and inBackground
        // never becomes true, so the caller must call release itself.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // The black background fills the space around a letterboxed video.
        container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);
        // The player gets this view as its event target.
        player = new PlayerImpl(this);

        /* 自动创建TextureView */
        if (null == textureView) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
        }

        /* 自动创建ImageView，用于展示视频截屏作为封面 */
        if (null == coverView) {
            coverView = new ImageView(getContext());
        }

        removeView(textureView);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.gravity = android.view.Gravity.CENTER;
        // The cover is added after the texture, so when it is visible it draws on top of the
        // video.
        container.addView(textureView, videoParams);
        container.addView(coverView, videoParams);
    }

    /**
     * Every callback compares the activity with getContext(), so other activities of the same
     * application are ignored.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == getContext()) {
                if (player != null) {
                    // Puts back the listener that onActivityPaused may have cleared.
                    player.setListener(VideoPlayerView.this);
                    // Only state 9 is resumed here, using the stored audio flag.
                    if (player.getState() == 9) {
                        player.resume(playWhenReady);
                        AkLogger.debug("STATE_PLAYING");
                    }
                }
                inBackground = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == getContext()) {
                AkLogger.debug("onActivityPaused");
                if (player != null) {
                    // States 4 and 2 are the same ones pause() accepts. In those, a frame is
                    // grabbed before the player is paused and detached. In any other state, only
                    // the listener is cleared, and a frame is grabbed only if none is kept yet.
                    boolean pauseRender = player.getState() == 4 || player.getState() == 2;
                    if (pauseRender) {
                        // keep current frame
                        lastFrame = textureView.getBitmap();
                        player.pauseAndDetach();
                    } else {
                        if (lastFrame == null) {
                            lastFrame = textureView.getBitmap();
                        }
                        // detach the player's listener
                        player.setListener(null);
                    }
                    AkLogger.debug("pauseByBackGround");
                }
                inBackground = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == getContext()) {
                // Runs only for the host activity. detachActivity unregisters these callbacks and
                // may release the view.
                detachActivity(activity);
            }
        }
    };

    /**
     * Unregister failures are ignored. The player is stopped and released here only when the view
     * is already off the window; otherwise onDetachedFromWindow releases it later.
     */
    private synchronized void detachActivity(Activity activity) {
        AkLogger.debug("onActivityDestroy");
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception ignore) {
        }
        if (!attached && player != null) {
            player.stop();
            release();
        }
    }

    /***
     * ImageView View for displaying video screenshots as covers
     * */
    private ImageView coverView;

    /**
     * Player controller view
     */
    private PlayerStateObserver controller;

    private FrameLayout container;

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requesting layout makes onMeasure run layoutVideo again with fresh specs.
        attached = true;
        if (!released)
            requestLayout();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        AkLogger.debug("onDetachedFromWindow:" + inBackground);
        // release if the host activity went to background
        if (inBackground) {
            release();
        }
    }

    /**
     * Set Controller, it must be a View implementing PlayerStateObserver
     */
    public final void setController(PlayerStateObserver controller) {
        // The controller has to be a View because it is added to the container. layoutVideo also
        // casts it to View.
        if (!(controller instanceof View))
            throw new RuntimeException("PlayerController must be an instance of View!!");
        // onPlayerAttached is called before the view is added. The controller is added last, so it
        // draws above both the cover and the texture.
        this.controller = controller;
        this.controller.onPlayerAttached(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView((View) this.controller, params);
    }

    /**
     * Update the audio flag
     */
    public final void setAudioEnabled(boolean playWhenReady) {
        // Overwrites any non-Boolean flag stored by setAudioFlag. The value is kept even when
        // there is no player.
        this.playWhenReady = playWhenReady;
        if (player != null)
            player.setSoundEnabled(playWhenReady);
    }

    /**
     * Get current frame bitmap for cover
     */
    public final Bitmap getCurrentFrame() {
        // TextureView returns null here while no surface texture is available.
        return textureView.getBitmap();
    }

    /**
     * Maps the player's internal state to a simplified display state
     */
    public final int getDisplayState() {
        // -1 covers both a missing player and any state not listed below.
        if (player == null) {
            return -1;
        }
        // Several player states share one display value. For example, state 5 returns 0 and state
        // 9 returns 2.
        switch (player.getState()) {
            case 1:
            case 2:
            case 3:
            case 5:
                return 0;
            case 4:
                return 1;
            case 6:
            case 9:
                return 2;
            case 7:
            case 8:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * 视频缩放适配策略
     *
     * @param scaleMode 适配策略:0 CENTER_INSIDE，1 CROP
     */
    public void setScaleMode(int scaleMode) {
        // In layoutVideo only 1 selects crop, and any other value fits the video inside. The new
        // mode takes effect on the next layoutVideo pass that gets past its size cache.
        this.scaleMode = scaleMode;
    }

    public final void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    public final void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }


    public final synchronized void pause() {
        if (player != null) {
            // Only states 4 and 2 can be paused. Calls in any other state are ignored without
            // notice.
            if (player.getState() != 4 && player.getState() != 2) {
                return;
            }
            player.pause();
            AkLogger.debug("STATE_PAUSED");
        }
    }

    public final synchronized void resume() {
        if (player != null) {
            // States 2, 4, 6 and 9 are exactly those PlayerImpl.stop handles; NativePlayer.stop
            // (bridge code 77007) comes here.
            if (player.getState() != 2 && player.getState() != 4 && player.getState() != 6 && player.getState() != 9) {
                return;
            }
            player.stop();
            AkLogger.debug("STATE_PAUSED");
        }
    }

    public final synchronized void setMuted(boolean flag) {
        playWhenReady = flag;
        if (player != null) {
            player.resume(flag);
        }
    }

    /**
     * Applies the stored audio flag again by passing it to player.resume.
     */
    public final synchronized void restoreAudio() {
        if (player != null) {
            player.resume(playWhenReady);
        }
    }

    public final synchronized void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
        // Any non-zero volume, negative included, sets the flag to true. The flag is updated even
        // without a player, so the next play uses it.
        if (volume != 0) {
            playWhenReady = true;
        } else {
            playWhenReady = false;
        }
    }

    public final synchronized boolean isAudioEnabled() {
        return playWhenReady != null && playWhenReady instanceof Boolean && (boolean) playWhenReady;
    }

    public final synchronized void startPlayback() {
        // TextUtils.isEmpty is true for null, so playback needs a data source first.
        if (player == null || TextUtils.isEmpty(dataSource)) {
            return;
        }
        // Reset so the next onPositionChanged sends a one-time progress report.
        sizeNotified = false;
        player.play(playWhenReady);
    }

    public final synchronized void setAudioFlag(Object flag) {
        this.playWhenReady = flag;
        // Storing the flag also starts playback.
        startPlayback();
    }

    public final synchronized void setDataSource(final String dataSource) {
        this.dataSource = dataSource;
        // startPlayback runs next whatever checkSource reports, because it checks only that
        // dataSource is not empty.
        checkSource();
        startPlayback();
    }

    public final synchronized void startIfReady() {
        if (player == null || TextUtils.isEmpty(dataSource)) {
            return;
        }
        // Unlike startPlayback, it leaves sizeNotified as it is, so no extra progress report is
        // sent.
        player.play(playWhenReady);
    }

    public final synchronized void stopPlayer() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    public final synchronized void setDataSourceQuietly(String dataSource) {
        this.dataSource = dataSource;
        // Hands the source to the player without starting playback.
        checkSource();
    }

    /**
     * Destroy and release all resources in View
     */
    public final synchronized void release() {
        AkLogger.debug("destroy : " + player + " : " + surfaceTexture);
        // Later calls do nothing, which makes both lifecycle paths safe to reach.
        if (released) {
            return;
        }
        try {
            // The flag is set first. If player.release throws, player stays non-null but release
            // is never tried again.
            released = true;
            if (player != null) {
                player.release();
                player = null;
            }
            if (surfaceTexture != null) {
                // onSurfaceTextureDestroyed returns false, so the TextureView does not free this
                // texture and it is freed here.
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            AkLogger.debug("destroy Exception:" + e.getMessage());
        }
    }

    /**
     * Will be called when the video size changes or on measure
     * containerWidth>>>container 尺寸
     */
    private void layoutVideo(final int videoWidth, final int videoHeight) {
        // The texture's layout params are needed below, so this returns before the texture has
        // any.
        if (textureView.getLayoutParams() == null) {
            return;
        }
        // Skips a video size that was already laid out. The cache is updated only after the
        // zero-width check, so a pass made before the container has a width is retried later.
        if (lastLayoutWidth == videoWidth && lastLayoutHeight == videoHeight) {
            return;
        }
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        if (containerWidth == 0) {
            return;
        }
        lastLayoutWidth = videoWidth;
        lastLayoutHeight = videoHeight;
        // When both dimensions wrap their content (UNSPECIFIED or AT_MOST), the container takes
        // the video's own size.
        if ((View.MeasureSpec.getMode(measureWidthSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(measureWidthSpec) == View.MeasureSpec.AT_MOST) && (View.MeasureSpec.getMode(measureHeightSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(measureHeightSpec) == View.MeasureSpec.AT_MOST)) {
            containerWidth = videoWidth;
            containerHeight = videoHeight;
        } else if (View.MeasureSpec.getMode(measureWidthSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(measureWidthSpec) == View.MeasureSpec.AT_MOST) {
            // Only the width wraps, so it follows the aspect ratio. Example: height 720 and a
            // 1920x1080 video give 1920*720/1080 = 1280.
            containerWidth = (int) ((double) videoWidth * containerHeight / videoHeight);
        } else if (View.MeasureSpec.getMode(measureHeightSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(measureHeightSpec) == View.MeasureSpec.AT_MOST) {
            // Only the height wraps. Example: width 1080 and a 1920x1080 video give 1080*1080/1920
            // = 607.5, truncated to 607.
            containerHeight = (int) ((double) videoHeight * containerWidth / videoWidth);
        }
        // getDefaultSize uses the computed size only under UNSPECIFIED; under AT_MOST and EXACTLY
        // it returns the spec size.
        setMeasuredDimension(getDefaultSize(containerWidth, measureWidthSpec), getDefaultSize(containerHeight, measureHeightSpec));
        container.requestLayout();
        if (containerWidth != 0 && containerHeight != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            // Crop scales the texture to cover the container, centered. For a 1080x1080 container
            // and a 1920x1080 video, 1080*1080 < 1920*1080, so the width becomes 1920 and the
            // height stays 1080.
            if (scaleMode == 1) {
                // The long casts keep the cross-multiplied comparison from overflowing int.
                if ((long) containerWidth * videoHeight < (long) videoWidth * containerHeight) {
                    containerWidth = videoWidth * containerHeight / videoHeight;
                } else {
                    containerHeight = videoHeight * containerWidth / videoWidth;
                }
            } else {
                // Fit-inside case. For the same 1080x1080 container and 1920x1080 video, the else
                // branch runs and gives 1080x607, leaving black bands above and below.
                if ((long) containerWidth * videoHeight >= (long) videoWidth * containerHeight) {
                    containerWidth = videoWidth * containerHeight / videoHeight;
                } else {
                    containerHeight = videoHeight * containerWidth / videoWidth;
                }
            }
            lp.width = containerWidth;
            lp.height = containerHeight;
            lp.gravity = android.view.Gravity.CENTER;
            final FrameLayout.LayoutParams finalLp = lp;
            // Posting defers the param change until after the current layout pass. The controller
            // is sized to the container's size at that later moment.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    textureView.setLayoutParams(finalLp);
                    if (controller != null) {
                        FrameLayout.LayoutParams backAndForwardParams = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
                        ((View) controller).setLayoutParams(backAndForwardParams);
                    }
                }
            });
        }

    }

    @Override
    public final void onPrepared(int event, int param1, int param2) {
        if (callback != null) {
            callback.onPrepared(event, param1, param2);
        }
        if (controller != null) {
            controller.onStatus(event);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A zero dimension is stored but not laid out, and onMeasure also waits until both
        // dimensions are non-zero. The callback still receives the zeros.
        if (width != 0 && height != 0) {
            layoutVideo(videoWidth, videoHeight);
        }
        if (callback != null) {
            callback.onVideoSizeChanged(width, height);
        }
        AkLogger.debug("onVideoSizeChanged ——> width：" + width + "，height：" + height);
    }

    @Override
    public void onRenderingStart(final int code) {
        // Unlike most callbacks here, this one is dispatched through
        // AppContext.runOnUiOrBackground rather than called directly.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRenderingStart(code);
                }
                if (controller != null) {
                    controller.onCode(code);
                }
            }
        });
    }

    @Override
    public final void onCompletion(int percent) {
        // The same value goes to listener.onVisible, callback.onCompletion and controller.onMode.
        if (listener != null) {
            listener.onVisible(percent);
        }
        if (callback != null) {
            callback.onCompletion(percent);
        }
        if (controller != null) {
            controller.onMode(percent);
        }
    }

    @Override
    public void onReleased(int event) {
        if (callback != null) {
            callback.onReleased(event);
        }
    }

    @Override
    public final void onPreparing() {
        if (callback != null) {
            callback.onPreparing();
        }
    }

    @Override
    public void onStopped(int event) {
        // The controller is not told about stops. Only the listener, through onAlpha, and the
        // callback hear of them.
        if (listener != null) {
            listener.onAlpha(event);
        }
        if (callback != null) {
            callback.onStopped(event);
        }
    }

    @Override
    public void onResumed(int event) {
        if (listener != null) {
            listener.onCount(event);
        }
        if (callback != null) {
            callback.onResumed(event);
        }
        if (controller != null) {
            controller.onLevel(event);
        }
    }

    @Override
    public void onPaused(int event) {
        if (listener != null) {
            listener.onIndex(event);
        }
        if (callback != null) {
            callback.onPaused(event);
        }
        if (controller != null) {
            controller.onDelay(event);
        }
    }

    @Override
    public void onError(String message, int type) {
        // The listener receives only the type. The same listener.onOrientation method also reports
        // failures from checkSource, with 0.
        if (listener != null) {
            listener.onOrientation(type);
        }
        if (callback != null) {
            callback.onError(message, type);
        }
    }

    private int scaleMode = 0;

    @Override
    public final void onProgress(final int duration, final int current) {
        // Set before posting, so onPositionChanged does not repeat a progress report once a real
        // one has arrived.
        sizeNotified = true;
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRange(duration, current);
                }
                if (callback != null) {
                    callback.onProgress(duration, current);
                }
                if (controller != null) {
                    controller.onSpan(duration, current);
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onPositionChanged(final int duration, final int current) {
        // The first position change after startPlayback is also sent as a progress report. After
        // that, changes go only to onBounds, onPositionChanged and onSize.
        if (!sizeNotified) {
            sizeNotified = true;
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRange(duration, current);
                    }
                    if (callback != null) {
                        callback.onProgress(duration, current);
                    }
                    if (controller != null) {
                        controller.onSpan(duration, current);
                    }
                }
            });
        }
        if (listener != null) {
            listener.onBounds(duration, current);
        }
        if (callback != null) {
            callback.onPositionChanged(duration, current);
        }
        if (controller != null) {
            controller.onSize(duration, current);
        }
    }

    @Override
    public void onMuteChanged(boolean flag) {
        if (callback != null) {
            callback.onMuteChanged(flag);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AkLogger.debug("onSurfaceTextureAvailable");
        // A texture kept from an earlier destroyed surface is put back into the view, so the old
        // frame stays and the player keeps the same target. Otherwise the new texture is adopted.
        if (surfaceTexture != null && surfaceTexture != surface) {
            textureView.setSurfaceTexture(surfaceTexture);
        } else {
            this.surfaceTexture = surface;
        }
        if (player != null) {
            player.setSurface(surfaceTexture);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    private int lastLayoutWidth = 0;
    private int lastLayoutHeight = 0;

    private void checkSource() {
        if (player == null) {
            return;
        }
        // A failed setDataSource is reported to the listener as onOrientation(0), and the source
        // is still stored.
        if (!player.setDataSource(dataSource)) {
            if (listener != null) {
                listener.onOrientation(0);
            }
        }
    }

    /**
     * Show the last saved frame as cover when the surface is destroyed
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Keeping the texture and returning false lets onSurfaceTextureAvailable attach the same
        // texture again later.
        this.surfaceTexture = surface;
        // The cover is shown only when a frame was captured on activity pause.
        if (lastFrame != null) {
            coverView.setVisibility(VISIBLE);
            coverView.setImageBitmap(lastFrame);
            showingCover = true;
        }
        return false;
    }

    /**
     * Hide cover view when new frame available
     * 显示新渲染的帧之前，关闭封面。
     */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        long newTime = surface.getTimestamp();
        // The cover stays up until an update carries a non-zero timestamp.
        if (showingCover && newTime != 0) {
            coverView.setVisibility(GONE);
            showingCover = false;
        }
        this.surfaceTexture = surface;
    }

    /**
     * Measure and refresh video size
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so a measured size exists even when layoutVideo returns
        // early. layoutVideo may then replace that size with setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWidthSpec = widthMeasureSpec;
        measureHeightSpec = heightMeasureSpec;
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        if (!released) {
            layoutVideo(videoWidth, videoHeight);
        }
    }

}
