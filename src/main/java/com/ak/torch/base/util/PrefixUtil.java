/*
 * Adds or strips the literal ag prefix on an id string. Both methods return null for null or empty
 * input and leave input already in the target form unchanged.
 */
package com.ak.torch.base.util;

import android.text.TextUtils;

/**
 * @Description: 前缀添加/删除
 */

public final class PrefixUtil {
    public static String addPrefix(String adppid) {
        if (TextUtils.isEmpty(adppid)) {
            return null;
        }
        if (adppid.startsWith("ag")) {
            return adppid;
        } else {
            return "ag" + adppid;
        }
    }

    public static String removePrefix(String adppid) {
        if (TextUtils.isEmpty(adppid)) {
            return null;
        }
        if (adppid.startsWith("ag")) {
            // Drops the first two characters: agx1 gives x1.
            return adppid.substring(2, adppid.length());
        } else {
            return adppid;
        }
    }
}
