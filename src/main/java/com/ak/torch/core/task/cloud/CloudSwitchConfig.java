/*
 * Plain holder for the cloud switch JSON and the default-core flag; nothing here validates them,
 * and switches stays null until set.
 */
package com.ak.torch.core.task.cloud;

import org.json.JSONObject;

/**
 * 云端下发的开关配置
 */
final class CloudSwitchConfig {
    private JSONObject switches;
    private boolean defaultCore;

    void setSwitches(JSONObject switches) {
        this.switches = switches;
    }

    JSONObject getSwitches() {
        return switches;
    }

    void setDefaultCore(boolean defaultCore) {
        this.defaultCore = defaultCore;
    }

    boolean isDefaultCore() {
        return defaultCore;
    }
}
