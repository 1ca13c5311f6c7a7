/*
 * Module descriptor that returns the fixed type code 2 and a fixed version string.
 */
package com.ak.torch.plak;

import com.ak.torch.base.module.BaseModule;

/**
 * 自有平台模块：ModuleLoader 加载后平台 1 可用
 */
public final class PlakModule extends BaseModule {
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getVersion() {
        return "5.4.3107";
    }
}
