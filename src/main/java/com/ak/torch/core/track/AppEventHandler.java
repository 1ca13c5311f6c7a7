/*
 * Forwards all parameters unchanged to DownloadBridge.dispatch and returns its result as it is.
 */
package com.ak.torch.core.track;

import com.ak.torch.download.DownloadBridge;

/**
 * 内核方法回调统一入口：按 params[0] 的命令码交给下载模块（如 100 设置、101 读取 ApkListener），未知命令返回 null
 */
public final class AppEventHandler {

    public static Object dispatchEvent(Object... params) {
        return DownloadBridge.dispatch(params);
    }
}
