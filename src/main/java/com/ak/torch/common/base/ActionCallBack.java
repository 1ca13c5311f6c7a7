/*
 * One callback receives each click action with its code and extra data, plus an optional hook that
 * runs the default.
 */
package com.ak.torch.common.base;

import org.json.JSONObject;

/**
 * 点击动作交给应用处理：code 8 为深度链接，16 为已安装应用的启动，其余为广告的动作类型；
 * action 不为空时，应用调用 action.doAction() 执行 SDK 的默认动作。
 */
public interface ActionCallBack {

    void onAction(int code, JSONObject extra, Action action);

    interface Action {
        boolean doAction();
    }
}
