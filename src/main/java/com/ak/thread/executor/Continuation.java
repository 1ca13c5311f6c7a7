package com.ak.thread.executor;

/**
 * 即 com.ak.executor2.Continuation
 */
public interface Continuation<TResult, TContinuationResult> extends com.ak.executor2.Continuation<TResult, TContinuationResult> {
}
