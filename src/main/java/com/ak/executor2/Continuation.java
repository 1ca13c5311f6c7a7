/*
 * Maps a finished Task into a new value; then may throw any Exception.
 */
package com.ak.executor2;

/**
 * Task 完成后执行的回调
 */
public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
