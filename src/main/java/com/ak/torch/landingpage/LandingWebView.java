/*
 * Configures a WebView for landing pages in its constructor, picking the layer type, over-scroll
 * and database settings by platform level. It turns on JavaScript, DOM storage, databases and
 * geolocation, and turns off scroll bars, zoom controls and the app cache. Its destroy clears
 * loading, child views, caches and history before the base class releases the view.
 */
package com.ak.torch.landingpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ak.torch.base.config.AdConfig;

@SuppressLint({"SetJavaScriptEnabled", "TargetApi"})
public final class LandingWebView extends WebView {
    public LandingWebView(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the logging switch in AdConfig, so it is on
            // only when logging is enabled.
            setWebContentsDebuggingEnabled(AdConfig.logEnabled);
        }

        setAnimationCacheEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setBackgroundColor(Color.parseColor("#ffffff"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        final WebSettings webSetting = getSettings();
        // Configure support for screen densities.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setAppCacheEnabled(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // Configure access to the local file system.
        webSetting.setDatabaseEnabled(true);
        // A single private app directory named "database" serves two settings: the database path,
        // which is applied only below KitKat, and the geolocation database path, which is applied
        // on every level.
        final String dbPath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSetting.setDatabasePath(dbPath);
        }

        // Configure location settings.
        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(dbPath);

        webSetting.setDomStorageEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public final void destroy() {
        // All cleanup runs before super.destroy because a WebView must not be used once destroyed.
        // Loading is stopped first so no page work continues while caches and history are cleared.
        stopLoading();
        removeAllViews();
        destroyDrawingCache();
        clearCache(true);
        clearHistory();
        freeMemory();
        super.destroy();
    }
}
