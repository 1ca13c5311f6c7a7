/*
 * Keeps the latest battery level, plug state, voltage and temperature in a lazily created
 * singleton. The constructor subscribes the instance to ConnectivityObserver under the
 * battery-changed action tag and registers a matching IntentFilter, so the values arrive through
 * onEvent rather than by polling. Each getter returns the value from the last battery intent
 * received, or -1 until one has arrived.
 */
package com.ak.base.utils;

import android.content.Intent;
import android.content.IntentFilter;

import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.lucan.ajtools.annotations.AJDebug;

public final class BatteryMonitor implements Observer {
    /**
     * Created on the first getInstance call; there is no lock, so the caller decides which thread
     * creates it.
     */
    private static BatteryMonitor instance = null;
    private int level;
    private int plugged;
    private int temperature;
    private int voltage;

    public static BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    @AJDebug
    private BatteryMonitor() {
        // -1 marks each reading as not yet received, and it is also the default for an extra
        // missing from a later intent.
        this.level = -1;
        this.plugged = -1;
        this.voltage = -1;
        this.temperature = -1;
        // The tag subscription must be in place for onEvent to receive the battery intents
        // delivered through this filter.
        ConnectivityObserver.getInstance().addTags(this, "android.intent.action.BATTERY_CHANGED");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        ConnectivityObserver.getInstance().registerFilter(intentFilter, 3600000L);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void onEvent(Observable observable, Event event) {
        // The event payload is expected to be an Intent; any other action, or a null payload,
        // leaves all four fields unchanged.
        Intent intent = (Intent) event.data;
        if (intent != null && "android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            try {
                // Each extra is read on its own, so an intent lacking, say, "voltage" resets only
                // that field to -1.
                this.level = intent.getIntExtra("level", -1);
                this.plugged = intent.getIntExtra("plugged", -1);
                this.voltage = intent.getIntExtra("voltage", -1);
                this.temperature = intent.getIntExtra("temperature", -1);
            } catch (Throwable unused) {
            }
        }
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getPlugged() {
        return this.plugged;
    }

    public final int getVoltage() {
        return this.voltage;
    }

    public final int getTemperature() {
        return this.temperature;
    }
}
