/*
 * Background task that tells the activity's reward listener the ad is showing, passing its root
 * layout; it does nothing when no listener is registered.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.thread.NamedCallable;

final class AdShowCallable extends NamedCallable {

    private RewardVideoActivity owner;
    AdShowCallable(RewardVideoActivity owner, String name) {
        super(name, 99);
        this.owner = owner;
    }

    @Override
    public Object call() {
        if (owner.hasListener()) {
            owner.listener.onAdShow(owner.rootLayout);
        }
        return null;
    }
}
