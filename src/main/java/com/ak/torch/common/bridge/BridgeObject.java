/*
 * Single entry point that takes an integer code and variable arguments and returns any object.
 */
package com.ak.torch.common.bridge;

/**
 * 以调用码分发的桥接对象。
 */
public interface BridgeObject {

    Object invoke(int code, Object... args);
}
