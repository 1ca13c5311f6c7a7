/*
 * Saves one ad for offline use. The constructor deletes the ad's existing source-type folder under
 * its torch space directory and computes the target file. It then either queues the ad's resources
 * for download and writes the file, or writes the file directly. The file holds the ad's JSON and
 * is named from the placement id, count and timestamp with a .d suffix inside that source-type
 * folder.
 */
package com.ak.torch.plak.offline;

import android.text.TextUtils;

import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.NetworkUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.loader.splash.WifiDownloadScheduler;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 类说明：离线广告下载
 */
public final class OfflineAdSaver {

    /**
     * 广告信息
     */
    private BaseAd adInfo;

    /**
     * 资源存储地址
     */
    private String downloadDir;

    /**
     * 本地文件
     */
    private File offlineFile;


    public OfflineAdSaver(BaseAd ad) {
        adInfo = ad;
        // 删除缓存广告文件
        File file = new File(StoragePaths.getChildDir(adInfo.getMeta().getTorchSpaceId()) + adInfo.getAdData().getSourceType());
        if (file.exists()) {
            FileUtils.deleteRecursively(file);
        }
        downloadDir = StoragePaths.getAdResDir();
        // For example, placement p1, count 3 and timestamp 1000 give p1_3_1000.d inside the
        // source-type folder.
        String offlineName = StoragePaths.getChildDir(adInfo.getMeta().getTorchSpaceId()) + adInfo.getAdData().getSourceType() + "/"
                + adInfo.getAdData().getPlacementId() + "_" + adInfo.getAdData().getCount() + "_"
                + adInfo.getAdData().getTimestamp() + ".d";
        offlineFile = new File(offlineName);
        // WIFI网络、无管理器或允许离线时下载资源
        OfflineSplashManager manager = AkAdSpaceManager.getInstance().getSplashManager(adInfo.getMeta().getAdSpaceId());
        // Resources are fetched when the network type is 1, when the ad space has no manager, or
        // when its manager allows offline. Only when none of these holds is the JSON written
        // without resources.
        if (NetworkUtils.getNetworkType() == 1 || manager == null || manager.offlineEnabled) {
            // 下载资源
            loadResource(adInfo);
        } else {
            saveToFile();
        }
    }

    /**
     * 下载处理广告
     */
    private void loadResource(BaseAd adInfo) {
        // An empty source type returns before saveToFile, so this path writes no offline file.
        if (adInfo.getAdData().getSourceType().length() == 0) {
            AkLogger.debug("adinfo为空");
            return;
        }
        JSONObject adObj = adInfo.getRecord().getContent(true);
        // 广告图直接启动线程下载
        String url = adObj.optString("contentimg", "");
        if (!TextUtils.isEmpty(url)) {
            FileDownloader.getInstance().download(url, downloadDir, "", "", null);
        }
        // 视频资源需要下载线程池处理
        url = adObj.optString("video", "");
        // The video goes through the download scheduler together with its video_md5 value. The
        // content image, logo, linked image and icon go to the direct downloader, and empty URLs
        // are skipped.
        String urlDataSize = adObj.optString("video_md5", "");
        if (!TextUtils.isEmpty(url)) {
            WifiDownloadScheduler.getInstance()
                    .addDownloadTask(new WifiDownloadScheduler.DownloadTask(url, downloadDir, "", "", urlDataSize), null);
        }
        // logo直接启动线程下载
        url = adObj.optString("logo", "");
        if (!TextUtils.isEmpty(url)) {
            FileDownloader.getInstance().download(url, downloadDir, "", "", null);
        }
        // 直链图直接启动线程下载
        url = adObj.optString("linkedimg", "");
        if (!TextUtils.isEmpty(url)) {
            FileDownloader.getInstance().download(url, downloadDir, "", "", null);
        }
        // icon直接启动线程下载
        url = adObj.optString("icon", "");
        if (!TextUtils.isEmpty(url)) {
            FileDownloader.getInstance().download(url, downloadDir, "", "", null);
        }
        saveToFile();
    }


    /**
     * Write errors are logged and swallowed, so the constructor does not throw for I/O reasons; a
     * failed write simply leaves no file.
     */
    private void saveToFile() {
        try {
            FileUtils.writeFile(offlineFile, adInfo.getJson().toString());
            AkLogger.debug("offline ad save over. ");
        } catch (IOException e) {
            AkLogger.error(e);
        }
    }
}
