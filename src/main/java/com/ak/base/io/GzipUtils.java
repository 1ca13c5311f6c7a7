/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format. Null or empty
 * input returns an empty array in both directions, and malformed input to decompress surfaces as
 * an IOException from GZIPInputStream.
 */
package com.ak.base.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {

    // 压缩
    public static byte[] compress(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
        gzipOutputStream.write(bytes);
        // Closing the GZIP stream writes the rest of the compressed data and the trailer into out.
        // Closing a ByteArrayOutputStream first has no effect, so toByteArray then holds the
        // complete output.
        IoUtils.closeQuietly(out, gzipOutputStream);
        return out.toByteArray();
    }

    // 解压
    public static byte[] decompress(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream buf = new GZIPInputStream(in);
        byte[] data = new byte[256];
        int n;
        while ((n = buf.read(data)) >= 0) {
            out.write(data, 0, n);
        }
        IoUtils.closeQuietly(out, buf, in);
        return out.toByteArray();
    }
}
