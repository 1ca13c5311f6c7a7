/*
 * Callback contract for an ad request: a primary success, a backup result, a per-platform failure
 * and a final error. Result carries the platform id, whether to show and report, the priority and
 * the payload.
 */
package com.ak.torch.core.request2;

public interface AdCallback<T> {
    void onSuccess(Result<T> bean);
    void onBackup(Result<T> backupAd);
    void onFailure(final int plId, boolean reportFail, final int errCode, final String err);
    void onError(final int errCode, final String err);
    final class Result<T> {
        public int plId = 1;
        public boolean shouldShow;
        public int priority;
        public T data;

        public Result(boolean shouldShow, int priority, T data) {
            this.shouldShow = shouldShow;
            this.priority = priority;
            this.data = data;
        }

        /**
         * This constructor always sets priority to 1, while the other leaves plId at its default
         * of 1.
         */
        public Result(int plId, boolean shouldShow, T data) {
            this.plId = plId;
            this.shouldShow = shouldShow;
            this.priority = 1;
            this.data = data;
        }
    }
}
