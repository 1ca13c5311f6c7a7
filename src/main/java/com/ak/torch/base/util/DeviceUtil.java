/*
 * Builds a key by MD5-hashing the decimal string of the current time in milliseconds.
 */
package com.ak.torch.base.util;

import com.ak.base.crypto.Md5Utils;
import com.ak.base.utils.DateUtils;

public final class DeviceUtil {
    public static String getDeviceKey() {
        return Md5Utils.md5(DateUtils.currentTimeMillisOrZero() + "");
    }
}
