/*
 * Holds one listener supplied by the app and, when SDK code takes the user out of the app, posts
 * its onLeaveApp through AppContext.runOnUiOrBackground.
 */
package com.ak.torch.core.leave;

import com.ak.base.context.AppContext;
import com.ak.torch.shell.leave.LeaveAppListener;

/**
 * 保存 app 设置的离开应用监听，SDK 带用户离开应用时通知它
 */
public final class LeaveAppNotifier {
    private static final LeaveAppNotifier instance = new LeaveAppNotifier();

    /**
     * volatile, so a listener set on one thread is visible to notifyLeavedApp running on another.
     */
    private volatile LeaveAppListener listener;

    private LeaveAppNotifier() {
    }

    public static LeaveAppNotifier getInstance() {
        return instance;
    }

    /**
     * @param listener 为 null 时清除
     */
    public void setLeaveAppListener(LeaveAppListener listener) {
        this.listener = listener;
    }

    public void notifyLeavedApp() {
        // Copying to a local keeps the posted task bound to the current listener, even if the
        // listener is cleared before the task runs.
        final LeaveAppListener l = listener;
        if (l == null) {
            return;
        }
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                l.onLeaveApp();
            }
        });
    }
}
