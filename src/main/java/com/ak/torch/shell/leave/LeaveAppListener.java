package com.ak.torch.shell.leave;

/**
 * 离开应用监听，SDK打开其他应用或安装器时回调
 */
public interface LeaveAppListener {

    /**
     * 用户被带离当前应用
     */
    void onLeaveApp();
}
