/*
 * Base class that keeps registered observers, each with an optional tag filter, and delivers
 * events to them. A subclass must call setChanged before notifyObservers or dispatchEvent, because
 * dispatch delivers only when that flag is set and then clears it. Dispatch takes a snapshot of
 * the observer map under the object's lock. Each observer whose filter matches is then called
 * inline or through AppContext.runOnUiOrBackground.
 */
package com.ak.base.observer;

import android.os.Looper;

import com.ak.base.context.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 被观察者基类
 */
public class Observable {

    /**
     * Maps each observer to its tags. An empty list means the observer receives every event.
     */
    ConcurrentHashMap<Observer, List<Object>> observers
            = new ConcurrentHashMap();

    /**
     * One-shot flag consumed by dispatchEvent; without it no observer is called.
     */
    private boolean changed=false;

    /**
     * Re-registering an observer keeps its existing tags.
     */
    public final void register(final Observer observer) {
        if (observer == null) {
            throw new NullPointerException("QHObserver == null");
        }
        synchronized (this) {
            if (!observers.containsKey(observer)) {
                observers.put(observer,new ArrayList<Object>());
            }
        }
    }

    /**
     * Registers first so a tag list always exists. Duplicates are skipped, so addTags(o, "a", "a")
     * stores a single "a".
     */
    public final void addTags(Observer observer, Object... tags) {
        if (observer == null) {
            throw new NullPointerException("QHObserver == null || tags == null");
        }
        register(observer);
        synchronized (this) {
            if (observers.containsKey(observer)) {
                List<Object> values = observers.get(observer);
                for (int i = 0, len = tags.length; i < len; i++) {
                    Object object = tags[i];
                    if (!values.contains(object)) {
                        values.add(object);
                    }
                }
            }
        }
    }

    /**
     * Leaves the observer registered with an empty list, so it then receives every event.
     */
    public final void clearTags(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("QHObserver == null");
        }
        synchronized (this) {
            if (observers.containsKey(observer)) {
                List<Object> values = observers.get(observer);
                values.clear();
            }
        }
    }

    public final void unregister(Observer observer) {
        // Not under the lock; the containsKey checks during delivery keep an observer removed
        // mid-dispatch from being called.
        observers.remove(observer);
    }

    public final void notifyObservers(Event event) {
        // Passes true for removeDuplicates only when called on the main looper.
        dispatchEvent(event, Looper.myLooper() == Looper.getMainLooper());
    }

    public final void dispatchEvent(Event event, boolean removeDuplicates) {
        ConcurrentHashMap<Observer, List<Object>> tmp = null;
        // Any throwable, including one from an observer's onEvent, ends the dispatch silently, and
        // the remaining observers in the snapshot are skipped.
        try {
            // The whole dispatch holds this object's lock, so concurrent dispatches run one at a
            // time and onEvent is called while the lock is held.
            synchronized (this) {
                if (changed) {
                    changed = false;
                    if (observers != null && !observers.isEmpty()) {
                        tmp = new ConcurrentHashMap();
                        // Iterating a copy lets callbacks register or unregister without changing
                        // the set being walked.
                        tmp.putAll(observers);
                    }
                }
                if (tmp != null && !tmp.isEmpty()) {
                    for (Map.Entry<Observer, List<Object>> entry : tmp.entrySet()) {
                        // Tag matching uses List.contains, so event.tag is compared with equals
                        // against the stored tags.
                        if (entry.getValue().size() == 0) {
                            notifyObserver(entry.getKey(),event,removeDuplicates);
                        } else if (entry.getValue().contains(event.tag)) {
                            notifyObserver(entry.getKey(),event,removeDuplicates);
                        }
                    }
                }
                if (tmp != null) {
                    tmp.clear();
                }
            }
        }catch (Throwable tr){}
    }

    private void notifyObserver(final Observer observer, final Event event, boolean removeDuplicates) {
    	// Active observers are called while holding a lock on the observer itself. Inactive ones
    	// still receive events, just without that lock.
    	if (observer.isActive()) {
    		synchronized (observer) {
    			if (observers.containsKey(observer)) {
    				// Posting happens only when the caller asked for it and is off the main
    				// looper. The runnable checks registration again because the observer may
    				// unregister before it runs.
    				if (removeDuplicates && Looper.myLooper() != Looper.getMainLooper()) {
                        AppContext.runOnUiOrBackground(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (observer) {
                                    if (observers.containsKey(observer)) {
                                        observer.onEvent(Observable.this, event);
                                    }
                                }
                            }
                        });
    				}else {
                        observer.onEvent(this, event);
    				}
    			}
    		}
        }else {
        	if (observers.containsKey(observer)) {
        		if (removeDuplicates && Looper.myLooper() != Looper.getMainLooper()) {
                    AppContext.runOnUiOrBackground(new Runnable() {
    
                        @Override
                        public void run() {
                            if (observers.containsKey(observer)) {
                                observer.onEvent(Observable.this, event);
                            }
                        }
                    });
        		}else {
                    observer.onEvent(this, event);
        		}
        	}
        }
    }

    /**
     * Must precede a notify call for that call to deliver anything.
     */
    protected final void setChanged() {
        changed = true;
    }

}
