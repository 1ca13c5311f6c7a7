/*
 * Cuts text to a display width of 8 units, counting each character in U+4E00 to U+9FA5 as 2 and
 * every other char as 1.
 */
package com.ak.torch.core.loader.view.splash;

import android.text.TextUtils;

/**
 * 截取文本
 *
 */
public final class TextTruncator {

    public static String truncate(String titleOrDesc) {
        String truncated = "";
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(titleOrDesc)) return truncated;
        int start = 8;        //截取的宽度上限
        int count = 0;        //累计宽度，中文汉字算2
        String titles[] = new String[titleOrDesc.length()];//待判断的字符串
        StringBuffer tiles = new StringBuffer();
        for (int k = 0; k < titles.length; k++) {
            // The text is split into single UTF-16 chars, so each half of a surrogate pair is
            // counted as 1.
            titles[k] = titleOrDesc.substring(k, k + 1);
        }
        String pattern = "[\u4E00-\u9FA5]";//中文汉字
        //开始截取字符串;
        for (int i = 0; i < titles.length; i++) {

            if (titles[i].matches(pattern)) {
                count += 2;

            } else {
                count++;
            }

            // A character is kept while the running width stays below 8, or when it lands exactly
            // on 8, which also ends the loop. For example, "ab中文字" sums to 1, 2, 4, 6, 8 and is
            // kept whole. For "abc中文字" the width goes 3, 5, 7, 9, so the last character is dropped
            // and the result is "abc中文"; after the width passes 8 nothing more is appended.
            if (count < start) {
                tiles.append(titles[i]);
            }
            if (count == start) {
                tiles.append(titles[i]);

                break;

            }

        }

        String str = tiles.toString();

        return str;
    }

}
