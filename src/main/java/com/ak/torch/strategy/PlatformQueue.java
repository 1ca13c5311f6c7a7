package com.ak.torch.strategy;

import com.ak.torch.config.AdPlacement;

/**
 * 按策略依次给出广告位的平台配置
 */
interface PlatformQueue {

    /**
     * @return 下一个平台配置，没有时为 null
     */
    AdPlacement next();
}
