package com.ak.torch.core.track;

import com.ak.base.log.AkLogger;

/**
 * 内核方法回调统一入口：按 params[0] 的事件码分发
 */
public final class AppEventHandler {

    public static Object dispatchEvent(Object... params) {
        if (params == null || params.length <= 0 || !(params[0] instanceof Integer)) {
            return null;
        }
        // 目前没有需要处理的回调事件
        AkLogger.debug("dispatchEvent: " + params[0]);
        return null;
    }
}
