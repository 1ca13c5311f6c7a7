/*
 * Shared string keys for the player's material data, plus URL scheme prefixes that tell a cached
 * local file from a network address.
 */
package com.ak.torch.videoplayer;

/**
 * 播放器使用的素材字段名与地址前缀
 */
public final class VideoPlayerConstants {
    /**
     * 封面图字段
     */
    public static final String KEY_COVER_URL = "contentimg";
    /**
     * 视频地址字段，缓存完成后为 file:// 地址
     */
    public static final String KEY_VIDEO_URL = "video";
    /**
     * Alias of KEY_VIDEO_URL, and FILE_SCHEME is likewise an alias of FILE_PREFIX, so changing the
     * original changes both names.
     */
    public static final String VIDEO_PATH_KEY = KEY_VIDEO_URL;

    public static final String FILE_PREFIX = "file://";
    public static final String FILE_SCHEME = FILE_PREFIX;
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
}
