/*
 * Pairs an event payload with a tag; both fields are public, mutable and may hold any Object,
 * including null.
 */
package com.ak.base.observer;

/**
 * 观察者事件：数据和用于过滤的tag
 */
public class Event {

    /**
     * 事件数据，如广播的Intent或下载消息
     */
    public Object data;
    /**
     * 过滤tag，如广播的action或下载任务的tag
     */
    public Object tag;

    public Event(Object data, Object tag) {
        this.data = data;
        this.tag = tag;
    }
}
