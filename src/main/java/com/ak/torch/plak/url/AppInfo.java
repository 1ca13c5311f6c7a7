/*
 * Mutable holder of an installed app's display data, where each setter stores its value unchanged
 * and the matching getter returns it. Version and size are kept as preformatted strings rather
 * than numbers.
 */
package com.ak.torch.plak.url;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用信息：图标、名称、版本、安装包大小
 */
public final class AppInfo {
    private Drawable icon;
    private String name;
    private String version;
    private String size;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // same value as getName()
    public String getAppName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Size is a String, so the caller of setSize does any unit formatting.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
