/*
 * Finishes a pendant load once the ad image download ends: it builds a PendantAdView from the
 * file, reports success with the ad key and shows the new view in place of any pendant already on
 * screen. A rejected view reports 11000006, while a missing file or a failed download reports
 * 11000010, each posted via runOnUiOrBackground. It reaches all loader state through the
 * AdLoadListener that created it.
 */
package com.ak.torch.core.loader.view.pendant;

import com.ak.base.context.AppContext;
import com.ak.torch.base.download.DownloadListener2;

import java.io.File;

final class ImageDownloadListener implements DownloadListener2
{
    ImageDownloadListener(AdLoadListener listener)
    {
        this.loadListener = listener;
    }

    @Override
    public void onCompleted(String adId, final File file)
    {
        if (loadListener.loader.destroyed)
        {
            return;
        }
        //保证回调的准确性
        if (!adId.equals(loadListener.loader.imageUrl))
        {
            return;
        }

        if (file.exists())
        {
            // create returns null when the view rejects its content, for example an image whose
            // size is not PendantConstants.size.
            final PendantAdView adView = PendantAdView.create(AppContext.getContext(), loadListener.loader.activityRef, loadListener.loader.nativeAd, file, loadListener.loader.position, loadListener.loader, loadListener.loader.adListener);

            if (adView == null)
            {
                AppContext.runOnUiOrBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (loadListener.loader.adListener != null)
                        {
                            loadListener.loader.adListener.onAdLoadFailed(11000006, "广告解析失败");
                        }
                    }
                });
                return;
            }

            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (loadListener.loader.adListener != null)
                    {
                        loadListener.loader.adListener.onAdLoadSuccess(loadListener.loader.nativeAd.getKey());
                    }
                }
            });

            // The old pendant is closed first (closed notification plus window removal, if
            // attached); overwriting the reference alone would leave it on screen with nothing
            // pointing at it.
            if (loadListener.loader.pendantView != null)
            {
                loadListener.loader.pendantView.onContentClick();
            }
            loadListener.loader.pendantView = adView;

            loadListener.loader.pendantView.show();
        }
        else
        {
            // A completion whose file is absent is reported with the same code as a failed
            // download.
            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (loadListener.loader.adListener != null)
                    {
                        loadListener.loader.adListener.onAdLoadFailed(11000010, "广告图片下载失败");
                    }
                }
            });
        }
    }

    @Override
    public void onFailed(String url, String message)
    {
        if (loadListener.loader.destroyed)
        {
            return;
        }
        AppContext.runOnUiOrBackground(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadListener.loader.adListener != null)
                {
                    loadListener.loader.adListener.onAdLoadFailed(11000010, "广告图片下载失败");
                }
            }
        });
    }

    final AdLoadListener loadListener;
}
