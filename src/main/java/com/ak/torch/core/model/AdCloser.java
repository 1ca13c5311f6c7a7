/*
 * Records per ad key that activation was already reported, as an empty file named by the key's MD5
 * under the unactive-token directory; the file's existence is the only state, so it survives
 * restarts.
 */
package com.ak.torch.core.model;

import android.text.TextUtils;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.io.FileUtils;
import com.ak.base.log.AkLogger;
import com.ak.torch.base.config.StoragePaths;

import java.io.File;

/**
 * 每个广告只上报一次激活：已关闭（已激活）的广告 key 记在 unactivetk 目录下
 */
public final class AdCloser {

    /**
     * 广告尚未关闭，可以上报激活
     */
    public static boolean isClosable(String key) {
        // A null or empty key returns false, as does a key whose token file already exists.
        return !TextUtils.isEmpty(key) && !tokenFile(key).exists();
    }

    public static boolean hasActivation(String key) {
        return isClosable(key);
    }

    /**
     * 记为已关闭，之后不再上报激活
     */
    public static void markClosed(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // Creation errors are only logged, which leaves the key still closable.
            FileUtils.createFile(tokenFile(key));
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    public static void consumeActivation(String key) {
        markClosed(key);
    }

    public static void close(String key) {
        markClosed(key);
    }

    private static File tokenFile(String key) {
        return new File(StoragePaths.getUnactiveTokenDir(), Md5Utils.md5(key));
    }
}
