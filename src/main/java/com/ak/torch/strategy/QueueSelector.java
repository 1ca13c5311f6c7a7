/*
 * Decides once per instance between proportional and priority-ordered selection for an ad type,
 * then keeps returning that same queue.
 */
package com.ak.torch.strategy;

import com.ak.torch.config.AdPlacement;
import com.ak.torch.config.ConfigManager;

import java.util.List;

final class QueueSelector {
	private PlatformQueue queue;
	private ConfigManager store;
	private String key;

	public QueueSelector(String adType, ConfigManager store) {
		this.key = adType;
		this.store = store;
	}

	/**
	 * Any placement with a non-zero proportion selects proportional mode; an empty list gives
	 * false.
	 */
	public boolean hasWeights() {
		List<AdPlacement> placeList = this.store.getAdList(this.key);
		for (AdPlacement placeItem : placeList) {
			if (placeItem.getProportion() != 0) {
				return true;
			}
		}
		return false;
	}

	public PlatformQueue getQueue(List<Integer> allowedIds) {
		// The allowedIds from the first call fix the queue's filter, and later lists are ignored.
		if (queue == null) {
			if (hasWeights()) {
				queue = new ProportionPlatformQueue(key, store, allowedIds);
			} else {
				queue = new OrderedPlatformQueue(key, store, allowedIds);
			}
		}
		return queue;
	}
}
