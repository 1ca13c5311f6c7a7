/*
 * Reads splash ads saved for offline use from a per-position directory named after today's date
 * and wraps the first usable one as a TorchNativeSplashAd. hasOfflineFiles only parses a number
 * out of the first listed file name. loadOffline keeps ".d" files whose expiry is still ahead,
 * builds an ad from each file's JSON through AdInvoker and checks that its media is local.
 * Failures come back inside the Resource as status LOADING with a code and message, not as
 * exceptions.
 */
package com.ak.torch.plak;

import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.plak.ad.impl.LinkedImageAd;
import com.ak.torch.plak.offline.AkAdSpaceManager;
import com.ak.torch.plak.offline.OfflineSplashManager;
import com.ak.torch.videoplayer.PlayerRegistry;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONObject;

public final class SplashOfflineCache {
    public static boolean hasOfflineFiles(String posId) {
        try {
            // The path is the position's child directory plus today's date as yyyy-MM-dd and a
            // slash. list() returns null when the directory is missing, which ends in false.
            String[] list = new File(StoragePaths.getChildDir(posId) + DateUtils.formatDate("yyyy-MM-dd", 0) + "/").list();
            if (list != null && list.length > 0) {
                String fileName = list[0];
                // Takes the text between the first underscore after index 0 and the next
                // underscore. For "a_5000_b.d", i is 2, j is 6 and the number is 5000, which is
                // over 1000, so the result is true. Only the first entry is checked, and any parse
                // error falls to the catch and gives false.
                int i = fileName.indexOf("_", 1) + 1;
                int j = fileName.indexOf("_", i);
                if (j == -1) {
                    return false;
                }
                long exp = Long.parseLong(fileName.substring(i, j));
                if (exp > 1000) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isLocalOrEmpty(String src) {
        // An empty source counts as local, so a media field that is absent never blocks the
        // offline load.
        return src.equals("") || src.startsWith("file://");
    }

    public static Resource<TorchNativeSplashAd> loadOffline(final String posId) {
        File dir = new File(StoragePaths.getChildDir(posId) + DateUtils.formatDate("yyyy-MM-dd", 0) + "/");
        String[] list = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains("_") && name.endsWith(".d")) {
                    try {
                        // The expiry is the number between the last underscore and ".d".
                        // "ad_9000.d" is kept only while 9000 is greater than
                        // DateUtils.currentTimeMillisOrZero(). Names whose number does not parse
                        // are dropped.
                        long exp = Long.parseLong(name.substring(name.lastIndexOf("_") + 1,
                                name.lastIndexOf(".d")));
                        return exp > DateUtils.currentTimeMillisOrZero();
                    } catch (Exception e) {
                        return false;
                    }
                }

                return false;
            }
        });

        Resource<TorchNativeSplashAd> resource = new Resource<>();
        if (list != null && list.length > 0) {
            // The loop returns at the first file that yields an ad, whatever its media checks
            // decide. A null ad skips to the next file. An exception records code 11000012 and
            // moves on, so if every file throws, the last error is what comes back.
            for (String fileName : list) {
                try {
                    String data = FileUtils.readFile(new File(dir, fileName));
                    BaseAd ad = AdInvoker.getInstance().createAd(1, new JSONObject(data));
                    if (ad == null) continue;

                    JSONObject content = ad.getRecord().getContent(false);
                    if (isLocalOrEmpty(content.optString("video", ""))) {
                        OfflineSplashManager offlineSplashManager = AkAdSpaceManager.getInstance().getSplashManager(posId);
                        // Images must be local only when the position's offline manager exists and
                        // has offline enabled; otherwise remote images are accepted.
                        if (offlineSplashManager != null && offlineSplashManager.offlineEnabled) {
                            if (!isLocalOrEmpty(content.optString("contentimg", ""))
                                    || !isLocalOrEmpty(content.optString("logo", ""))
                                    || !isLocalOrEmpty(content.optString("linkedimg", ""))) {
                                resource.status = Resource.Status.LOADING;
                                resource.code = 11000010;
                                resource.message = "image not offline";
                                return resource;
                            }
                        }

                        resource.status = Resource.Status.IDLE;
                        LinkedImageAd linkedImageAd = new LinkedImageAd(ad, 2);
                        // Video ads are also written to FileCache and registered with
                        // PlayerRegistry under the wrapper's key before being wrapped.
                        if (linkedImageAd.hasVideo()) {
                            FileCache.store(ad);
                            PlayerRegistry.register(linkedImageAd.getKey(), linkedImageAd);
                        }

                        resource.data = new TorchNativeSplashAd(linkedImageAd);
                    } else {
                        resource.status = Resource.Status.LOADING;
                        resource.code = 11000011;
                        resource.message = "video not offline";
                    }

                    return resource;
                } catch (Exception e) {
                    resource.status = Resource.Status.LOADING;
                    resource.code = 11000012;
                    resource.message = e.toString();
                    AkLogger.error(e);
                }
            }
        } else {
            resource.status = Resource.Status.LOADING;
            resource.code = 11000009;
            resource.message = "no offline";
        }

        return resource;
    }
}
