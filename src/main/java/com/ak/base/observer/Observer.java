/*
 * Callback contract for Observable: events arrive via onEvent, and isActive selects locked
 * delivery.
 */
package com.ak.base.observer;

/**
 * 观察者接口
 */
public interface Observer {

    void onEvent(Observable observable, Event event);

    boolean isActive();

}
