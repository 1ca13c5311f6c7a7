/*
 * Keeps the SQLite database of download tasks and its schema: one downloadTask table. The table is
 * created whole on a fresh install, extended column by column on upgrade, and dropped and rebuilt
 * on downgrade. A single shared instance opens the database with write-ahead logging. Its database
 * getters return null instead of throwing when the database cannot be opened, so every caller must
 * check for null.
 */
package com.ak.download.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ak.base.context.AppContext;
import com.ak.download.DownloadConfig;

/**
 * 数据库帮助类
 */
public final class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the framework call onUpgrade with the stored old version. Every step
     * added there must end with the same columns that onCreate builds.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Created eagerly when the class loads, so getInstance normally just returns this object.
     */
    private static DownloadDbHelper instance = new DownloadDbHelper();

    private DownloadDbHelper() {
        super(AppContext.getContext(), DownloadConfig.databaseName, null, DATABASE_VERSION);
    }

    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDbHelper();
        }
        return instance;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // API 16 and later turn on WAL through the helper for every open. API 11 to 15 enable it
        // directly on this connection, and older devices keep the default journal. WAL lets
        // readers run while one writer commits.
        if (Build.VERSION.SDK_INT >= 16) {
            setWriteAheadLoggingEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    /**
     * 新安装时创建表的字段
     * 注意事项: 新建字段时, 仔细检测该字段与表升级时的字段是否一致, 要保证表的最终字段一致性
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadTask("
                + "task_id integer PRIMARY KEY,"
                + "mark_id text,"
                + "url text,"
                + "mime_type text,"
                + "file_name text,"
                + "file_path text,"
                + "file_size integer,"
                + "start_time integer,"
                + "finish_time integer,"
                + "status integer,"
                + "need_restart integer,"
                + "package_name text,"
                + "extra text,"
                + "extra_2 text,"
                + "extra_3 text,"
                + "extra_4 text,"
                + "extra_5 text,"
                + "app_md5 text,"
                + "key text,"
                + "tag text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 中间版本不要使用break, 否则后续版本的升级逻辑不会执行
        switch (oldVersion) {
            // Example: a version 1 database gets the five text columns and key here, then falls
            // into case 2 for app_md5, ending with the version 3 columns.
            case 1:
                //新增字段是1到2的逻辑处理
                db.execSQL("ALTER TABLE downloadTask ADD extra_2 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_3 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_4 text;");
                db.execSQL("ALTER TABLE downloadTask ADD extra_5 text;");
                // Version 1 rows get key as url followed by file_path, e.g. url "u" and path "p"
                // give "up". SQLite's || yields NULL when either column is NULL.
                db.execSQL("ALTER TABLE downloadTask ADD key text;");
                //update语句把url和路径相拼接新的key字段
                db.execSQL("UPDATE downloadTask SET key=url||file_path;");
                //1的时候后面还要走2的处理逻辑，因此这儿没有break
            case 2:
                //新增字段是2到3的逻辑处理
                db.execSQL("ALTER TABLE downloadTask ADD app_md5 text;");
            default:
                //默认就什么都不做了
                break;
        }
    }

    /**
     * 降级时，删除老表，重建新表
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade loses every stored task, because the table is rebuilt empty with the current
        // schema.
        db.execSQL("DROP TABLE IF EXISTS downloadTask;");
        onCreate(db);
    }

    @Override
    @Nullable
    public final SQLiteDatabase getWritableDatabase() {
        // Any failure, including one thrown from onCreate or onUpgrade while opening, becomes
        // null.
        try {
            return super.getWritableDatabase();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    @Nullable
    public final SQLiteDatabase getReadableDatabase() {
        // Same as the writable getter: any open failure is returned as null.
        try {
            return super.getReadableDatabase();
        } catch (Throwable e) {
            return null;
        }
    }
}
