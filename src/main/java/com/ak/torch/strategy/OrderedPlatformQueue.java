/*
 * Serves the placements for one ad type in ascending priority order, keeping only those whose
 * platform id is in the allowed list. The queue is built once in the constructor and next()
 * consumes it. After every kept placement has been returned, next() yields null.
 */
package com.ak.torch.strategy;

import com.ak.torch.config.AdPlacement;
import com.ak.torch.config.ConfigManager;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

final class OrderedPlatformQueue implements PlatformQueue {
    private List<Integer> allowedIds;
    private Queue<AdPlacement> queue;
    private ConfigManager store;
    private String key;


    public OrderedPlatformQueue(String adType, ConfigManager store, List<Integer> allowedIds) {

        this.key = adType;
        this.store = store;
        this.allowedIds = allowedIds;
        fill();
    }

    private void fill() {
        // The early return only applies to a non-empty existing queue; at construction queue is
        // null, so the build always runs.
        if (this.queue != null && this.queue.size() > 0) {
            return;
        }
        queue = new ArrayDeque<AdPlacement>();
        List<AdPlacement> placeList = store.getAdList(key);
        Collections.sort(placeList, new Comparator<AdPlacement>() {
            @Override
            public int compare(AdPlacement o1, AdPlacement o2) {
                // Lower values come first; for example, priorities 3, 1, 2 are served as 1, 2, 3.
                return o1.getPriority() - o2.getPriority();
            }
        });
        for (AdPlacement placeItem : placeList) {
            // allowedIds must be non-null here, and a placement whose id is absent from it is
            // dropped.
            if (this.allowedIds.contains(Integer.valueOf(placeItem.getPlId()))) {
                queue.offer(placeItem);
            }
        }
    }

    @Override
    public AdPlacement next() {
        return this.queue.poll();
    }
}
