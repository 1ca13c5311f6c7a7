/*
 * Process-wide map from an ad key to its loader's reward video listener, safe to share across
 * threads through ConcurrentHashMap.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.torch.base.listener.RwdVdViewListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 激励视频页面按广告key查找加载器的监听
 */
public final class RewardListenerRegistry {

    public static final Map<String, RwdVdViewListener> listeners = new ConcurrentHashMap<>();
}
