/*
 * Contract for loadable modules: an init step, a numeric type and a version string.
 */
package com.ak.torch.base.module;

/**
 * @Description: 模块接口
 */

public interface Module {

    boolean init();

    int getType();

    String getVersion();
}
