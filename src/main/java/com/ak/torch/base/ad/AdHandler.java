package com.ak.torch.base.ad;

import com.ak.torch.base.a.AdInteractionCallback;

/**
 * 广告交互处理者，即 AdInteractionCallback。
 */
public interface AdHandler extends AdInteractionCallback {
}
