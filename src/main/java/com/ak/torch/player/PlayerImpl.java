/*
 * Wraps one Android MediaPlayer in an integer state machine and reports its events to a
 * PlayerCallback. Commands such as prepareAsync, play, pause, resume and stop return at once and
 * queue a priority-99 task on the ThreadPoolManager pool; each task rechecks destroyed, changes
 * state under this object's monitor and notifies the listener. MediaPlayer's callbacks move
 * PREPARING to PREPARED, or on to STARTED when a start is pending, and mark completion. While
 * started, a Timer polls the position for onPositionChanged; failures reset the MediaPlayer,
 * reload the data source and leave RESET. Callers set the data source, then the surface, then
 * prepare or play, and finally release.
 */
package com.ak.torch.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.executor.ThreadPoolManager;
import com.ak.pool.PriorityRunnable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class PlayerImpl implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Package-private so that SurfaceTask can set the surface; release sets it to null, which is
     * why every path checks destroyed before using it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Set once by release under the lock; it is checked when a command is queued and again when
     * its task runs, since release may happen in between.
     */
    boolean destroyed;

    /**
     * May be null, and pauseAndDetach clears it; every notification checks for null first, and
     * setListener installs a new one.
     */
    private PlayerCallback listener;

    /**
     * Last URL given to setDataSource, stored even when that call rejects it; handleError
     * reapplies it after resetting the MediaPlayer.
     */
    private String dataSource;

    /**
     * Last known playback position in milliseconds, taken on pause, stop and release and by the
     * progress task; reported with onPaused, onStopped, onResumed, onError and onReleased.
     */
    private int position;

    /**
     * Seek position: doStart and onCompletion set it to 0 before seekTo, play reports it with
     * onRenderingStart, and doPrepare copies position into it when an autoplay restarts from
     * RESET.
     */
    private int seekTarget;

    /**
     * Copied from the MediaPlayer in onPrepared; the progress task skips any report whose position
     * equals it.
     */
    private int duration;

    /**
     * Set when a start is requested during PREPARING; onPrepared clears it and starts playback,
     * and pause, pauseAndDetach and stop clear it to cancel that start.
     */
    private boolean startOnPrepared;

    /**
     * True until the first MEDIA_INFO_VIDEO_RENDERING_START, which onInfo turns into
     * onRenderingStart(0); after that, play and onPrepared send onRenderingStart themselves on
     * each start.
     */
    private boolean firstRender;

    /**
     * One of the State constants; getState and the transition code read and change it under this
     * object's monitor.
     */
    private int state;

    /**
     * Created fresh by each startPlayback after cancelling the old one, and cancelled by
     * cancelTimers or release, so at most one progress poller runs.
     */
    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Poll period in milliseconds; with 1000 the task checks the position once a second.
     */
    private int progressInterval;

    /**
     * Position seen by the previous poll; a tick that reads the same value reports nothing.
     */
    private int lastPosition;

    private boolean completed;

    /**
     * Starts in IDLE with an empty data source, so setDataSource has to run before any prepare can
     * succeed.
     */
    public PlayerImpl(PlayerCallback playerListener) {

        destroyed = false;
        dataSource = "";
        progressInterval = 1000;
        position = seekTarget = duration = 0;
        progressTask = null;
        lastPosition = 0;
        state = State.IDLE;
        firstRender = true;
        completed = false;
        startOnPrepared = false;

        listener = playerListener;

        // A new instance always has a null field here, so each PlayerImpl builds and owns exactly
        // one MediaPlayer, registered for every listener this class implements and keeping the
        // screen on while it plays.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(3);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        }
    }

    public final boolean setDataSource(final String videoUrl) {
        dataSource = videoUrl;
        try {
            mediaPlayer.reset();
            Uri uri = Uri.parse(videoUrl);
            String path = uri.getPath();
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(path)) {
                return false;
            } else if ("file".equals(scheme)) {
                File video = new File(path);
                if (!video.exists()) {
                    return false;
                }
            }
            mediaPlayer.setDataSource(AppContext.getContext(), uri);
            return true;
        } catch (Throwable e) {
            state = State.ERROR;
        }
        return false;
    }

    /**
     * Forwards size changes directly, with no destroyed or state check.
     */
    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height );
        }
    }

    /**
     * Only the first rendering start is reported here, as position 0 plus a progress snapshot;
     * later ones just keep firstRender false, buffering starts are ignored and other codes are
     * logged.
     */
    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (firstRender) {
                    if (listener != null) {
                        listener.onRenderingStart(0);
                        listener.onProgress(position, mediaPlayer.getDuration());
                    }
                }
                firstRender = false;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;
            default:
                AkLogger.debug(new StringBuilder("onInfo ——> what：").append(what).toString());
        }

        return false;
    }

    /**
     * Hands the texture to the player on the pool; SurfaceTask skips it once released.
     */
    public final void setSurface(SurfaceTexture surfaceTexture) {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new SurfaceTask(this, "player_imp_set_surface", surfaceTexture));
    }

    /**
     * Queues a prepare without autoplay. doPrepare accepts only IDLE or STOPPED here and itself
     * calls onPreparing on success, so the listener hears onPreparing twice for one accepted
     * request; a refused request returns -1 and sends nothing.
     */
    public final void prepareAsync() {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_buffer" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }
                int result = doPrepare(false);
                switch (result) {
                    case State.PREPARING:
                        if (listener != null) {
                            listener.onPreparing();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Takes the lock, or re-enters it when doStart calls in. Returns -1 when refused, otherwise
     * the state after the attempt: for example, STOPPED with autoPlay false gives PREPARING (2),
     * while a throwing prepareAsync goes through handleError and returns RESET (0). Because -1
     * also equals ERROR, callers act only on the states they expect.
     */
    private int doPrepare(boolean autoPlay) {
        synchronized (PlayerImpl.this) {
            switch (state) {
                case State.RESET:
                    if (autoPlay) {
                        // An autoplay from RESET keeps the old position as the seek target.
                        seekTarget = position;
                        break;
                    }
                    return -1;
                case State.IDLE:
                case State.STOPPED:
                    break;
                default:
                    return -1;
            }
            boolean willStart = autoPlay;
            try {
                mediaPlayer.prepareAsync();
                AkLogger.debug("Player prepared Async");
            } catch (Throwable e) {
                handleError(Log.getStackTraceString(e));
                return state;
            }

            // Written only after prepareAsync succeeds, so a failed prepare leaves no pending
            // start.
            startOnPrepared = willStart;
            state = State.PREPARING;
            if (listener != null) {
                listener.onPreparing();
            }
            return state;
        }
    }

    /**
     * Starts or restarts playback on the pool; withSound changes the volume only when it is a
     * Boolean. From IDLE, STOPPED or RESET the actual start happens later in onPrepared, so this
     * task reports only when doStart already returned STARTED and rendering had been seen before.
     */
    public final void play(final Object withSound) {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_play" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }
                int result = doStart(withSound);
                switch (result) {
                    case State.STARTED:
                        completed = false;
                        if (!firstRender) {
                            if (listener != null) {
                                listener.onRenderingStart(seekTarget);
                                listener.onProgress(position, mediaPlayer.getDuration());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Chooses the start path by state with the lock held and returns the resulting state or -1.
     * Unprepared states go through doPrepare(true), PREPARING only marks a pending start and
     * returns -1, PREPARED and both paused states seek to 0 and start, COMPLETED starts from the 0
     * that onCompletion sought to, and STARTED restarts from 0 without touching the timer. The
     * Boolean sound change is queued as its own pool task.
     */
    private int doStart(Object soundStatus) {
        synchronized (PlayerImpl.this) {
            switch (state) {
                case State.RESET:
                case State.IDLE:
                case State.STOPPED: {
                    if (soundStatus != null && soundStatus instanceof Boolean) {
                        setSoundEnabled(((Boolean) soundStatus).booleanValue());
                    }
                    doPrepare(true);
                    return state;
                }
                case State.PREPARING:
                    startOnPrepared = true;
                    break;
                case State.PREPARED:
                case State.PAUSED:
                case State.PAUSED_DETACHED:
                    seekTarget = 0;
                    // No break: after the seek these states fall into the COMPLETED case, so play
                    // from a pause restarts at 0, while resume keeps the position.
                    mediaPlayer.seekTo(seekTarget);

                case State.COMPLETED: {
                    if (soundStatus != null && soundStatus instanceof Boolean) {
                        setSoundEnabled(((Boolean) soundStatus).booleanValue());
                    }
                    startPlayback();
                    return state;
                }

                case State.STARTED: {
                    seekTarget = 0;
                    mediaPlayer.seekTo(seekTarget);
                    if (soundStatus != null && soundStatus instanceof Boolean) {
                        setSoundEnabled(((Boolean) soundStatus).booleanValue());
                    }
                    return state;
                }
            }

            return -1;
        }
    }

    /**
     * Pauses only from STARTED, recording the position and stopping the progress timer; during
     * PREPARING it just drops a pending start. If pause throws, handleError has already sent
     * onError and left RESET, so no onPaused follows.
     */
    public final void pause() {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_pause" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }

                int quotationTargetState = -1;
                synchronized (PlayerImpl.this) {
                    switch (state) {
                        case State.PREPARING: {
                            startOnPrepared = false;
                            break;
                        }
                        case State.STARTED: {
                            try {
                                mediaPlayer.pause();
                                AkLogger.debug("Player paused");
                                position = mediaPlayer.getCurrentPosition();
                                cancelTimers();
                                state = State.PAUSED;
                            } catch (Throwable e) {
                                handleError(Log.getStackTraceString(e));
                            }
                            quotationTargetState = state;
                            break;
                        }
                        default:
                            break;
                    }
                }

                switch (quotationTargetState) {
                    case State.PAUSED:
                        if (listener != null) {
                            listener.onPaused(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same as pause but records PAUSED_DETACHED, and afterwards clears the listener whatever state
     * it found, so later events reach nobody until setListener is called.
     */
    public final void pauseAndDetach() {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_pause" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }

                int quotationTargetState = -1;
                synchronized (PlayerImpl.this) {
                    switch (state) {
                        case State.PREPARING: {
                            startOnPrepared = false;
                            break;
                        }
                        case State.STARTED: {
                            try {
                                mediaPlayer.pause();
                                AkLogger.debug("Player paused");
                                position = mediaPlayer.getCurrentPosition();
                                cancelTimers();
                                state = State.PAUSED_DETACHED;
                            } catch (Throwable e) {
                                handleError(Log.getStackTraceString(e));
                            }
                            quotationTargetState = state;
                            break;
                        }
                        default:
                            break;
                    }
                }

                switch (quotationTargetState) {
                    case State.PAUSED_DETACHED:
                        if (listener != null) {
                            listener.onPaused(position);
                        }
                        break;
                    default:
                        break;
                }

                listener = null;
            }
        });
    }

    /**
     * Continues from a pause without seeking, unlike play, and sends onResumed while still holding
     * the lock; in STARTED it only applies the sound change, and in any other state it does
     * nothing.
     */
    public final void resume(final Object soundStatus) {
        AkLogger.debug("continuePlay");
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_continue" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }

                synchronized (PlayerImpl.this) {
                    switch (state) {
                        case State.PAUSED:
                        case State.PAUSED_DETACHED: {
                            if (soundStatus != null && soundStatus instanceof Boolean) {
                                setSoundEnabled(((Boolean) soundStatus).booleanValue());
                            }
                            if (startPlayback()) {
                                state = State.STARTED;
                                if (listener != null) {
                                    listener.onResumed(position);
                                }
                            }
                            break;
                        }

                        case State.STARTED:
                            if (soundStatus != null && soundStatus instanceof Boolean) {
                                setSoundEnabled(((Boolean) soundStatus).booleanValue());
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Stops from STARTED or either paused state and leaves STOPPED; MediaPlayer needs a new
     * prepare after stop, which is why doPrepare accepts STOPPED and doStart routes it there.
     * During PREPARING it only drops a pending start.
     */
    public final void stop() {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_stop" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }

                int quotationTargetState = -1;
                synchronized (PlayerImpl.this) {
                    switch (state) {
                        case State.PREPARING: {
                            startOnPrepared = false;
                            break;
                        }
                        case State.STARTED: {
                            try {
                                mediaPlayer.stop();
                                AkLogger.debug("Player stopped");
                                position = mediaPlayer.getCurrentPosition();
                                cancelTimers();
                                state = State.STOPPED;
                            } catch (Throwable e) {
                                handleError(Log.getStackTraceString(e));
                            }
                            quotationTargetState = state;
                            break;
                        }
                        case State.PAUSED:
                        case State.PAUSED_DETACHED: {
                            try {
                                mediaPlayer.stop();
                                AkLogger.debug("Player stopped");
                                position = mediaPlayer.getCurrentPosition();
                                cancelTimers();
                                state = State.STOPPED;
                            } catch (Throwable e) {
                                handleError(Log.getStackTraceString(e));
                            }
                            quotationTargetState = state;
                            break;
                        }

                        default:
                            break;
                    }
                }

                switch (quotationTargetState) {
                    case State.STOPPED:
                        if (listener != null) {
                            listener.onStopped(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Callers hold the lock. Starts the MediaPlayer and, only if that succeeded, replaces any
     * progress timer and sets STARTED; on failure handleError has already moved to RESET and false
     * is returned.
     */
    private boolean startPlayback() {
        if (!startPlayer()) {
            return false;
        }
        cancelTimers();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public final void run() {
                int newPosition = 0;
                try {
                    newPosition = mediaPlayer.getCurrentPosition();
                } catch (Throwable e) {
                    newPosition = 0;
                }
                if (lastPosition == newPosition) {
                    return;
                }
                if (newPosition != duration) {
                    if (listener != null) {
                        listener.onPositionChanged(newPosition, duration);
                    }
                }
                position = lastPosition = newPosition;
            }
        };
        progressTimer.schedule(progressTask, 0, progressInterval);
        state = State.STARTED;
        return true;
    }

    /**
     * Returns whether MediaPlayer.start ran without throwing; a failure goes through handleError
     * first.
     */
    private boolean startPlayer() {
        try {
            mediaPlayer.start();
            AkLogger.debug("Player started");
            return true;
        } catch (Throwable e) {
            handleError(Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Applies full or zero volume on the pool, but calls onMuteChanged at once on the caller's
     * thread, before the volume is set and even if setting it later fails. The callback receives
     * enabled itself, so true means sound on.
     */
    public final void setSoundEnabled(final boolean enabled) {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_set_sound" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }

                synchronized (PlayerImpl.this) {
                    float newVolume = enabled ? 1.0F : 0.0F;
                    try {
                        mediaPlayer.setVolume(newVolume, newVolume);
                        AkLogger.debug("Player set volume");
                    } catch (Throwable e) {
                        handleError(Log.getStackTraceString(e));
                    }
                }
            }
        });
        if (listener != null) {
            listener.onMuteChanged(enabled);
        }

    }

    /**
     * Applies the same volume to both channels on the pool; unlike setSoundEnabled it sends no
     * callback.
     */
    public final void setVolume(final float volume) {
        if (destroyed) {
            return;
        }
        ThreadPoolManager.getInstance().execute2(new PriorityRunnable("player_imp_set_volume" , 99) {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }
                synchronized (PlayerImpl.this) {
                    try {
                        mediaPlayer.setVolume(volume, volume);
                        AkLogger.debug("Player set volume");
                    } catch (Throwable e) {
                        handleError(Log.getStackTraceString(e));
                    }
                }
            }
        });

    }

    /**
     * Cancels the task and then the Timer, purging cancelled entries, and nulls both, so calling
     * it again is harmless.
     */
    private void cancelTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Acts only in PREPARING: stores the duration and enters PREPARED, or, with a start pending,
     * runs doStart(null), which seeks to 0 and leaves STARTED. If that start throws, the state is
     * RESET and only onError is sent. Listener calls follow the lock; onRenderingStart(0) is sent
     * here only if rendering was seen before, since the first one comes from onInfo.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        AkLogger.debug(new StringBuilder().append("Player has prepared,width: ").append(width)
                .append(" height: ").append(height).toString());

        int newState = -1;
        synchronized (PlayerImpl.this) {
            if (destroyed) {
                return;
            }
            switch (state) {
                case State.PREPARING: {
                    duration = mp.getDuration();
                    state = State.PREPARED;
                    newState = state;
                    if (startOnPrepared) {
                        startOnPrepared = false;
                        doStart(null);
                        newState = state;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        switch (newState) {
            case State.PREPARED:
                if (listener != null) {
                    listener.onPrepared(duration, width, height);
                }
                break;
            case State.STARTED:
                completed = false;
                if (listener != null) {
                    listener.onPrepared(duration, width, height);
                }
                if (!firstRender) {
                    if (listener != null) {
                        listener.onRenderingStart(0);
                        listener.onProgress(position, mediaPlayer.getDuration());
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (destroyed) {
            return;
        }
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    /**
     * Unless released, enters COMPLETED from any state and stops the timer, then seeks back to 0
     * so that doStart's COMPLETED case, which starts without seeking, plays from the beginning.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        synchronized (PlayerImpl.this) {
            if (destroyed) {
                return;
            }
            cancelTimers();
            state = State.COMPLETED;
        }
        if (listener != null) {
            listener.onCompletion(mp.getCurrentPosition());
        }
        seekTarget = 0;
        mediaPlayer.seekTo(seekTarget);

        // The flag is only set here; each successful start clears it again.
        if (completed) {
            return;
        }
        completed = true;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion.
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (destroyed) {
            return true;
        }
        String msg = new StringBuilder().append("onError what: ").append(what).append(" extra: ")
                .append(extra).toString();
        handleError(msg);
        return true;
    }

    /**
     * Package-private so that SurfaceTask can call it; it may run with the lock already held,
     * which the reentrant monitor allows. In ERROR it returns without notifying. Otherwise it
     * resets the MediaPlayer, reloads the stored string data source, ignores any failure there and
     * enters RESET, then sends onError with the last position after its own synchronized block.
     */
    void handleError(String msg) {
        synchronized (this) {
            switch (state) {
                case State.ERROR:
                    return;
                default:
                    AkLogger.debug(new StringBuilder().append("Player error,reset: ").append(msg).toString());
                    cancelTimers();
                    try {
                        mediaPlayer.reset();
                        if (!TextUtils.isEmpty(dataSource)) {
                            mediaPlayer.setDataSource(dataSource);
                        }
                    } catch (Throwable e) {
                    }
                    state = State.RESET;
                    break;
            }
        }
        if (listener != null) {
            listener.onError(msg, position);
        }
    }

    /**
     * Runs once: the first call sets destroyed, stops the timer, stores the position, then stops
     * and releases the MediaPlayer, ignoring failures at each step, and leaves ERROR so that later
     * handleError calls do nothing. onReleased is sent only if the player was started or paused.
     */
    public final void release() {

        AkLogger.debug(new StringBuilder().append("Player destroy : ").append(destroyed).toString());
        int oldState;
        synchronized (PlayerImpl.this) {
            if (destroyed) {
                return;
            }
            destroyed = true;

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            try {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            } catch (Throwable e) {
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Throwable e) {
            }
            oldState = state;
            state = State.ERROR;

            AkLogger.debug("Player has destroyed");
        }
        switch (oldState) {
            case State.PAUSED:
            case State.PAUSED_DETACHED:
            case State.STARTED:
                if (listener != null) {
                    listener.onReleased(position);
                }
                break;
            default:
                break;
        }
    }

    public final int getState() {
        synchronized (PlayerImpl.this) {
            return state;
        }
    }

    /**
     * Not synchronized; it also restores a listener after pauseAndDetach cleared it.
     */
    public final void setListener(PlayerCallback playListener) {
        listener = playListener;
    }

    /**
     * Integer codes compared only for equality; 5 is unused, and -1 doubles as the refusal result
     * of doPrepare and doStart.
     */
    private static class State {

        // also set once the player is released
        static final int ERROR = -1;
        // after an error reset; only an autoplay request prepares again
        static final int RESET = 0;
        static final int IDLE = 1;

        /**
         * Waiting for onPrepared; a start request here sets startOnPrepared.
         */
        static final int PREPARING = 2;
        static final int PREPARED = 3;
        static final int STARTED = 4;

        /**
         * Set by pause; resume continues from here, while play restarts at 0.
         */
        static final int PAUSED = 6;
        /**
         * Set by onCompletion, which then seeks to 0 for the next start.
         */
        static final int COMPLETED = 8;
        /**
         * Set by stop; a new prepare is needed before starting.
         */
        static final int STOPPED = 7;
        // paused by pauseAndDetach, which also drops the listener
        static final int PAUSED_DETACHED = 9;

        private State() {
        }

    }

}
