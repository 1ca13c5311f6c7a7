/*
 * Strips a regex match from a string, passing null and empty values through unchanged.
 */
package com.ak.torch.base.util;

import android.text.TextUtils;

/**
 * 广告位参数处理
 */
public final class SpaceParams {

    /**
     * 去掉 value 中第一个匹配 regex 的部分，如 format("ag123", "^ag{1}") 得到 "123"
     */
    public static String format(String value, String regex) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Only the first match is removed; for example, format("agag1", "ag") gives "ag1".
        return value.replaceFirst(regex, "");
    }
}
