/*
 * Turns the next placement from the selected queue into a SpaceConfig with app key, platform id,
 * ad count and package. executeCount caps the results findSpaceInfo hands out at maxRequestCount,
 * and clear() gives one back. The QueueSelector and the platform-to-app-key map are built on the
 * first call and reused, so that call's space key and allowed ids govern all later calls.
 */
package com.ak.torch.strategy;

import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.core.request2.AdConfigProvider;
import com.ak.torch.config.AdPlacement;
import com.ak.torch.config.AppKey;
import com.ak.torch.config.ConfigManager;

import java.util.HashMap;
import java.util.List;

public final class StrategyDispatcher implements AdConfigProvider {
	private HashMap<Integer, String> platformMap;
	private ConfigManager store;
	private QueueSelector selector;
	private int executeCount = 0;
	private int maxRequestCount = 3;

	public StrategyDispatcher() {
		store = new ConfigManager();
	}

	@Override
	public SpaceConfig findSpaceInfo(String spaceKey, List<Integer> allowedIds) {
		// Placements skipped for their package loop again without raising executeCount.
		while (executeCount < maxRequestCount) {
			if (selector == null) {
				selector = new QueueSelector(spaceKey, store);
			}
			AdPlacement config = selector.getQueue(allowedIds).next();
			SpaceConfig platformInfo = new SpaceConfig();
			SpaceConfig result;
			if (config != null) {
				platformInfo.setSpaceId(config.getSpaceId());
				int plId = config.getPlId();
				// The map is filled once from getAppKeys. A repeated platform id keeps the last
				// app key, and an id with no entry yields a null app key.
				if (platformMap == null) {
					platformMap = new HashMap<>();
					for (AppKey appKey : this.store.getAppKeys()) {
						platformMap.put(appKey.getPlId(), appKey.getAppKey());
					}
				}
				platformInfo.setAppKey(platformMap.get(plId));
				platformInfo.setPlId(config.getPlId());
				platformInfo.setAdCount(config.getAdCount());
				platformInfo.setPkg(config.getPkg());
				AkLogger.debug("strategy return, is isProportion:" + selector.hasWeights()
						+" ,plId:"
						+ platformInfo.getPlId()
						+ " ,torchSpaceId:"
						+ config.getSpaceKey()
						+ " ,plpkg:"
						+ platformInfo.getPkg());
				result = platformInfo;
			} else {
				AkLogger.debug("策略模块各广告平台未命中");
				result = null;
			}
			// A result is returned when there is none, when it names no package, or when its
			// package is installed; otherwise the loop asks for the next placement. Null results
			// also count toward the limit.
			if (result == null || TextUtils.isEmpty(result.getPkg()) || PackageUtils.isPackageInstalled(result.getPkg())) {
				executeCount++;
				return result;
			}
			AkLogger.debug("忽略。。。去下一家");
		}
		AkLogger.debug("策略模块请求次数超过限制:" + maxRequestCount);
		// After three counted results, every call returns null until clear() lowers the count.
		return null;
	}

	@Override
	public boolean isAvailable(String spaceKey) {
		if (store.getAdList(spaceKey).size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		// There is no floor, so extra calls push the count below zero and allow more results.
		executeCount--;
	}
}
