/*
 * Static helpers that create, read, write, move, delete and hash-check files, plus a readable size
 * formatter. Creating a file makes its parent directories first. moveFile tries a rename and falls
 * back to a byte copy through copyFile, writeStream and prepareFile. Text reads and writes use
 * FileReader and FileWriter with the platform default charset, and streams are closed through
 * IoUtils.closeQuietly.
 */
package com.ak.base.io;

import android.text.TextUtils;

import com.ak.base.crypto.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import lombok.SneakyThrows;

/**
 * Static file helpers. Most report failure as false; createFile, readFile and writeFile throw
 * IOException.
 */
public final class FileUtils {

    // 创建文件，失败返回false
    @SneakyThrows
    public static boolean createFile(File file) throws IOException {
        if (file == null) return false;
        // The result of ensureDir is ignored; the parent check on the next line decides success,
        // so a file with no parent path returns false.
        ensureDir(file.getParentFile());
        // An existing regular file counts as success and is left untouched, and createNewFile only
        // runs when nothing exists. A directory at that path makes createNewFile return false.
        return isExistingDir(file.getParentFile()) && (isExistingFile(file) || file.createNewFile());
    }

    // 确保目录存在
    public static boolean ensureDir(File dir) {
        return dir != null && (isExistingDir(dir) || dir.mkdirs());
    }

    // 读取文本文件
    @SneakyThrows
    public static String readFile(File file) throws IOException {
        // A missing file yields an empty string, so callers cannot tell a missing file from an
        // empty one.
        if (file.exists()) {
            StringBuffer buffer = new StringBuffer();
            char[] chars = new char[1024];
            FileReader reader = new FileReader(file);
            int n;
            // Each pass reads up to 1024 chars and appends only the n chars actually read.
            while ((n = reader.read(chars)) != -1) {
                buffer.append(chars, 0, n);
            }
            IoUtils.closeQuietly(reader);
            return buffer.toString();
        } else {
            return "";
        }
    }

    // 写文本文件
    @SneakyThrows
    public static boolean writeFile(File file, String content) throws IOException {
        // The old file is deleted so createFile makes a fresh one. The writer is also opened with
        // append set to false, so the content always replaces the old data.
        if (file.exists()) {
            file.delete();
        }
        if (!createFile(file)) {
            return false;
        }
        FileWriter writer = new FileWriter(file, false);
        writer.write(content);
        writer.flush();
        IoUtils.closeQuietly(writer);
        return true;
    }

    // 删除文件或目录（递归）。其中 f 为待删除的文件或目录。
    public static boolean deleteRecursively(File f) {
        boolean result = true;
        if (f != null) {
            // Children are deleted first because File.delete removes only empty directories.
            // Results are ANDed, so one failure gives false, but deletion still goes on for the
            // remaining entries. A null argument returns true.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        result &= deleteRecursively(file);
                    }
                }
            }
            result &= f.delete();
        }
        return result;
    }

    // 验证文件md5
    public static boolean checkMd5(final File file, final String md5) {
        // A missing file throws rather than returning false. An empty expected hash accepts any
        // existing file.
        if (!isExistingFile(file))
            throw new RuntimeException("md5 file is not exist");
        String src = Md5Utils.md5OfFile(file);
        if (TextUtils.isEmpty(md5)) return true;
        // The comparison ignores case, so an upper-case hex digest matches a lower-case one.
        if (TextUtils.isEmpty(src) || !src.equalsIgnoreCase(md5)) return false;
        return true;
    }

    // 删除某目录下的所有文件和子目录，除了指定文件或文件夹
    public static boolean deleteChildrenExcept(String dir, String except) {
        try {
            File file = new File(dir);
            if (!file.exists() || !file.isDirectory()) return false;
            // Only direct children are matched against except, by name alone. If listFiles returns
            // null the loop throws, and the catch reports false; failed child deletions do not
            // change the result.
            for (File child : file.listFiles()) {
                if (!child.getName().equals(except)) deleteRecursively(child);
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    // 判断文件是否存在
    public static boolean isExistingFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    // 判断目录是否存在
    private static boolean isExistingDir(File dir) {
        return dir != null && dir.exists() && dir.isDirectory();
    }

    // 尝试移动文件, 当文件不存在, 目录不能创建, 移动失败时成功尝试拷贝, 最终失败返回false
    public static boolean moveFile(File fromFile, File toFile) {
        if (!isExistingFile(fromFile)) return false;
        if (!isExistingDir(toFile.getParentFile()))
            if (!ensureDir(toFile.getParentFile())) {
                return false;
            }
        // The target is removed first so the rename can take its place, and so copyFile, which
        // refuses an existing target, can still run.
        deleteRecursively(toFile);
        // If renameTo fails, or the target is not a regular file afterwards, a copy is tried; the
        // source file stays in place in that case.
        if (fromFile.renameTo(toFile)) {
            if (isExistingFile(toFile)) {
                return true;
            }
        }
        // 移动不成功退回
        if (copyFile(fromFile, toFile)) return true;
        return false;
    }

    // 拷贝文件,源文件不存在或目标文件已经存在时返回false
    private static boolean copyFile(File fromFile, File toFile) {
        if (!isExistingFile(fromFile)) return false;
        if (isExistingFile(toFile)) return false;
        try {
            ensureDir(toFile.getParentFile());
            // writeStream closes the input stream it is given, so this FileInputStream needs no
            // separate close.
            if (writeStream(toFile, new FileInputStream(fromFile))) return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    // 写文件
    private static boolean writeStream(File file, InputStream ins) {
        if (file == null) return false;
        // prepareFile also accepts an existing regular file; the stream below is opened without
        // append, so that file is truncated.
        if (!prepareFile(file)) return false;
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] buf = new byte[1024];
            int n;
            while ((n = ins.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(ins, os);
        }
        return true;
    }

    private static boolean prepareFile(File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        // A null parent is not ready. An existing parent must be a directory, and a missing one is
        // created along with its ancestors.
        boolean parentReady = parent != null && (parent.exists() ? parent.isDirectory() : parent.mkdirs());
        if (!parentReady) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 格式化文件大小
    public static String formatSize(long size) {
        // The pattern always prints two decimals, and the thresholds are 1024, 1024² and 1024³.
        // For example, 1536 gives 1.5, printed "1.50KB", and 500 gives "500.00B".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String strSize = "0B";
        if (size == 0) {
            return strSize;
        } else if (size < 1024) {
            strSize = decimalFormat.format((double) size) + "B";
        } else if (size < 1048576) {
            strSize = decimalFormat.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            strSize = decimalFormat.format((double) size / 1048576) + "MB";
        } else {
            strSize = decimalFormat.format((double) size / 1073741824) + "GB";
        }
        return strSize;
    }
}
