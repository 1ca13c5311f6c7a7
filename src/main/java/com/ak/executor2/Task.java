/*
 * Holds the outcome of asynchronous work: a Task completes at most once, as a result, an error or
 * a cancellation, and callbacks registered before that run when it completes. Outcomes are set
 * through a DownloadHelper via its setResult, setError, setCancelled and getTask calls. call and
 * its variants run a Callable on an executor and route the outcome into such a helper.
 * continueWith either queues a wrapper in continuations or, if already complete, runs it at once;
 * the winning trySet method drains that list while holding lock. All mutable state is guarded by
 * the per-instance lock object.
 */
package com.ak.executor2;

import com.ak.thread.NamedCallable;
import com.ak.thread.NamedRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class Task<TResult> {

    /**
     * 后台线程池
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = ExecutorHolder.getExecutorService();
    /**
     * 在当前线程直接执行的执行器
     */
    private static final Executor SERIAL_EXECUTOR = ExecutorHolder.getSerialExecutor();
    /**
     * UI线程池
     */
    public static final Executor UI_EXECUTOR = ExecutorProvider.getMainExecutor();

    private static volatile UnobservedErrorListener unobservedErrorListener;
    /**
     * Monitor that guards every instance field; notifyAll on it signals completion to any thread
     * waiting on it.
     */
    private final Object lock = new Object();
    /**
     * Set by whichever trySet method runs first; every later trySet call sees it and returns
     * false.
     */
    private boolean completed;
    /**
     * 是否取消,默认为否
     */
    private boolean cancelled;
    /**
     * 泛型是用于Task回调后返回结果的标识
     */
    private TResult result;
    private Exception error;
    /**
     * 异常是否已被获取
     */
    private boolean errorObserved;
    /**
     * Wrappers queued while incomplete. It is set to null once they have run, which is why
     * continueWith checks completed under the same lock before adding.
     */
    private List<Continuation<TResult, Void>> continuations = new ArrayList<>();
    /**
     * 使用?, 表示为泛型未知,需要在获取时强硬转型
     */
    private static Task<?> cancelledTask;

    static {
        new Task<Void>((Void) null);
        new Task<Boolean>(true);
        new Task<Boolean>(false);
        // Single shared cancelled instance handed out by forCancellation.
        cancelledTask = new Task<>((byte) 0);
    }

    Task() {
    }

    /**
     * Completes at construction; with no continuations queued yet, runContinuations only clears
     * the list.
     */
    private Task(TResult result) {
        trySetResult(result);
    }

    /**
     * The byte parameter only selects this overload over Task(TResult); its value is ignored.
     */
    private Task(byte b) {
        trySetCancelled();
    }

    /**
     * Java monitors are reentrant, so callers that already hold lock, such as continueWith, can
     * call this.
     */
    private boolean isCompletedLocked() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * 是否取消
     */
    public final boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * 是否存在异常
     */
    public final boolean isFaulted() {
        synchronized (lock) {
            // Fault is judged through getError, so calling isFaulted also marks a stored error as
            // observed.
            return getError() != null;
        }
    }

    /**
     * 获取当前数据类型结果
     */
    public final TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * 获取异常对象
     */
    public final Exception getError() {
        // Reading a non-null error is what counts as observing it; trySetError tests this flag
        // after its continuations have run.
        synchronized (lock) {
            if (error != null) {
                // 标记异常已被获取
                errorObserved = true;
            }
            return error;
        }
    }

    /**
     * 获取异常实例
     */
    public static <TResult> Task<TResult> forError(Exception error) {
        // The returned Task is already complete with the given error.
        DownloadHelper<TResult> source = new DownloadHelper<>();
        source.setError(error);
        return source.getTask();
    }

    /**
     * 返回已取消的Task
     */
    public static <TResult> Task<TResult> forCancellation() {
        // The cast is unchecked; the shared instance never holds a result, so getResult returns
        // null whatever TResult is.
        return (Task<TResult>) cancelledTask;
    }

    /**
     * 后台线程池
     */
    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return call(callable, BACKGROUND_EXECUTOR);
    }

    /**
     * 在当前线程执行
     */
    public static <TResult> Task<TResult> callSerial(Callable<TResult> callable) {
        // When nesting on this thread is at most 15, the callable runs before this returns, so the
        // Task comes back already complete.
        return call(callable, SERIAL_EXECUTOR);
    }

    /**
     * 任务调度器
     */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor) {
        final DownloadHelper<TResult> source = new DownloadHelper<>();
        try {
            String name = null;
            // The resolved name is passed to NamedRunnable, which prefixes it;
            // LoggingThreadPoolExecutor then renames the worker thread from it.
            if (callable instanceof NamedCallable) {
                name = ((NamedCallable) callable).resolveName();
            }
            // The wrapper maps outcomes: CancellationException gives a cancelled Task, any other
            // Exception gives that error, and an Error is wrapped in ExecutorException with its
            // message.
            executor.execute(new NamedRunnable(name) {
                @Override
                public void run() {
                    try {
                        source.setResult(callable.call());
                    } catch (CancellationException e) {
                        source.setCancelled();
                    } catch (Exception e) {
                        source.setError(e);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        source.setError(new ExecutorException(e.getMessage()));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // execute itself can throw, for example RejectedExecutionException from a saturated
            // pool; that failure also lands on the Task as an error instead of escaping to the
            // caller.
            source.setError(new ExecutorException(e.getMessage()));
        }
        return source.getTask();
    }

    /**
     * UI线程池
     */
    public static <TResult> Task<TResult> callOnUi(Callable<TResult> callable) {
        return call(callable, UI_EXECUTOR);
    }

    /**
     * Returns a new Task that completes with the continuation's return value once this Task
     * completes, whatever its outcome, with the continuation run on executor.
     */
    public final <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation, final Executor executor) {
        final DownloadHelper<TContinuationResult> source = new DownloadHelper<>();
        boolean synced;
        synchronized (lock) {
            // Checking and adding under one lock keeps completion from slipping in between; a
            // wrapper added after runContinuations would hit the nulled list.
            synced = isCompletedLocked();
            if (!synced) {
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        runAndComplete(source, continuation, task, executor);
                        return null;
                    }
                });
            }
        }

        // Already complete: dispatch now, outside the lock, with this Task as the argument.
        if (synced) {
            runAndComplete(source, continuation, this, executor);
        }
        return source.getTask();
    }

    public final <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        // The default runs the continuation inline on whichever thread completes this Task, or on
        // the caller if it is already complete.
        return continueWith(continuation, SERIAL_EXECUTOR);
    }

    /**
     * 在此任务完成后执行返回Task的{@code continuation}，其结果作为新Task的结果。
     *
     * @param continuation 此任务完成后执行的函数，返回另一个Task
     * @param executor     用于执行{@code continuation}的执行器
     * @param <TContinuationResult> {@code continuation}返回的Task中的结果类型
     * @return 与{@code continuation}返回的Task结果一致的Task
     */
    private <TContinuationResult> Task<TContinuationResult> continueWithTask(final Continuation<TResult, Task<TContinuationResult>> continuation,
                                                                             final Executor executor) {
        // Same register-or-run pattern as continueWith, but through runAndCompleteTask, so the
        // returned Task follows the Task the continuation returns rather than completing with it.
        final DownloadHelper<TContinuationResult> source = new DownloadHelper<>();

        boolean synced;
        synchronized (lock) {
            // 是否完成
            synced = isCompletedLocked();
            if (!synced) {
                // 还没完成
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        runAndCompleteTask(source, continuation, task, executor);
                        return null;
                    }
                });
            }
        }

        if (synced) {
            runAndCompleteTask(source, continuation, this, executor);
        }

        return source.getTask();
    }

    /**
     * 仅在此任务成功完成时执行{@code continuation}，异常或取消则直接传递。
     *
     * @param continuation 此任务成功完成后执行的函数
     * @param executor     the executor which the {@code continuation} will be run in.
     * @param <TContinuationResult> {@code continuation}返回的结果类型
     * @return 包含{@code continuation}结果的Task
     */
    public final <TContinuationResult> Task<TContinuationResult> continueWithSafely(final Continuation<TResult, TContinuationResult> continuation,
                                                                                    final Executor executor) {
        // Only the outer check runs on executor; the inner continueWith uses SERIAL_EXECUTOR, so
        // on success the continuation runs on that same thread.
        return continueWithTask(new Continuation<TResult, Task<TContinuationResult>>() {
            @Override
            public Task<TContinuationResult> then(Task<TResult> task) {
                if (task.isFaulted()) {
                    // 异常
                    return Task.forError(task.getError());
                } else if (task.isCancelled()) {
                    return Task.forCancellation();
                } else {
                    return task.continueWith(continuation);
                }
            }
        }, executor);
    }

    /**
     * 在executor中执行continuation，结果添加到source对象中
     */
    static <TContinuationResult, TResult> void runAndComplete(final DownloadHelper<TContinuationResult> source,
                                                              final Continuation<TResult, TContinuationResult> continuation,
                                                              final Task<TResult> task,
                                                              final Executor executor) {
        // Failures from both the continuation and executor.execute are routed into source, so an
        // exception never leaves the returned Task pending.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TContinuationResult result = continuation.then(task);
                        // 设置结果
                        source.setResult(result);
                    } catch (CancellationException e) {
                        source.setCancelled();
                    } catch (Exception e) {
                        source.setError(e);
                    } catch (Error e) {
                        e.printStackTrace();
                        source.setError(new ExecutorException(e.getMessage()));
                    }
                }
            });
        } catch (Throwable e) {
            source.setError(new ExecutorException(e.getMessage()));
        }
    }

    static <TContinuationResult, TResult> void runAndCompleteTask(final DownloadHelper<TContinuationResult> source,
                                                                  final Continuation<TResult, Task<TContinuationResult>> continuation,
                                                                  final Task<TResult> task,
                                                                  final Executor executor) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The continuation's Task is chained with continueWith on SERIAL_EXECUTOR,
                        // so source takes the inner Task's outcome on the thread that completes
                        // it.
                        Task<TContinuationResult> result = continuation.then(task);
                        // A null Task counts as success with a null result.
                        if (result == null) {
                            source.setResult((TContinuationResult) null);
                        } else {
                            // 等返回的Task完成后再传递其结果
                            result.continueWith(new Continuation<TContinuationResult, Void>() {
                                @Override
                                public Void then(Task<TContinuationResult> task) {
                                    // Cancellation is checked first; an error or a result is only
                                    // read when the inner Task was not cancelled.
                                    if (task.isCancelled()) {
                                        source.setCancelled();
                                    } else if (task.isFaulted()) {
                                        source.setError(task.getError());
                                    } else {
                                        source.setResult(task.getResult());
                                    }
                                    return null;
                                }
                            });
                        }
                    } catch (CancellationException e) {
                        source.setCancelled();
                    } catch (Exception e) {
                        source.setError(e);
                    } catch (Error e) {
                        e.printStackTrace();
                        source.setError(new ExecutorException(e.getMessage()));
                    }
                }
            });
        } catch (Throwable e) {
            source.setError(new ExecutorException(e.getMessage()));
        }
    }

    /**
     * 执行所有已注册的后续任务
     */
    private void runContinuations() {
        // Runs while lock is held on the completing thread; with SERIAL_EXECUTOR the continuation
        // body itself runs here under the lock.
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    // A thrown exception ends the loop: later wrappers are skipped, the list is
                    // not nulled, and the exception propagates out of the trySet call.
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // 执行完,就制空
            continuations = null;
        }
    }

    /**
     * The first completion wins; a later trySet returns false and leaves the stored outcome
     * unchanged.
     */
    final boolean trySetCancelled() {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            cancelled = true;
            // notifyAll wakes any thread waiting on lock before the continuations are dispatched.
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    final boolean trySetError(Exception error) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.error = error;
            // Cleared before continuations run, so only reads made during or after them count as
            // observed.
            this.errorObserved = false;
            // 通知锁对象,任务已经执行完成
            lock.notifyAll();
            runContinuations();
            // 异常未被获取时读取监听器，但不回调
            if (!errorObserved) {
                UnobservedErrorListener listener = Task.unobservedErrorListener;
            }
            return true;
        }
    }

    /**
     * 非监听异常
     */
    public interface UnobservedErrorListener {
    }

}
