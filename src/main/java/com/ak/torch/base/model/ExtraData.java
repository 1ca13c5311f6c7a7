/*
 * Read-only view of an ad's tracking URL lists, grouped by event: ad, download, install, deep
 * link, video and H5 stages. Each getter returns a list of URL strings, except the view impression
 * getter, which returns ImpressionUrls entries.
 */
package com.ak.torch.base.model;

import com.ak.torch.base.c.ImpressionUrls;

import java.util.List;

/**
 * 广告携带的各类监测链接（json 的 tk_* 字段）。
 */
public interface ExtraData {

    List<String> getImpressions();

    List<String> getSlideImpressions();

    List<String> getClickUrls();

    List<String> getAdCloseUrls();

    List<String> getDownloadButtonUrls();

    List<String> getDownloadStartUrls();

    List<String> getDownloadDoneUrls();

    List<String> getInstallUrls();

    List<String> getActivateUrls();

    List<String> getOpenUrls();

    List<String> getDeepLinkSuccessUrls();

    List<String> getDeepLinkFailUrls();

    List<String> getVideoStartUrls();

    List<String> getVideoPauseUrls();

    List<String> getVideoContinueUrls();

    List<String> getVideoExitUrls();

    List<String> getVideoCompleteUrls();

    List<String> getH5StartUrls();

    List<String> getH5ActionUrls();

    List<String> getH5SuccessUrls();

    List<String> getH5FailUrls();

    List<ImpressionUrls> getViewImpressions();

    /**
     * 播放进度监测（tk_v_imp），同 getViewImpressions
     */
    default List<ImpressionUrls> getPlayMonitors() {
        // Implementers override only getViewImpressions; both names then return the same list.
        return getViewImpressions();
    }

    /**
     * 开始下载监测（tk_dl_begin），同 getDownloadStartUrls
     */
    default List<String> getDownloadBeginUrls() {
        // Both names return the same list, so one implementation serves both.
        return getDownloadStartUrls();
    }

    /**
     * SDK 不替换曝光索引宏 __VIEWSEQ__，带它的链接不上报
     */
    default boolean isViewSeqFiltered() {
        // Fixed at true here; an implementation can override it to report a different value.
        return true;
    }
}
