package com.ak.torch.core.loader.view.reward;

import android.view.View;

import com.ak.thread.NamedCallable;

/**
 * Runs the click callback as a named background task. The click is dropped when the page has no
 * listener.
 */
final class AdClickTask extends NamedCallable {

    private CardClickListener owner;
    private View anchorView;

    AdClickTask(CardClickListener owner, String taskName, View anchorView) {
        super(taskName, 99);
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public final Object call() {
        // This is the only path to onAdClick here. call() returns null either way.
        if (owner.owner.hasListener()) {
            owner.owner.listener.onAdClick(anchorView, owner.owner.downPoint, owner.owner.upPoint);
        }

        return null;
    }

}
