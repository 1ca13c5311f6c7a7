/*
 * Handles the exit button. While the view still has a loader, it detaches the view from the
 * loader, closes the popup, then tells an exit-aware listener and destroys the view.
 */
package com.ak.torch.core.loader.view.exit;

import android.view.View;

import com.ak.base.context.AppContext;
import com.ak.torch.base.listener.TorchExitAdViewLoaderListener;

final class ExitClickListener implements View.OnClickListener {
    final ExitAdView exitAdView;

    ExitClickListener(ExitAdView exitAdView) {
        this.exitAdView = exitAdView;
    }

    @Override
    public void onClick(View v) {
        if (exitAdView.adLoader != null) {
            // The view is released first so the loader neither shows it again nor destroys it a
            // second time.
            exitAdView.adLoader.releaseExitAdView();
            exitAdView.onContentClick();
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    if (exitAdView.adListener != null && exitAdView.adListener instanceof TorchExitAdViewLoaderListener) {
                        ((TorchExitAdViewLoaderListener) exitAdView.adListener).onExit();
                    }
                    exitAdView.destroy();
                }
            });
        }
    }
}
