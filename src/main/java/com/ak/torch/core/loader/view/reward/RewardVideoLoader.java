/*
 * Pre-caches a reward video on local storage and reports the outcome to a RwdVdViewListener. The
 * constructor queues a cleanup of old files. cacheVideo then, on a background task, names the file
 * by the MD5 of the video URL inside today's date folder. It reuses an existing file or downloads
 * one, and checks the file's MD5 before marking the ad loaded. Every failure goes through
 * onDownloadFailed.
 */
package com.ak.torch.core.loader.view.reward;

import android.text.TextUtils;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.thread.NamedCallable;
import com.ak.executor2.Task;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.c.AdMaterial;
import com.ak.torch.core.ad.TorchAdInfoHolder;
import com.ak.torch.core.loader.splash.WifiDownloadScheduler;
import com.ak.torch.core.track.TrackingParams;

import java.io.File;

public final class RewardVideoLoader {
    /**
     * Written on background tasks and read through isLoaded from other threads, hence volatile; it
     * only ever goes from false to true.
     */
    volatile boolean loaded = false;

    TorchAdInfoHolder adContext;
    volatile AdMaterial cachedContent;
    CachePath cachePath;

    RwdVdViewListener listener;

    public RewardVideoLoader(TorchAdInfoHolder adContext, RwdVdViewListener rewardVideoListener) {
        this.listener = rewardVideoListener;
        this.adContext = adContext;
        cachePath = new CachePath();

        // The kept folder is named from today's date, so this removes videos cached on earlier
        // days and keeps today's.
        Task.callInBackground(new NamedCallable("rwd_vd_clean", 99) {
            @Override
            public Object call() {
                //删除缓存过的激励视频物料素材
                FileUtils.deleteChildrenExcept(cachePath.getBaseDir(), cachePath.getDateDir());

                return null;
            }
        });
    }

    /**
     * @param allowDownload 为 true 时直接下载，否则交由下载调度器处理
     */
    public final void cacheVideo(final AdMaterial adMaterial, final boolean allowDownload) {
        AkLogger.debug("激励视频素材正在保存到本地");
        Task.callInBackground(new NamedCallable("rwd_vd_clean", 99) {
            @Override
            public Object call() {
                // A missing video key yields an empty string, which is reported as a non-video ad
                // and stops before any file work.
                final String videoUrl = adMaterial.toJson(true).optString("video");

                if (TextUtils.isEmpty(videoUrl)) {
                    onDownloadFailed(adContext.getAdKey(), 30030002, "返回非视频广告");
                    return null;
                }

                final String md5 = Md5Utils.md5(videoUrl);

                final DownloadListener2 downloadListener = new DownloadListener2() {
                    @Override
                    public void onCompleted(final String url, final File file) {
                        try {
                            if (null == file || !file.exists()) {
                                //广告缓存文件为空
                                onDownloadFailed(adContext.getAdKey(), 30030001, "广告缓存文件为空");
                                return;
                            }

                            String md5Sign = adMaterial.toJson(true).optString("video_md5");

                            // Compared against the material's video_md5. On a match the material
                            // is repointed to the local path before the listener hears of success.
                            // loaded is set only after onAdLoadSuccess returns, so isLoaded()
                            // inside that callback still reads false.
                            if (FileUtils.checkMd5(file, md5Sign)) {
                                String videoPath = file.getAbsolutePath();
                                adMaterial.setVideo(videoPath);
                                cachedContent = adMaterial;
                                if (listener != null) {
                                    listener.onAdLoadSuccess(adContext.getAdKey());
                                }
                                loaded = true;
                                AkLogger.debug("激励视频广告预加载成功:" + videoPath);
                            } else {
                                //广告文件MD5校验未通过
                                onDownloadFailed(adContext.getAdKey(), 30030003, "激励视频MD5校验未通过");
                                // Deleting the mismatched file stops the existence check below
                                // from reusing it on the next cacheVideo call.
                                FileUtils.deleteRecursively(file);
                            }
                        } catch (Exception e) {
                            AkLogger.error(e);
                            //文件异常
                            onDownloadFailed(adContext.getAdKey(), 30030004, "文件 Exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(String url, String errMsg) {
                        onDownloadFailed(adContext.getAdKey(), 30030001, errMsg);
                    }
                };

                // The same URL on the same day maps to one file; if it exists, the download is
                // skipped and it goes straight to verification with an empty url.
                File file = new File(cachePath.getFullPath() + md5);
                if (file.exists()) {
                    downloadListener.onCompleted("", file);
                } else {
                    // true downloads now; false registers the same URL, folder, name and listener
                    // with WifiDownloadScheduler instead.
                    if (allowDownload) {
                        FileDownloader.getInstance().download(videoUrl, cachePath.getFullPath(), md5, "", downloadListener);
                    } else {
                        WifiDownloadScheduler.DownloadTask task = new WifiDownloadScheduler.DownloadTask(videoUrl, cachePath.getFullPath(), md5, "");
                        WifiDownloadScheduler.getInstance().addDownloadTask(task, downloadListener);
                    }
                }

                return null;
            }
        });
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Notifies the listener and logs. It sends an error tracking event only when the ad context,
     * native ad and adapter are all non-null; if any is missing, tracking is skipped.
     */
    private void onDownloadFailed(String adKey, int code, String msg) {
        if (listener != null) {
            listener.onAdLoadFailed(adKey, code, msg);
        }
        AkLogger.debug("激励视频预加载过程失败：" + msg);
        if (adContext != null && adContext.nativeAd != null && adContext.nativeAd.getINativeAdapter() != null) {
            new TrackingParams(adContext.nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).addError(code, msg).send();
        }
    }

    /**
     * Resolves the base and date folder names on first use and caches them, so a loader that lives
     * past midnight keeps using the date folder from its first call.
     */
    final class CachePath {
        private String baseDir;
        private String dateDir;

        final String getFullPath() {
            return getBaseDir() + getDateDir() + File.separator;
        }

        final String getBaseDir() {
            if (TextUtils.isEmpty(baseDir)) {
                baseDir = StoragePaths.getRewardDir();
            }
            return baseDir;
        }

        final String getDateDir() {
            if (TextUtils.isEmpty(dateDir)) {
                dateDir = DateUtils.formatDate("yyyyMMdd", 0);
            }
            return dateDir;
        }
    }

}
