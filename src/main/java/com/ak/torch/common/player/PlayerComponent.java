package com.ak.torch.common.player;

/**
 * 播放器控件
 */

public class PlayerComponent {
    //播放
    public static final int PLAY = 1;
    //暂停
    public static final int PAUSE = 2;
    //重播
    public static final int REPLAY = 3;
    //加载中
    public static final int LOADING = 4;
    //更多
    public static final int MORE = 5;
    //控制声音
    public static final int MUTE = 6;
}
