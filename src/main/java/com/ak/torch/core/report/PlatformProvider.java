/*
 * Supplies the list of configured ad platform space configs.
 */
package com.ak.torch.core.report;

import com.ak.torch.base.c.SpaceConfig;

import java.util.List;

/**
 * 提供已配置的广告平台
 */
public interface PlatformProvider {
    List<SpaceConfig> getPlatforms();
}
