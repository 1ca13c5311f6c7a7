/*
 * Process-wide Observable that registers one BroadcastReceiver for connectivity changes and
 * package additions. It throttles each broadcast action with its own delay. For every accepted
 * broadcast it sets the changed flag and notifies observers from a Task.callInBackground callable.
 * Each Event carries the intent, with its action as the tag. Observers can filter on that tag
 * through addTags.
 */
package com.ak.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.executor2.Task;
import com.ak.thread.NamedCallable;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听网络状态变化
 */
public final class ConnectivityObserver extends Observable {

    /**
     * Keyed by the first action of each registered filter. The value in milliseconds is added to
     * the acceptance time to form the next threshold.
     */
    private Map<String, Long> delays;
    /**
     * A broadcast is accepted only when the current time is strictly greater than this stored
     * threshold.
     */
    private Map<String, Long> lastTimes;
    /**
     * One receiver instance is shared by all filters, so every registered action arrives in the
     * same onReceive.
     */
    private static ConnectivityReceiver receiver;

    private static final Object LOCK = new Object();
    private static ConnectivityObserver instance = null;

    /**
     * The first call builds the instance, which registers the built-in filters immediately.
     */
    public static ConnectivityObserver getInstance() {
        if (instance == null) {
            synchronized (LOCK){
                if (instance == null) {
                    instance = new ConnectivityObserver();
                }
            }
        }
        return instance;
    }

    private ConnectivityObserver() {
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
        }
        delays = new HashMap<>();
        lastTimes = new HashMap<>();
        registerAction(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // A delay of -1 sets the next threshold to t - 1 after acceptance at time t, so a later
        // broadcast in the same millisecond or after still passes.
        registerFilter(filter, -1);
    }

    public final void registerAction(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerFilter(filter, -1);
    }

    public final void registerFilter(IntentFilter filter, long delay) {
        // Only getAction(0) is tracked, so extra actions in one filter have no throttling entry.
        // The threshold starts at registration time.
        delays.put(filter.getAction(0), delay);
        lastTimes.put(filter.getAction(0), DateUtils.currentTimeMillisOrZero());
        try {
            // A registration failure, including a null context, is only logged; the maps keep the
            // new entries anyway.
            AppContext.getContext().registerReceiver(receiver, filter);
        }catch (Throwable tr){
            AkLogger.error(tr);
        }
    }

    final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        // An action with no entry makes unboxing throw, and the outer catch
                        // swallows it, so such broadcasts are dropped.
                        if (DateUtils.currentTimeMillisOrZero() > lastTimes.get(action)) {
                            // Set before scheduling, because dispatch delivers nothing unless the
                            // flag is set.
                            ConnectivityObserver.this.setChanged();
                            lastTimes.put(action,
                                    DateUtils.currentTimeMillisOrZero() + delays.get(action));
                            Task.callInBackground(new NamedCallable("onreceiver", 1) {

                                @Override
                                public Object call() {
                                    // The event tag is the action string, so an observer tagged
                                    // with ConnectivityManager.CONNECTIVITY_ACTION receives only
                                    // connectivity broadcasts.
                                    ConnectivityObserver.this.notifyObservers(new Event(intent, intent.getAction()));
                                    return null;
                                }
                            });
                        }
                    }
                }
            } catch (Throwable tr) {}
        }
    }
}
