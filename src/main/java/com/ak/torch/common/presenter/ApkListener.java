/*
 * Each event carries the set of ad keys tied to one download, so a single download updates all of
 * them. Progress is an int, and install completion also passes the package name.
 */
package com.ak.torch.common.presenter;

import java.util.Set;

/**
 * APK 下载与安装进度回调；keys 为依赖同一下载的广告 key。
 */
public interface ApkListener {

    void onApkDownloadStart(Set<String> keys);

    void onApkDownloadProgress(Set<String> keys, int progress);

    void onApkDownloadCompleted(Set<String> keys);

    void onApkDownloadFailed(Set<String> keys);

    void onApkDownloadCanceled(Set<String> keys);

    void onApkDownloadPaused(Set<String> keys);

    void onApkDownloadContinued(Set<String> keys);

    void onApkInstallCompleted(Set<String> keys, String packageName);
}
