package com.ak.torch.common.base;

/**
 * 描述：所有的特效。
 */

public class BannerAnimation {
    //从右向左
    public static final int RIGHT_TO_LEFT = 1;
    //从左向右
    public static final int LEFT_TO_RIGHT = 2;
    //从上向下
    public static final int UP_TO_DOWN = 3;
    //从下向上
    public static final int DOWN_TO_UP = 4;
    //淡入淡出
    public static final int FADE = 5;
}
