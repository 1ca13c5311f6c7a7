/*
 * Walks every child of a view group, all of which must be ControlView instances, and steps each
 * visible one down a stage: an expanded control is collapsed and a collapsed one is set GONE.
 */
package com.ak.torch.videoplayer.ui;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.videoplayer.controls.ControlView;

final class HideControlsRunnable implements Runnable {

    private ViewGroup viewGroup = null;

    HideControlsRunnable(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public void run() {
        int count = viewGroup.getChildCount();
        if (count <= 0) {
            return;
        }
        // Children that are not VISIBLE are left alone, and the loop stops at the first null
        // child.
        for (int i = 0; i != count; i++) {
            ControlView child = (ControlView) viewGroup.getChildAt(i);
            if (null == child) {
                break;
            }
            if (child.getVisibility() == View.VISIBLE) {
                if (child.isExpanded()) {
                    child.setExpanded(false);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

}
