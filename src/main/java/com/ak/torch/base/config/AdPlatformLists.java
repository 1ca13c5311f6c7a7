/*
 * Works out which numeric platform ids each ad format may use. Each format has a fixed candidate
 * list; its getter filters that list once against ModuleLoader.loadedTypes and the OS version,
 * then caches the result for the rest of the process. All getters share filterPlatforms, and each
 * one's result depends on which modules were loaded before its first call.
 */
package com.ak.torch.base.config;

import android.os.Build;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.module.ModuleLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdPlatformLists {

    /**
     * Candidate ids per format, in order; filtering keeps this order because retainAll and remove
     * work on a copy in place.
     */
    private static List<Integer> defaultPlatforms = Arrays.asList(1),
            nativePlatforms = Arrays.asList(1, 9),
            feedPlatforms = Arrays.asList(1, 9, 2),
            splashPlatforms = Arrays.asList(1, 2, 3,
                    6, 7, 4, 9),
            bannerPlatforms = Arrays.asList(1, 2, 3),
            interstitialPlatforms = Arrays.asList(1, 2, 3,
                    6, 7, 4, 5, 9, 10),
            rewardPlatforms = Arrays.asList(1),
            drawPlatforms = Arrays.asList(1),
            videoPlatforms = Arrays.asList(1),
            cachePlatforms = Arrays.asList(1),
            previewPlatforms = Arrays.asList(1),
            templatePlatforms = Arrays.asList(9, 1),
            expressPlatforms = Arrays.asList(10, 1, 2, 9, 3, 6),
            fullscreenPlatforms = Arrays.asList(1, 2, 3);

    /**
     * Per-format results, where null means "not computed yet"; once set they are never rebuilt, so
     * modules loaded later are not reflected.
     */
    private static List<Integer> defaultCache = null,
            nativeCache = null,
            feedCache = null,
            splashCache = null,
            bannerCache = null,
            interstitialCache = null,
            rewardCache = null,
            drawCache = null,
            videoCache = null,
            cachePlatformsCache = null,
            templateCache = null,
            expressCache = null,
            fullscreenCache = null,
            previewCache = null;

    /**
     * Every getter follows the same pattern: compute on the first call, then return the same
     * cached ArrayList object, so a change a caller makes to it is seen by all later callers.
     */
    public static List<Integer> getDefaultPlatforms() {
        if (defaultCache == null)
            defaultCache = filterPlatforms(defaultPlatforms);
        return defaultCache;
    }

    public static List<Integer> getNativePlatforms() {
        if (nativeCache == null)
            nativeCache = filterPlatforms(nativePlatforms);
        return nativeCache;
    }

    public static List<Integer> getFeedPlatforms() {
        if (feedCache == null)
            feedCache = filterPlatforms(feedPlatforms);
        return feedCache;
    }

    public static List<Integer> getSplashPlatforms() {
        if (splashCache == null)
            splashCache = filterPlatforms(splashPlatforms);
        return splashCache;
    }

    public static List<Integer> getBannerPlatforms() {
        if (bannerCache == null)
            bannerCache = filterPlatforms(bannerPlatforms);
        return bannerCache;
    }

    public static List<Integer> getInterstitialPlatforms() {
        if (interstitialCache == null)
            interstitialCache = filterPlatforms(interstitialPlatforms);
        return interstitialCache;
    }

    public static List<Integer> getRewardPlatforms() {
        if (rewardCache == null)
            rewardCache = filterPlatforms(rewardPlatforms);
        return rewardCache;
    }

    public static List<Integer> getDrawPlatforms() {
        if (drawCache == null)
            drawCache = filterPlatforms(drawPlatforms);
        return drawCache;
    }

    public static List<Integer> getVideoPlatforms() {
        if (videoCache == null)
            videoCache = filterPlatforms(videoPlatforms);
        return videoCache;
    }

    public static List<Integer> getCachePlatforms() {
        if (cachePlatformsCache == null)
            cachePlatformsCache = filterPlatforms(cachePlatforms);
        return cachePlatformsCache;
    }

    public static List<Integer> getTemplatePlatforms() {
        if (templateCache == null)
            templateCache = filterPlatforms(templatePlatforms);
        return templateCache;
    }

    public static List<Integer> getExpressPlatforms() {
        if (expressCache == null)
            expressCache = filterPlatforms(expressPlatforms);
        return expressCache;
    }

    public static List<Integer> getPreviewPlatforms() {
        if (previewCache == null)
            previewCache = filterPlatforms(previewPlatforms);
        return previewCache;
    }

    public static List<Integer> getFullscreenPlatforms() {
        if (fullscreenCache == null)
            fullscreenCache = filterPlatforms(fullscreenPlatforms);
        return fullscreenCache;
    }

    /**
     * Builds a fresh list from the candidates, keeps only ids present in ModuleLoader.loadedTypes,
     * and drops ids 9 and 10 below API 19. Example: the splash list [1,2,3,6,7,4,9] with loaded
     * types {1,9} on API 18 becomes [1,9], then [1].
     */
    private static List<Integer> filterPlatforms(List<Integer> reqPlatforms) {
        AkLogger.debug("SDK聚合支持的平台：" + ModuleLoader.loadedTypes.toString());
        AkLogger.debug("当前渲染形式支持的广告平台：" + reqPlatforms.toString());
        List<Integer> avaliableList = new ArrayList<>();
        // Copying is required: Arrays.asList lists are fixed-size, so retainAll on them would
        // throw once it had to remove anything, and it would also alter the shared candidate list.
        avaliableList.addAll(reqPlatforms);
        //只保留SDK聚合支持的平台
        avaliableList.retainAll(ModuleLoader.loadedTypes);
        //系统版本低于4.4时过滤掉平台9和10
        if (avaliableList.contains(9) && Build.VERSION.SDK_INT < 19)
            avaliableList.remove(new Integer(9));
        // Boxing the id selects remove(Object) rather than remove(int index), so the value 10 is
        // removed and not the element at position 10.
        if (avaliableList.contains(10) && Build.VERSION.SDK_INT < 19)
            avaliableList.remove(new Integer(10));
        return avaliableList;
    }

}
