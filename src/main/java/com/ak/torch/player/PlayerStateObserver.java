package com.ak.torch.player;

public interface PlayerStateObserver {

    void onPlayerAttached(VideoPlayerView videoPlayerView);

    void onStatus(int prevStatus);

    void onSpan(int pre, int after);

    void onCode(int code);

    void onSize(int before, int after);

    void onMode(int oldMode);

    void onLevel(int level);

    void onDelay(int delay);

}
