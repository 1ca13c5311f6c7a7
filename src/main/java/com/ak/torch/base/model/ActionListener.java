/*
 * Plain record with public mutable fields and no parsing or validation; minVersion defaults to 0
 * and the references to null until set.
 */
package com.ak.torch.base.model;

import org.json.JSONObject;

/**
 * 广告的动作信息（json "action"）：落地/下载地址、应用包名、应用名、安装包 md5、最低版本号。
 * 点击或下载地址解析后由新对象整体替换（extraJson 里带 "path"）。
 */
public class ActionListener {

    public String path;

    public String packageName;

    public String appName;

    public String appMd5;

    /**
     * 已安装版本低于此值时不直接打开应用
     */
    public int minVersion;

    public JSONObject extraJson;
}
