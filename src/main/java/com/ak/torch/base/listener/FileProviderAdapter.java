/*
 * App-side hook that maps a downloaded APK file to a shareable Uri.
 */
package com.ak.torch.base.listener;

import android.net.Uri;

import java.io.File;

/**
 * 由应用提供安装包的 content Uri（API 24 及以上安装 APK 时使用）。
 */
public interface FileProviderAdapter {

    Uri getUriForFile(File apk);
}
