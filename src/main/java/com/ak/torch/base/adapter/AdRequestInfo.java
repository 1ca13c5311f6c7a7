/*
 * Lets a caller check a loaded ad before showing it with an interaction callback.
 */
package com.ak.torch.base.adapter;

import com.ak.torch.base.a.AdInteractionCallback;

/**
 * 已加载广告的可用性检查与展示。
 */
public interface AdRequestInfo {

    boolean isAvailable(Object extra);

    void show(AdInteractionCallback adapter);
}
