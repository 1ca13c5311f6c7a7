/*
 * Compares dotted numeric version strings part by part and returns the larger input, or a sentinel
 * string.
 */
package com.ak.torch.base.config;

public final class VersionComparer {
    /**
     * 比较两个版本的大小 返回：
     * -1，两个版本号相同 -2，版本号的格式不对，不能进行比较 否则返回大的版本号
     */
    public static String compareVersions(String version1, String version2) {
        // The dot is escaped because split takes a regex.
        String[] s1 = version1.split("\\.");
        String[] s2 = version2.split("\\.");
        int min = s1.length < s2.length ? s1.length : s2.length;
        try {
            for (int i = 0; i < min; i++) {
                // Parts are compared as integers, so "1.10" beats "1.9".
                if (Integer.valueOf(s1[i]) > Integer.valueOf(s2[i]))
                    return version1;
                else if (Integer.valueOf(s1[i]) < Integer.valueOf(s2[i]))
                    return version2;
            }
            // Once the shared parts are equal, any extra parts count only if one of them is above
            // zero, so "1.0.0" versus "1" gives "-1".
            if (s1.length == s2.length) {
                return "-1";
            } else if (s1.length > s2.length) {
                for (int i = min; i < s1.length; i++) {
                    if (Integer.valueOf(s1[i]) > 0)
                        return version1;
                }
                return "-1";
            } else {
                for (int i = min; i < s2.length; i++) {
                    if (Integer.valueOf(s2[i]) > 0)
                        return version2;
                }
                return "-1";
            }
        } catch (NumberFormatException nfe) {
            // Any part that is not a number, including an empty one from input like "1..2", gives
            // "-2".
            return "-2";
        }
    }
}
