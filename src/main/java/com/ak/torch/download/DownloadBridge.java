/*
 * Routes integer-coded calls into the TorchDownloader singleton: args[0] picks the operation and
 * the later elements carry its inputs. Codes 100 and 101 set and read the ApkListener; 21, 22 and
 * 23 look up a cached ad by key in FileCache and start, pause or remove its APK download. Only
 * code 101 returns a value, and every other path returns null.
 */
package com.ak.torch.download;

import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.download.extend.TorchDownloader;

public final class DownloadBridge {

    public static Object dispatch(Object... args) {
        if (args == null || args.length <= 0) {
            return null;
        }

        // args[0] must be a boxed Integer, since the cast throws ClassCastException for any other
        // type; an unknown code falls through to return null.
        switch ((int) args[0]) {
            case 100:
                //设置广告状态接口
                if (args.length == 1) {
                    setApkListener(null);

                } else if (args[1] == null) {
                    setApkListener(null);

                } else {
                    setApkListener((ApkListener) args[1]);
                }
                break;

            case 101:
                return TorchDownloader.getInstance().getApkListener();

            case 21:
                // The key is read from args[2], so callers of this code must pass at least three
                // elements.
                String startDlKey = (String) args[2];
                AkLogger.debug("startDownload: key" + startDlKey);
                BaseAd startDlAd = FileCache.get(startDlKey);
                // The download starts only for an ad of type 1 whose listener path is non-empty;
                // that path and the fixed value 1 are passed to startApkDownload.
                if (startDlAd == null || startDlAd.getAdData().getAdType() != 1
                        || TextUtils.isEmpty(startDlAd.getAdData().getListener().path)) {
                    return null;
                }
                TorchDownloader.getInstance().startApkDownload(startDlKey, startDlAd.getAdData().getListener().path, 1);
                break;

            case 22:
                // Pause and cancel take the key from args[1] and apply the same type-1 and
                // non-empty-path checks before touching the task.
                String pauseDlKey = (String) args[1];
                AkLogger.debug("pauseDownload: key" + pauseDlKey);
                BaseAd pauseDlTask = FileCache.get(pauseDlKey);
                if (pauseDlTask == null || pauseDlTask.getAdData().getAdType() != 1
                        || TextUtils.isEmpty(pauseDlTask.getAdData().getListener().path)) {
                    return null;
                }
                TorchDownloader.getInstance().pauseTask(pauseDlTask);
                break;

            case 23:
                String cancelDlKey = (String) args[1];
                AkLogger.debug("cancelDownload: key" + cancelDlKey);
                BaseAd cancelDlTask = FileCache.get(cancelDlKey);
                if (cancelDlTask == null || cancelDlTask.getAdData().getAdType() != 1
                        || TextUtils.isEmpty(cancelDlTask.getAdData().getListener().path)) {
                    return null;
                }
                TorchDownloader.getInstance().removeTask(cancelDlTask);
                break;

            default:
                break;
        }

        return null;
    }

    /**
     * Both branches pass l on unchanged, so passing null clears the listener.
     */
    private static void setApkListener(ApkListener l) {
        AkLogger.debug("setAPKListener");
        if (l != null) {
            TorchDownloader.getInstance().setApkListener(l);

        } else {
            TorchDownloader.getInstance().setApkListener(null);
        }
    }
}
