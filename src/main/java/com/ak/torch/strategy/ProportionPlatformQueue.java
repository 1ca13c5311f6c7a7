/*
 * Picks placements for one ad type so that each one's share of today's requests follows its
 * configured proportion. fill keeps the allowed placements with a positive proportion, sorted by
 * proportion descending and then priority ascending, and sums their proportions. next walks that
 * order and returns the first placement whose observed share, from FrequencyCounter, is at or
 * below its target share. Each call to next counts one request under the ad-type key. A chosen
 * placement also counts under the ad-type key plus its space id.
 */
package com.ak.torch.strategy;

import com.ak.base.log.AkLogger;
import com.ak.torch.config.AdPlacement;
import com.ak.torch.config.ConfigManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public final class ProportionPlatformQueue implements PlatformQueue {
    private List<Integer> allowedIds;
    private Queue<AdPlacement> queue;
    /**
     * This is the sum of the queued placements' proportions; each target share is proportion /
     * totalWeight.
     */
    private double totalWeight = 0.00;
    private ConfigManager store;
    private String key;


    public ProportionPlatformQueue(String adType, ConfigManager store, List<Integer> allowedIds) {
        this.key = adType;
        this.store = store;
        this.allowedIds = allowedIds;
        fill();
    }

    private void fill() {
        queue = new ArrayDeque<AdPlacement>();
        List<AdPlacement> placeList = store.getAdList(key);
        if (placeList == null) {
            placeList = new ArrayList<AdPlacement>();
        }
        Collections.sort(placeList, new Comparator<AdPlacement>() {
            @Override
            public int compare(AdPlacement o1, AdPlacement o2) {
                // For example, (proportion 50, priority 2), (30, 1) and (50, 1) sort as (50, 1),
                // (50, 2), (30, 1).
                if (o1.getProportion() == o2.getProportion()) {
                    return o1.getPriority() - o2.getPriority();
                } else if (o2.getProportion() > o1.getProportion()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // A null or empty allowedIds leaves the queue empty, so next always returns null but still
        // counts a request.
        if (allowedIds == null) {
            return;
        } else if (allowedIds.size() == 0) {
            return;
        }
        for (AdPlacement placeItem : placeList) {
            if (placeItem.getProportion() > 0 && allowedIds.contains(Integer.valueOf(placeItem.getPlId()))) {
                totalWeight += placeItem.getProportion();
                AkLogger.debug("支持此次请求筛选后有效平台-->：" + placeItem.getPlId());
                queue.offer(placeItem);
            }
        }
    }

    @Override
    public AdPlacement next() {
        AdPlacement platform = null;
        double dimProportion = 0;
        // Polled candidates are appended back after the search, so the chosen one moves behind the
        // candidates not yet reached. For example, [A, B, C] with A chosen becomes [B, C, A].
        Queue<AdPlacement> dim = new ArrayDeque<AdPlacement>();
        try {
            while (!queue.isEmpty()) {
                AdPlacement candidate = queue.poll();
                dim.offer(candidate);
                double totalSendCount = FrequencyCounter.getInstance().getCount(key);
                // With no requests counted today, every share is 0, so the first candidate in
                // sorted order wins.
                if (totalSendCount == 0) {
                    dimProportion = 0.00;
                } else {
                    String torchSpaceId = candidate.getSpaceId();
                    double platformSendCount = FrequencyCounter.getInstance().getCount(key + torchSpaceId);
                    dimProportion = platformSendCount / totalSendCount;
                }
                //符合流量分配规则
                if (dimProportion <= candidate.getProportion() / totalWeight) {
                    platform = candidate;
                    break;
                }
            }
            // The ad-type counter rises whether or not a placement is found; the per-space counter
            // rises only for the chosen one.
            if (platform != null) {
                countRequest();
                String spaceId = platform.getSpaceId();
                FrequencyCounter.getInstance().increment(key + spaceId);
            }
            if (platform == null) {
                countRequest();
            }
            queue.addAll(dim);
        } catch (Throwable e) {
            AkLogger.debug("按流量分配出现异常");
            AkLogger.error(e);
        }
        return platform;
    }

    private void countRequest() {
        FrequencyCounter.getInstance().increment(key);
    }
}
