/*
 * Serves downloaded files read-only to other apps through content URIs whose path is the file's
 * absolute path. Both query and openFile resolve the URI through servedFile, which accepts a file
 * only if its canonical path, with symlinks and .. segments resolved, lies inside the apk or
 * precache directory. Insert, delete and update change nothing.
 */
package com.ak.torch.base.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.ak.torch.base.config.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 安装包的 FileProvider：uri 为 content://<authority><安装包绝对路径>，只读打开下载目录和预下载目录下的文件。
 */
public class TorchProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 安装器查询名称和大小，只回答 openFile 提供的文件
        File file;
        try {
            file = servedFile(uri);
        } catch (FileNotFoundException e) {
            // A rejected or unreadable path yields no cursor instead of an error.
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        // A null projection returns both the name and size columns.
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        Object[] row = new Object[projection.length];
        // Unknown column names are left null in the single row.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // Only .apk paths get the package-archive MIME type; other files report no type.
        if (path != null && path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; every file is opened read only.
        return ParcelFileDescriptor.open(servedFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static File servedFile(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null) {
            throw new FileNotFoundException("no path: " + uri);
        }
        File file = new File(path);
        try {
            // 只提供下载目录和预下载目录里的文件
            String canonical = file.getCanonicalPath();
            // The separator is appended so that a sibling directory fails the prefix check; for
            // example, /d/apk/x.apk matches /d/apk/ but /d/apk2/x.apk does not.
            String apkDir = new File(StoragePaths.getApkDir()).getCanonicalPath() + File.separator;
            String precacheDir = new File(StoragePaths.getPrecacheDir()).getCanonicalPath() + File.separator;
            if (!canonical.startsWith(apkDir) && !canonical.startsWith(precacheDir)) {
                throw new FileNotFoundException("not an apk of the sdk: " + uri);
            }
        } catch (IOException e) {
            // Path resolution errors are rethrown as FileNotFoundException, the checked exception
            // openFile declares.
            throw new FileNotFoundException(e.getMessage());
        }
        return file;
    }
}
