/*
 * Opens the landing-page activity for an ad and keeps a reward listener under that ad's key. The
 * constructor does not launch on the caller's thread: it queues a serial task that builds the
 * intent from the callback's content and key, so the callback getters run on that task, and
 * registerListener can run before or after the activity starts.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.ak.base.context.AppContext;
import com.ak.base.utils.ScreenUtils;
import com.ak.executor2.Task;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.c.AdMaterial;
import com.ak.torch.base.listener.RwdVdViewListener;

import java.util.concurrent.Callable;

public final class LandingPageLauncher {

    private Activity activity;
    private AdInteractionCallback callback;

    public LandingPageLauncher(final Activity activity, final AdInteractionCallback callback) {
        this.activity = activity;
        this.callback = callback;

        Task.callSerial(new Callable<Object>() {
            @Override
            public Object call() {
                AdMaterial adMaterial = new AdMaterial(callback.getContent());

                Intent intent = new Intent();
                intent.putExtra("type", 2);
                intent.putExtra("content", adMaterial.toJson(false).toString());
                intent.putExtra("key", callback.getKey());
                intent.putExtra("o", ScreenUtils.getOrientation());
                intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");

                // Forwards the host window's flags; with no activity, FLAG_FULLSCREEN is sent
                // instead.
                if (activity != null) {
                    intent.putExtra("WindowFlags", activity.getWindow().getAttributes().flags);
                } else {
                    intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // NEW_TASK is required because the start comes from the application context, which
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                AppContext.getContext().startActivity(intent);

                return null;
            }
        });
    }

    public final void registerListener(RwdVdViewListener rwdVdViewListener) {
        RewardListenerRegistry.listeners.put(callback.getKey(), rwdVdViewListener);
    }

}
