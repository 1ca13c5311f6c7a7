/*
 * Turns a Base64 image whose one-pixel outer border carries nine-patch markers into a bitmap with
 * a nine-patch chunk attached. createNinePatch scans the top and left borders for stretch divs and
 * writes them after a reserved 32-byte header, followed by one color int per region. writePadding
 * then fills the header's padding slots from the bottom and right borders. Only after that are the
 * header's count bytes set, and the chunk is checked, the border cropped off, and the chunk stored
 * into the bitmap by reflection.
 */
package com.ak.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * 根据byte[]数组 生成NinePatch
 */
public final class NinePatchUtils {

    /**
     * Any failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static Bitmap createNinePatchFromBase64(String imageBase64) {
        try {
            InputStream is = new ByteArrayInputStream(Base64.decode(imageBase64, Base64.DEFAULT));
            Bitmap bitmap = createNinePatch(is);
            is.close();
            return bitmap;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static Bitmap createNinePatch(InputStream inputStream) throws Exception {
        // decodeStream returns null for undecodable data; getWidth then throws, and the caller
        // rethrows that exception.
        Bitmap srcbmp = BitmapFactory.decodeStream(inputStream);
        Bitmap dstbmp = srcbmp;
        final int w = srcbmp.getWidth();
        final int h = srcbmp.getHeight();
        int xDivs_count = 0;
        int yDivs_count = 0;
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        // 写入npTcDiv占位数据，32个byte数据 暂时写0
        for (int i = 0; i < 32; i++) {
            chunk.write(0x00);
        }
        // 扫描出x轴的不透明区域的起始位置
        int[] rowPixs = new int[w - 2];
        // Reads the top border row without its two corner pixels, so index 0 is the first content
        // column.
        srcbmp.getPixels(rowPixs, 0, w, 1, 0, w - 2, 1);
        boolean rowA = rowPixs[0] == 0xFF000000, rowB = rowPixs[rowPixs.length - 1] == 0xFF000000;
        // 写入x轴的不透明区域起始位置及大小
        int color = 0;
        // Each change of pixel value records its index as a div. For a 10-pixel row that is fully
        // transparent (0) at 0-2, black at 3-6 and transparent at 7-9, this writes divs 3 and 7.
        for (int i = 0; i < rowPixs.length; i++) {
            if (color != rowPixs[i]) {
                xDivs_count++;
                color = rowPixs[i];
                writeInt(chunk, i);
            }
        }
        // A black run that reaches the last pixel never changes back, so its closing div is the
        // row length.
        if (rowB) {
            xDivs_count++;
            writeInt(chunk, rowPixs.length);
        }
        // The number of regions is divs plus one, minus the empty region before a div at 0 or
        // after a div at the end. With divs 3 and 7 in a 10-wide row, that gives 3.
        int xCount = xDivs_count + 1;
        if (rowA) {
            xCount--;
        }
        if (rowB) {
            xCount--;
        }
        // 扫描出y轴的不透明区域的起始位置
        int[] colPixs = new int[h - 2];
        // Reads the left border column with stride 1, so each row lands in the next array slot.
        srcbmp.getPixels(colPixs, 0, 1, 0, 1, 1, h - 2);
        boolean colA = colPixs[0] == 0xFF000000, colB = colPixs[colPixs.length - 1] == 0xFF000000;
        // 写入y轴的不透明区域起始位置及大小
        color = 0;
        for (int i = 0; i < colPixs.length; i++) {
            if (color != colPixs[i]) {
                yDivs_count++;
                color = colPixs[i];
                writeInt(chunk, i);
            }
        }
        if (colB) {
            yDivs_count++;
            writeInt(chunk, colPixs.length);
        }
        int yCount = yDivs_count + 1;
        if (colA) {
            yCount--;
        }
        if (colB) {
            yCount--;
        }
        // 为每个区域写入颜色值 1
        int coloramount = xCount * yCount;
        // With 3 x-regions and 3 y-regions, this writes 9 ints.
        for (int i = 0; i < coloramount; i++) {
            writeInt(chunk, 0x00000001);
        }
        byte[] npTcdiv = chunk.toByteArray();
        // Byte 0 is set to 1, and bytes 1-3 hold the div and color counts as single bytes, keeping
        // only the low eight bits of each count.
        npTcdiv[0] = 0x01;
        npTcdiv[1] = (byte) xDivs_count;
        npTcdiv[2] = (byte) yDivs_count;
        npTcdiv[3] = (byte) (xCount * yCount);
        writePadding(srcbmp, npTcdiv);
        // Only a chunk the platform accepts leads to cropping; otherwise the decoded bitmap is
        // returned with its border still on.
        if (NinePatch.isNinePatchChunk(npTcdiv)) {
            // The crop drops the marker border. The source is recycled only after the copy exists,
            // so srcbmp must not be used past this point.
            dstbmp = Bitmap.createBitmap(srcbmp, 1, 1, srcbmp.getWidth() - 2, srcbmp.getHeight() - 2);
            srcbmp.recycle();
            // The chunk is attached through Bitmap's private mNinePatchChunk field; if that field
            // is missing, the lookup throws through createNinePatchFromBase64.
            Field privateStringField = dstbmp.getClass().getDeclaredField("mNinePatchChunk");
            privateStringField.setAccessible(true);
            privateStringField.set(dstbmp, npTcdiv);
            return dstbmp;
        }
        return srcbmp;
    }

    private static void writePadding(Bitmap srcbmp, byte[] npTcdiv) {
        // 扫描出横轴padding区域
        int[] rowPixs = new int[srcbmp.getWidth() - 2];
        // Reads the bottom border row without its corners. The first and last black pixels give
        // the left and right padding.
        srcbmp.getPixels(rowPixs, 0, rowPixs.length, 1, srcbmp.getHeight() - 1, rowPixs.length, 1);
        // 从左侧开始查询padding start。遍历到的第一个黑色不透明点就是padding start
        for (int i = 0; i < rowPixs.length; i++) {
            if (0xFF000000 == rowPixs[i]) {
                writeIntLittleEndian(npTcdiv, 12, i);
                break;
            }
        }
        // 从右侧开始查询padding end。遍历到的第一个黑色不透明点就是padding end
        for (int i = rowPixs.length - 1; i >= 0; i--) {
            if (0xFF000000 == rowPixs[i]) {
                // Gives the distance past the last black pixel. For length 10 with the last black
                // pixel at 7: 10 - 7 - 1 = 2.
                writeIntLittleEndian(npTcdiv, 16, rowPixs.length - i - 1);
                break;
            }
        }
        // 扫描竖轴padding区域
        int[] colPixs = new int[srcbmp.getHeight() - 2];
        // Reads the right border column without its corners, for the top and bottom padding.
        srcbmp.getPixels(colPixs, 0, 1, srcbmp.getWidth() - 1, 1, 1, colPixs.length);
        // 从顶部扫描查找padding top。遍历到的第一个黑色不透明点就是paddingTop
        for (int i = 0; i < colPixs.length; i++) {
            if (0xFF000000 == colPixs[i]) {
                writeIntLittleEndian(npTcdiv, 20, i);
                break;
            }
        }
        // 从底部开始查询padding bottom。遍历到的第一个黑色不透明点就是padding bottom
        for (int i = colPixs.length - 1; i >= 0; i--) {
            if (0xFF000000 == colPixs[i]) {
                // Counts the pixels after the last black one, as on the right edge: with length 10
                // and the last black pixel at 8, that gives 1.
                writeIntLittleEndian(npTcdiv, 24, colPixs.length - i - 1);
                break;
            }
        }
    }

    /**
     * Appends the int in little-endian order, low byte first, matching the layout that
     * writeIntLittleEndian writes in place.
     */
    private static void writeInt(OutputStream chunk, int i) throws IOException {
        chunk.write(i & 0xFF);
        chunk.write((i >> 8) & 0xFF);
        chunk.write((i >> 16) & 0xFF);
        chunk.write(i >>> 24);
    }

    private static void writeIntLittleEndian(byte[] target, int location, int value) {
        target[location] = (byte) value;
        target[location + 1] = (byte) (value >> 8);
        target[location + 2] = (byte) (value >> 16);
        target[location + 3] = (byte) (value >> 24);
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
