/*
 * Unchecked exception for executor failures, prefixing every message with a fixed executor-error
 * label.
 */
package com.ak.executor2;

/**
 * 自定义异常类
 */
public final class ExecutorException extends RuntimeException {

    public ExecutorException(String detailMessage) {
        super("An Error was thrown by an Executor:" + detailMessage);
    }

}
