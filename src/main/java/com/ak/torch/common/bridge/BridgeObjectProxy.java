/*
 * Subclasses call invoke with a code and arguments and use check to substitute defaults.
 */
package com.ak.torch.common.bridge;

/**
 * 把调用转给内部的 BridgeObject。
 */
public abstract class BridgeObjectProxy {

    private final BridgeObject target;

    public BridgeObjectProxy(BridgeObject target) {
        this.target = target;
    }

    protected Object invoke(int code, Object... args) {
        // A null target makes every call return null, which check then replaces with the fallback.
        if (target == null) {
            return null;
        }
        return target.invoke(code, args);
    }

    /**
     * 结果为空时返回 fallback。
     */
    protected Object check(Object result, Object fallback) {
        return result == null ? fallback : result;
    }
}
