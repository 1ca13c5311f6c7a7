/*
 * Builds and parses cache keys made of a two-digit platform id, the MD5 of the slot id, and then
 * the render type or "x". For example, buildKey(1, slot, 0) gives "01" + md5(slot) + "x".
 * parseCache reads the platform back from the first two characters and has AdInvoker build the
 * matching ad from JSON.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.base.crypto.Md5Utils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.bridge.AdInvoker;

import java.util.Locale;

import org.json.JSONObject;

/**
 * <p>
 *     缓存key。
 *     platformId（平台ID，2位，即2个字符长度）+ slotId（广告位ID的摘要） + renderType（渲染ID，没有时为x）
 *
 * </p>
 */
public final class CacheKeys {
    /**
     * 构建缓存key
     * @return 缓存key
     */
    public static String buildKey(int platformId, String slotId, int renderType) {
        //强制补零，确保所有都是2位长度。
        String platformIdWithPrefix = String.format(Locale.CHINA, "%02d", platformId);
        String slotIdWithPrefix = Md5Utils.md5(slotId);
        String renderTypeWithPrefix;
        // Only positive render types are written as digits; zero and negatives both become "x".
        if (renderType > 0) {
            renderTypeWithPrefix = String.valueOf(renderType);
        } else {
            renderTypeWithPrefix = "x"; //x代表没有渲染类型。
        }
        return platformIdWithPrefix + slotIdWithPrefix + renderTypeWithPrefix;
    }

    public static BaseAd parseCache(String key, JSONObject object) {
        try {
            if (!TextUtils.isEmpty(key)) {
                // Only the first two characters are used; a shorter key or non-digits there throw,
                // which the catch below turns into null.
                String platformIdWithPrefix = key.substring(0, 2);
                int platformId = Integer.parseInt(platformIdWithPrefix);

                return AdInvoker.getInstance()
                        .createAd(platformId, object);
            }
            return null;
        } catch (Throwable e) {
            // Any Throwable from parsing or from ad creation makes the result null.
            return null;
        }
    }
}
