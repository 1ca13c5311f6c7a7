/*
 * Holds fully qualified module class names as plain strings, one entry per module.
 */
package com.ak.torch.base.module;

/**
 * ModuleLoader 按此列表加载的模块类名（缺失的类会被跳过）。
 */
public final class ModuleRegistry {

    public static final String[] MODULE_CLASSES = {
            // 自有平台（平台 1），类型 2
            "com.ak.torch.plak.PlakModule"
    };
}
