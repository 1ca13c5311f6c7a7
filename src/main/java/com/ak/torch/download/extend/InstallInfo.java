/*
 * Holds one pending install: the caller's install type, the state set by the install attempt, the
 * result of the post-install MD5 check, the ad and the downloaded file's MD5.
 */
package com.ak.torch.download.extend;

import com.ak.torch.base.c.BaseAd;

/**
 * 安装的一些信息
 */
public final class InstallInfo {
    /**
     * type, state and result start at -1, and the constructor sets only type, so state and result
     * stay -1 until installApk or onPackageInstalled sets them.
     */
    private int type = -1;
    private int state = -1;
    private int result = -1;
    private BaseAd adTask;
    private String md5;

    private InstallInfo(int type, BaseAd adTask, String md5) {
        this.type = type;
        this.adTask = adTask;
        this.md5 = md5;
    }

    //安装方式
    public final int getType() {
        return type;
    }

    //安装方式
    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }

    //安装结果
    public final void setResult(int result) {
        this.result = result;
    }

    public final int getResult() {
        return result;
    }

    //安装广告
    public final BaseAd getAdTask() {
        return adTask;
    }

    public final void setAdTask(BaseAd adTask) {
        this.adTask = adTask;
    }

    public final String getMd5() {
        return md5;
    }

    public static InstallInfo create(int type, BaseAd adTask, String md5) {
        return new InstallInfo(type, adTask, md5);
    }

}
