package com.ak.torch.core.loader.view.reward;

import android.view.View;

import com.ak.thread.NamedCallable;

/**
 * Runs the click callback as a named background task. The click is dropped when the host's
 * canReport() is false.
 */
final class AdClickTask extends NamedCallable {

    private RewardVideoActivity.ClickHandler owner;
    private View anchorView;

    AdClickTask(RewardVideoActivity.ClickHandler owner, String taskName, View anchorView) {
        super(taskName, 99);
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public final Object call() {
        // This is the only path to onAdClick here. call() returns null either way.
        if (owner.host.canReport()) {
            owner.host.listener.onAdClick(anchorView, owner.host.adData, owner.host.extra);
        }

        return null;
    }

}
