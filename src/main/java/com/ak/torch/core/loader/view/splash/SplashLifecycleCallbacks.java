/*
 * Ties an ad's close notification to the destruction of one activity. register adds this object to
 * the application's lifecycle callbacks once. When that same activity is destroyed, it dispatches
 * close, unregisters itself, drops the activity reference and calls the subclass's onCleanup.
 * dispatchClose can also be called directly, and the closed flag lets it notify at most once.
 * Every other lifecycle event is ignored.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ak.base.context.AppContext;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;

/**
 * 用于管理生命周期  关闭广告视图
 */
public abstract class SplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {


    private TorchAdViewLoaderListener viewListener;
    private AdInteractionCallback closeCallback;
    private Activity activity;

    public SplashLifecycleCallbacks(Activity activity, TorchAdViewLoaderListener adListener, AdInteractionCallback closeCallback) {
        this.activity = activity;
        this.viewListener = adListener;
        this.closeCallback = closeCallback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity act, Bundle bndl) {
    }


    /**
     * Set on the first dispatchClose and never reset, so later calls, including the one made on
     * destroy, do nothing.
     */
    private boolean closed = false;

    /**
     * @description dispatch close
     */
    public final void dispatchClose() {
        if (!closed) {
            closed = true;
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public final void run() {
                    viewListener.onAdClose();
                }
            });
            // Called on the current thread, while onAdClose is posted through
            // AppContext.runOnUiOrBackground, so the two listeners may run on different threads.
            closeCallback.onAdClosed(0);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Events for other activities, or events arriving before register, are ignored.
        if (activity == this.activity && this.registered) {
            dispatchClose();
            // Unregistering uses this.activity, so it must happen before the reference is cleared
            // on the next line.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            this.activity = null;
            onCleanup();
        }
    }

    private boolean registered = false;

    /**
     * Repeated calls register only once; the flag also turns on the destroy handling above.
     */
    public final void register() {
        if (!this.registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        this.registered = true;
    }


    public abstract void onCleanup();
}
