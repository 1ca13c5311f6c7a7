/*
 * Handles a click on the exit popup's ad area: it reports the click with the recorded touch
 * points, notifies the view's listener, asks the owning loader for a fresh ad, and then closes the
 * popup.
 */
package com.ak.torch.core.loader.view.exit;

import android.app.Activity;
import android.view.View;

import com.ak.base.context.AppContext;

final class AdClickListener implements View.OnClickListener {
    final ExitAdView exitAdView;

    AdClickListener(ExitAdView exitAdView) {
        this.exitAdView = exitAdView;
    }

    @Override
    public final void onClick(View view) {
        exitAdView.nativeAd.onAdClick((Activity) exitAdView.activityRef.get(), exitAdView, exitAdView.downPoint, exitAdView.upPoint);
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                if (exitAdView.adListener != null)
                    exitAdView.adListener.onAdClick();
            }
        });
        if (exitAdView.adLoader != null) {
            exitAdView.adLoader.loadAds();
        }
        // ExitAdView routes this to onContentClick, which removes the popup from the window.
        exitAdView.onAfterClick();
    }
}
