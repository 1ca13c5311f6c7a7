/*
 * Public entry point for a floating pendant ad tied to one Activity. The constructor asks the ad
 * space for one single-image ad of PendantConstants.size and registers application-wide lifecycle
 * callbacks, so the loader destroys itself when its Activity is destroyed. loadAds refuses to run
 * after destroy or outside portrait orientation, otherwise it starts a MultiNativeAdLoader whose
 * AdLoadListener chain fills nativeAd, imageUrl and pendantView here. destroy sets the flag that
 * every callback in the chain checks.
 */
package com.ak.torch.core.loader.view.pendant;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ak.base.context.AppContext;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;

public final class PendantAdLoader implements TorchPendantAdLoader, PendantCallback
{
    public PendantAdLoader(Activity activity, TorchAdSpace adSpace, int position, TorchAdViewLoaderListener listener)
    {
        // Held weakly so the loader does not keep the Activity alive; it is compared by identity
        // when activities are destroyed.
        this.activityRef = new WeakReference<>(activity);
        this.adListener = listener;
        this.adSpace = adSpace;
        this.position = position;
        this.adSpace.addAdSize(PendantConstants.size.width, PendantConstants.size.height);
        this.adSpace.addAdInfoType(TorchAdSpace.INFO_SINGLE_IMG);
        this.adSpace.setAdNum(1);

        // Application callbacks fire for every Activity of the app, hence the identity check in
        // onActivityDestroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void closeAd()
    {
        // Only an attached view is closed, so calling this with no pendant shown does nothing.
        if (pendantView != null && pendantView.isAttached())
        {
            pendantView.close();
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            if (activity == activityRef.get())
            {
                // Destroy runs first, then the callbacks are unregistered so the loader is no
                // longer referenced by the Application.
                destroy();
                //解除自身注册的Activity生命周期监听
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activityRef.clear();
            }
        }
    };

    /**
     * Starts empty so a response without an image URL fails the isEmpty check in AdLoadListener.
     */
    String imageUrl = "";

    /**
     * 开始广告加载
     */
    @Override
    public void loadAds()
    {
        if (destroyed)
        {
            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adListener != null)
                    {
                        adListener.onAdLoadFailed(31000001, "loader已经被销毁");
                    }
                }
            });
            return;
        }
        // Any orientation other than portrait, including undefined, is rejected with 31000002.
        if (ScreenUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT)
        {
            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adListener != null)
                    {
                        adListener.onAdLoadFailed(31000002, "挂件广告只在竖屏展示!");
                    }
                }
            });
            return;
        }

        // Each call creates a new native loader; results come back only through the new
        // AdLoadListener bound to this instance.
        MultiNativeAdLoader nativeAdLoader = new MultiNativeAdLoader(AppContext.getContext(), new AdLoadListener(this), adSpace);
        nativeAdLoader.setAdType(9).loadAds();
    }

    @Override
    public void destroy()
    {
        // The flag is set before references are cleared so in-flight listener callbacks return
        // early; closeAd runs before pendantView is nulled because it needs the view.
        destroyed = true;
        closeAd();
        pendantView = null;
        adSpace = null;
        adListener = null;
        nativeAd = null;
    }

    @Override
    public void load()
    {
        // Called by PendantAdView.onAfterClick through PendantCallback, so a click on the ad
        // starts loading the next one.
        loadAds();
    }

    TorchNativeAd nativeAd;
    PendantAdView pendantView;
    WeakReference<Activity> activityRef;
    int position;
    TorchAdViewLoaderListener adListener;
    private TorchAdSpace adSpace;
    boolean destroyed;
}
