/*
 * Event payload built by DownloadManager for observers: what is the event code, and arg1,
 * errorCode, message and throwable hold the extra data for it.
 */
package com.ak.download;

import com.ak.download.model.DownloadTaskInfo;

public final class DownloadMessage {
    public int what; // 0 start, 1 exist, 2 start, 3 pause, 4 resume, 5 progress 6 success 7 error 8 delete

    /** what = 5时表示进度，否则无意义  */
    public int arg1 = 0;

    /** what = 7时表示错误码，否则无意义 */
    public int errorCode = 0;

    /** what = 7时表示错误信息 */
    public String message = "";
    /**
     * Set only by notifyError when it is given a throwable.
     */
    public Throwable throwable = null;

    public boolean shouldNotify = true;

    /** 下载任务信息 */
    public DownloadTaskInfo info;

    public DownloadMessage(int what, DownloadTaskInfo info) {
        this.what = what;
        this.info = info;
    }
}
