/*
 * Click handler for the reward card that hands each click to a background AdClickTask named
 * "prepare", carrying the clicked view.
 */
package com.ak.torch.core.loader.view.reward;

import android.view.View;

import com.ak.executor2.Task;

final class CardClickListener implements View.OnClickListener {
    final RewardVideoActivity owner;
    CardClickListener(RewardVideoActivity owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        Task.callInBackground(new AdClickTask(this, "prepare", v));
    }
}
