/*
 * Creates one Task up front and lets the producer finish it through the Task's try-set methods,
 * while consumers wait on the Task returned by getTask.
 */
package com.ak.executor2;

/**
 * Task 的完成源：持有一个未完成的 Task，由调用方设置结果、异常或取消。重复设置不生效。
 */
public class DownloadHelper<TResult> {

    private final Task<TResult> task;

    public DownloadHelper() {
        task = new Task<>();
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.trySetResult(result);
    }

    public void setError(Exception error) {
        task.trySetError(error);
    }

    public void setCancelled() {
        task.trySetCancelled();
    }
}
