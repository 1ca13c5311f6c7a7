/*
 * Checks Task chaining. Results flow through continueWith, and an error or cancellation thrown by
 * a background callable is carried to later tasks. continueWithSafely skips its continuation when
 * the previous task failed or was cancelled and passes that state on, while plain continueWith
 * always runs its continuation. The await helper blocks on a latch that an extra continuation
 * counts down.
 */
package com.ak.executor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Attaches a continuation that counts down a latch and waits up to 5 s, so it returns once the
     * task has finished in any state and fails the test on timeout.
     */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        task.continueWith(new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> t) {
                done.countDown();
                return null;
            }
        });
        assertTrue("task did not complete", done.await(5, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void continuationsChainResults() throws Exception {
        // 2 becomes 6 on the background executor, then 7 in a continuation given no executor.
        Task<Integer> last = Task.callInBackground(() -> 2)
                .continueWith(new Continuation<Integer, Integer>() {
                    @Override
                    public Integer then(Task<Integer> task) {
                        return task.getResult() * 3;
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Integer, Integer>() {
                    @Override
                    public Integer then(Task<Integer> task) {
                        return task.getResult() + 1;
                    }
                });
        assertEquals(Integer.valueOf(7), await(last).getResult());
    }

    @Test
    public void errorsReachContinuationsAndSafelySkipsThem() throws Exception {
        final IOException failure = new IOException("boom");
        // The callable throws a checked IOException, which the task keeps as its error.
        Task<String> failed = Task.callInBackground(() -> {
            throw failure;
        });
        final AtomicBoolean ran = new AtomicBoolean();
        Task<String> safe = failed.continueWithSafely(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) {
                ran.set(true);
                return "ran";
            }
        }, Task.BACKGROUND_EXECUTOR);
        await(safe);
        assertTrue(failed.isFaulted());
        assertSame(failure, failed.getError());
        // The same exception object reaches the continueWithSafely task while its continuation
        // never runs.
        assertSame(failure, safe.getError());
        assertFalse(ran.get());

        final AtomicReference<Exception> seen = new AtomicReference<>();
        // Plain continueWith runs even after a failure and sees the error; its own task succeeds
        // because then returns normally.
        Task<Void> handled = failed.continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                seen.set(task.getError());
                return null;
            }
        });
        await(handled);
        assertSame(failure, seen.get());
        assertFalse(handled.isFaulted());
    }

    @Test
    public void cancellationIsForwarded() throws Exception {
        // Throwing CancellationException marks the task as cancelled rather than failed.
        Task<String> cancelled = Task.callInBackground(() -> {
            throw new CancellationException();
        });
        final AtomicBoolean ran = new AtomicBoolean();
        Task<String> next = cancelled.continueWithSafely(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) {
                ran.set(true);
                return "ran";
            }
        }, Task.BACKGROUND_EXECUTOR);
        await(next);
        assertTrue(cancelled.isCancelled());
        // Cancellation passes through continueWithSafely the same way an error does, again without
        // running the continuation.
        assertTrue(next.isCancelled());
        assertFalse(ran.get());
        assertTrue(Task.forCancellation().isCancelled());
    }
}
