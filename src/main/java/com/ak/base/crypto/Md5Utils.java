/*
 * Computes MD5 digests as lowercase hex strings, either of a string's UTF-8 bytes or of a file's
 * full contents. Both paths share toHex for formatting.
 */
package com.ak.base.crypto;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * md5工具
 */
public final class Md5Utils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String string) {
        // Null or empty input returns "", and so does any digest failure, so callers cannot tell
        // the two apart.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes("UTF-8"));
            return toHex(bytes);
        } catch (Exception e) {}
        return "";
    }

    private static String toHex(byte[] bytes) {
        // Two characters per byte, so a 16-byte digest gives 32. For byte 0xA3 (-93), -93 >> 4 is
        // -6 and masking with 0x0f gives 10, which is 'a'; the low nibble gives '3'.
        StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            ret.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[b & 0x0f]);
        }
        return ret.toString();
    }

    public static String md5OfFile(File file) {
        String hex = null;
        try {
            InputStream is = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(is, md);
            /* Read stream to EOF as normal... */
            byte[] buffer = new byte[1024 * 256];
            // DigestInputStream updates the digest as bytes pass through, so the loop only drains
            // the stream until read returns -1.
            while (dis.read(buffer) > 0) {}
            md = dis.getMessageDigest();
            dis.close();
            is.close();
            hex = toHex(md.digest());
        } catch (Throwable tr) {
            // Checked exceptions such as IOException escape unwrapped without a throws clause.
            throw Md5Utils.<RuntimeException>sneakyThrow(tr);
        }
        return hex;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
