/*
 * Supplies the shared init for modules: it logs the subclass's type and version and always reports
 * success.
 */
package com.ak.torch.base.module;

import com.ak.base.log.AkLogger;

/**
 * @Description: module base
 */

public abstract class BaseModule implements Module {
    @Override
    public final boolean init() {
        AkLogger.info("init Module: " + getType() + " moduleVersion: " + getVersion());
        return true;
    }

    @Override
    public abstract int getType();
}
