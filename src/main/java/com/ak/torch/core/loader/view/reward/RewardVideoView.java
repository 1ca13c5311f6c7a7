/*
 * Wraps a VideoPlayerView as an AdView for reward video and maps the AdView calls onto playback:
 * show and close both start playback, setVisible and isShowing drive the audio switch, and destroy
 * releases the player.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.view.AdView;
import com.ak.torch.player.PlaybackCallback;
import com.ak.torch.player.VideoPlayerView;

/**
 * 激励视频播放视图。isShowing/setVisible 表示静音状态，close 从头重播
 */
final class RewardVideoView implements AdView {

    private VideoPlayerView videoView;

    RewardVideoView(Activity activity, String videoUrl, PlaybackCallback callback) {
        videoView = new VideoPlayerView(activity);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setListener(callback);
        // 与声音开关一致，默认静音
        videoView.setAudioEnabled(false);
        // The source is set only once, here; show and close just start playback on it.
        videoView.setDataSourceQuietly(videoUrl);
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public void show() {
        videoView.startPlayback();
    }

    @Override
    public void close() {
        // 结束页的重播按钮
        videoView.startPlayback();
    }

    /**
     * Takes a mute flag: true turns audio off, so a later isShowing returns true.
     */
    @Override
    public void setVisible(boolean muted) {
        videoView.setAudioEnabled(!muted);
    }

    @Override
    public boolean isShowing() {
        return !videoView.isAudioEnabled();
    }

    @Override
    public void destroy() {
        videoView.release();
    }
}
