/*
 * Reads and writes rows of the downloadTask table, using the text key column as the identity of a
 * task. Each instance takes the shared writable database from the helper once in its constructor
 * and keeps it for its lifetime. saveTask inserts only when no row has the key, and updateTask
 * changes only an existing row; both build their values through one column mapper. Methods lock on
 * the dao instance, so two dao objects do not serialize against each other.
 */
package com.ak.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ak.base.io.IoUtils;
import com.ak.base.log.AkLogger;
import com.ak.download.model.DownloadTaskInfo;

/**
 * 下载任务的dao类
 */
public final class DownloadTaskDao {
    /**
     * May be null when the helper could not open the database; queryTask and hasTask then fail
     * inside their try blocks and report no result.
     */
    private final SQLiteDatabase database;

    public DownloadTaskDao() {
        database = DownloadDbHelper.getInstance().getWritableDatabase();
        // Each dao holds its own reference to the shared database, released in finalize.
        if (database != null) {
            database.acquireReference();
        }
    }

    /**
     * 查找数据库下载任务的信息
     */
    public final synchronized DownloadTaskInfo queryTask(String where, String[] whereArgs) {
        // Returns only the first matching row, and null when nothing matches, the query throws or
        // database is null. A null where selects every row, so the table's first row comes back.
        DownloadTaskInfo taskInfo = null;
        Cursor cursor = null;
        try {
            cursor = database.query("downloadTask", null, where, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                // need_restart is not read, so the returned object keeps needRestart true from its
                // constructor.
                taskInfo = new DownloadTaskInfo()
                        .setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")))
                        .setUrl(cursor.getString(cursor.getColumnIndex("url")))
                        .setMarkId(cursor.getString(cursor.getColumnIndex("mark_id")))
                        .setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")))
                        .setFileName(cursor.getString(cursor.getColumnIndex("file_name")))
                        .setFilePath(cursor.getString(cursor.getColumnIndex("file_path")))
                        .setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")))
                        .setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")))
                        .setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")))
                        .setStatus(cursor.getInt(cursor.getColumnIndex("status")))
                        .setPackageName(cursor.getString(cursor.getColumnIndex("package_name")))
                        .setTag(cursor.getString(cursor.getColumnIndex("tag")))
                        .setExtra(cursor.getString(cursor.getColumnIndex("extra")))
                        .setExtra2(cursor.getString(cursor.getColumnIndex("extra_2")))
                        .setExtra3(cursor.getString(cursor.getColumnIndex("extra_3")))
                        .setExtra4(cursor.getString(cursor.getColumnIndex("extra_4")))
                        .setExtra5(cursor.getString(cursor.getColumnIndex("extra_5")))
                        .setAppMd5(cursor.getString(cursor.getColumnIndex("app_md5")))
                        .setKey(cursor.getString(cursor.getColumnIndex("key")));
            }

        } catch (Exception ignored) {
            // ignore
        } finally {
            IoUtils.closeCursor(cursor);
        }
        return taskInfo;
    }

    /**
     * 检查是否包含任务
     */
    private synchronized boolean hasTask(String key) {
        Cursor cursor = null;
        try {
            AkLogger.debug("checkTask key： " + key);
            cursor = database
                    .query("downloadTask", null, "key=?", new String[]{key}, null, null, null);
            // True when at least one row has this key; any exception reads as false.
            return cursor.moveToNext();
        } catch (Exception ignore) {
            // ignore
        } finally {
            IoUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * 保存下载任务信息
     */
    public final synchronized boolean saveTask(@NonNull DownloadTaskInfo mTaskInfo) {
        // With a duplicate key this returns false and leaves the stored row as it is; changing an
        // existing task goes through updateTask.
        if (database != null && !hasTask(mTaskInfo.getKey())) {
            return insertTask(mTaskInfo);
        }
        return false;
    }

    /**
     * 插入新的任务信息
     */
    private synchronized boolean insertTask(@NonNull DownloadTaskInfo taskInfo) {

        ContentValues values = buildContentValues(taskInfo, false);
        // "url" is the null column hack, which only matters for empty values; buildContentValues
        // always fills columns. insert returns -1 on error, which gives false.
        long result = database.insert("downloadTask", "url", values);
        return result != -1;
    }

    /**
     * 更新数据库信息
     */
    public final synchronized boolean updateTask(@NonNull DownloadTaskInfo taskInfo) {
        // A missing key returns false, with no insert fallback.
        if (!hasTask(taskInfo.getKey())) {
            return false;
        }
        try {
            // The update leaves url out, so a row keeps the url it was inserted with. key is
            // rewritten with the same value used in the where clause.
            ContentValues values = buildContentValues(taskInfo, true);

            int result = database.update("downloadTask", values, "key=?",
                    new String[]{taskInfo.getKey()});
            // result counts changed rows, which is more than one if several rows share the key.
            return result > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 删除下载任务
     */
    public final synchronized boolean deleteTask(String key) {
        int result = database.delete("downloadTask", "key=?", new String[]{key});
        // True when at least one row with this key was removed.
        return result != 0;
    }

    @Override
    protected final void finalize() throws Throwable {
        // close releases one reference on the shared database. The connection shuts only when the
        // count reaches zero, so other daos keep working.
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.finalize();
    }

    /**
     * 构建字段信息
     */
    private static ContentValues buildContentValues(DownloadTaskInfo mTaskInfo, boolean isUpdate) {
        ContentValues values = new ContentValues();
        // Only the insert path writes url. task_id is never put, so SQLite assigns it, because an
        // INTEGER PRIMARY KEY column aliases the rowid.
        if (!isUpdate) {
            values.put("url", mTaskInfo.getUrl());
        }
        values.put("mark_id", mTaskInfo.getMarkId());
        values.put("mime_type", mTaskInfo.getMimeType());
        values.put("file_name", mTaskInfo.getFileName());
        values.put("file_path", mTaskInfo.getFilePath());
        values.put("file_size", mTaskInfo.getFileSize());
        values.put("start_time", mTaskInfo.getStartTime());
        values.put("finish_time", mTaskInfo.getFinishTime());
        values.put("status", mTaskInfo.getStatus());
        // ContentValues stores the boolean as 1 or 0 in the integer column.
        values.put("need_restart", mTaskInfo.isNeedRestart());
        values.put("package_name", mTaskInfo.getPackageName());
        values.put("tag", mTaskInfo.getTag());
        values.put("extra", mTaskInfo.getExtra());
        values.put("extra_2", mTaskInfo.getExtra2());
        values.put("extra_3", mTaskInfo.getExtra3());
        values.put("extra_4", mTaskInfo.getExtra4());
        values.put("extra_5", mTaskInfo.getExtra5());
        values.put("app_md5", mTaskInfo.getAppMd5());
        values.put("key", mTaskInfo.getKey());
        return values;
    }
}
