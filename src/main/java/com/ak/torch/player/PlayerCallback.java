/*
 * Receives the playback events that PlayerImpl reports, with positions and durations in the
 * MediaPlayer's milliseconds.
 */
package com.ak.torch.player;

public interface PlayerCallback {

    void onPrepared(int duration, int videoWidth, int videoHeight);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onRenderingStart(int position);

    void onCompletion(int position);

    void onReleased(int position);

    /**
     * An accepted prepareAsync request reaches this twice, once from doPrepare and once from the
     * queued task.
     */
    void onPreparing();

    void onStopped(int position);

    void onResumed(int position);

    void onPaused(int position);

    void onError(String msg, int position);

    void onProgress(int position, int duration);

    void onBufferingUpdate(int percent);

    void onPositionChanged(int position, int duration);

    void onMuteChanged(boolean mute);

}
