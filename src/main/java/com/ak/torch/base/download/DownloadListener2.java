/*
 * Reports one download's outcome: the saved file on success, or a message on failure.
 */
package com.ak.torch.base.download;

import java.io.File;

/**
 * FileDownloader 的结果回调，key 为下载时传入的 unique（为空时是 url 加保存目录）。
 */
public interface DownloadListener2 {

    void onCompleted(String key, File file);

    void onFailed(String key, String msg);
}
