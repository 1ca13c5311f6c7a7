package com.ak.torch.videoplayer.controls;

/**
 * Shared by the player controls; in every implementation here the expanded flag only stores a
 * value and changes nothing on screen.
 */
public interface ControlView {
    /**
     * 设置控件的显示状态
     *
     * @param visibility 为0时显示，为4或8时隐藏
     */
    void setVisibility(int visibility);

    /**
     * @return 控件的当前显示状态
     */
    int getVisibility();

    /**
     * @return 控件是否已展开
     */
    boolean isExpanded();

    /**
     * 设置控件是否已展开
     */
    void setExpanded(boolean expanded);
}
