/*
 * Content provider shell that passes query, getType, insert, delete, update and openFile to a
 * com.ak.torch.base.provider.TorchProvider it builds itself. Its own onCreate does no work; each
 * call first runs initDelegate and then forwards. When no delegate could be built the call returns
 * null, or 0 for delete and update.
 */
package com.ak.torch.shell.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;

/**
 * Description: 将所有请求转发给 com.ak.torch.base.provider.TorchProvider
 */
public class TorchProvider extends ContentProvider {
    /**
     * volatile so a delegate published on one binder thread is seen by calls on other threads.
     */
    private volatile ContentProvider delegate;

    @Override
    public boolean onCreate() {
        // Returns true without building the delegate, so construction cost and construction
        // failures move to the first request.
        return true;
    }

    /**
     * Runs on every request and builds a fresh instance each time. If onCreate throws, created is
     * already set and that instance still becomes the delegate. If the constructor throws, the
     * previous delegate, if any, is kept.
     */
    private void initDelegate() {
        ContentProvider created = null;
        try {
            created = new com.ak.torch.base.provider.TorchProvider();
            created.onCreate();
        } catch (Throwable t) {
            // ignore
        }
        if (created != null)
            delegate = created;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        initDelegate();
        if (delegate != null)
            return delegate.query(uri, projection, selection, selectionArgs, sortOrder);
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        initDelegate();
        if (delegate != null)
            return delegate.getType(uri);
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        initDelegate();
        if (delegate != null)
            return delegate.insert(uri, values);
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        initDelegate();
        if (delegate != null)
            return delegate.delete(uri, selection, selectionArgs);
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        initDelegate();
        if (delegate != null)
            return delegate.update(uri, values, selection, selectionArgs);
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, String mode) throws FileNotFoundException {
        initDelegate();
        if (delegate != null)
            return delegate.openFile(uri, mode);
        return null;
    }
}
