/*
 * Null-tolerant close helpers for database cursors and Closeable streams.
 */
package com.ak.base.io;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        // The try wraps the whole loop, so an IOException from one close is printed and the
        // arguments after it are not closed.
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
