/*
 * Receives the native-ad response started by PendantAdLoader.loadAds, takes the first ad, reads
 * its "contentimg" image URL and hands the image download to ImageDownloadListener. It writes
 * nativeAd and imageUrl into the loader's package-private fields, and the download callback reads
 * them later. Each failure is posted to the loader's adListener through
 * AppContext.runOnUiOrBackground. Once the loader's destroyed flag is set, each method here
 * returns without doing anything.
 */
package com.ak.torch.core.loader.view.pendant;

import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.Md5Utils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AdLoadListener implements TorchAdLoaderListener
{
    AdLoadListener(PendantAdLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void onAdLoadFailed(final int code, final String message)
    {
        if (loader.destroyed)
        {
            return;
        }

        AppContext.runOnUiOrBackground(new Runnable()
        {
            @Override
            public void run()
            {
                if (loader.adListener != null)
                {
                    loader.adListener.onAdLoadFailed(code, message);
                }
            }
        });
    }

    @Override
    public void onAdLoadSuccess(Object response)
    {
        final List<?> nativeAds = (List<?>) response;

        if (loader.destroyed)
        {
            return;
        }

        // Only the first element is used; the loader configured its ad space with setAdNum(1), so
        // a single ad is requested.
        loader.nativeAd = (TorchNativeAd) nativeAds.get(0);
        JSONObject jo = null;

        jo = loader.nativeAd.getContent();

        // A missing "contentimg" key is swallowed here, and imageUrl keeps its previous value (the
        // empty string on a first load), so the emptiness check below reports the parse failure
        // 11000006.
        try
        {
            loader.imageUrl = jo.getString("contentimg");
        }
        catch (JSONException e)
        {
            //do nothing
        }

        if (TextUtils.isEmpty(loader.imageUrl))
        {
            AppContext.runOnUiOrBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    if (loader.adListener != null)
                    {
                        loader.adListener.onAdLoadFailed(11000006, "广告解析失败");
                    }
                }
            });
            return;
        }

        // The MD5 of the URL is the local file name, so the same URL always maps to the same file
        // under the image folder.
        final String name = Md5Utils.md5(loader.imageUrl);

        final String localeFolderPath = StoragePaths.getRootDir() + "image/";
        // The URL is also passed as the download id; ImageDownloadListener compares that id
        // against loader.imageUrl to ignore downloads from an earlier load.
        FileDownloader.getInstance().download(loader.imageUrl, localeFolderPath, name, loader.imageUrl, new ImageDownloadListener(this));
    }

    final PendantAdLoader loader;
}
