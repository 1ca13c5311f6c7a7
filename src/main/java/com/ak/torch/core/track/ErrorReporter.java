/*
 * Builder for one error event: set the optional throwable, ad space and ad id, then report folds
 * them into a TrackingParams error event and sends it.
 */
package com.ak.torch.core.track;

import android.text.TextUtils;
import android.util.Log;

import com.ak.base.log.AkLogger;

/**
 * 上报 SDK 内部错误（错误码、信息、异常堆栈、广告位、广告）
 */
public class ErrorReporter {
    private final int code;
    private final String message;
    private Throwable throwable;
    private String adspaceId;
    private String adId;

    public ErrorReporter(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorReporter setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public ErrorReporter setAdspaceId(String adspaceId) {
        this.adspaceId = adspaceId;
        return this;
    }

    public ErrorReporter setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    /**
     * 作为基础事件发送，广告位放在 agspaceid，广告和堆栈附在错误信息后；不会抛出异常
     */
    public void report() {
        try {
            // String.valueOf turns a null message into the text null; for example, message timeout
            // with adId 9 gives timeout;adid:9, followed by ; and the stack trace when a throwable
            // is set.
            StringBuilder msg = new StringBuilder(String.valueOf(message));
            if (!TextUtils.isEmpty(adId)) {
                msg.append(";adid:").append(adId);
            }
            if (throwable != null) {
                msg.append(";").append(Log.getStackTraceString(throwable));
            }
            // A null ad space id is sent as an empty string.
            new TrackingParams(adspaceId == null ? "" : adspaceId).addError(code, msg.toString()).send();
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }
}
