/*
 * Turns a request into a compact cache key and checks URLs. encode joins the URL, body, current
 * time and POST flag with a fixed separator, gzips the text and Base64-encodes it URL-safe without
 * wrapping. LogReuploadTask reverses these steps and splits on the same separator, so the field
 * order and separator must match on both sides.
 */
package com.ak.torch.core.track.reupload;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpTask;
import com.ak.base.io.GzipUtils;
import com.ak.base.utils.DateUtils;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * 把请求编码成日志缓存的键（url、参数、时间、是否post）
 */
public final class LogEncoder {

    /**
     * @param task 请求
     * @return 编码后的键
     */
    @SneakyThrows
    public static String encode(HttpTask task) {
        String urlString = task.getRequest().getUrl();
        byte[] post = task.getRequest().getBody();
        String params = "";
        // A null body leaves params empty, so the key still has four fields.
        if (null != post) {
            params = new String(post);
        }
        if (isValidUrl(urlString)) {
            boolean isPost = task instanceof HttpPostTask;
            StringBuilder sb = new StringBuilder();
            sb.append(urlString).append("@@@@params@@@@");
            sb.append(params).append("@@@@params@@@@");
            // LogReuploadTask holds a record back until 30 minutes past this time.
            sb.append(DateUtils.currentTimeMillisOrZero()).append("@@@@params@@@@");
            sb.append(isPost);
            // NO_WRAP keeps line breaks out of the key. LogReuploadTask must decode with the same
            // flags.
            return Base64.encodeToString(GzipUtils.compress(sb.toString().getBytes()), Base64.URL_SAFE | Base64.NO_WRAP);
        }
        // SneakyThrows lets this checked exception escape without a throws clause; callers catch
        // Throwable.
        throw new IOException("url不符合要求");
    }
    
    /**
     * 验证是否正规url
     * @param urlString 字符串
     * @return boolean 是否
     */
    public static boolean isValidUrl(String urlString) {
        // Null or empty fails before the regex; otherwise the whole string must match Android's
        // WEB_URL pattern.
        return !TextUtils.isEmpty(urlString) && Patterns.WEB_URL.matcher(urlString).matches();
    }
}
