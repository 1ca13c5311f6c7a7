/*
 * Base ActivityBridge that keeps the host Activity handed to onInit and gives every lifecycle
 * callback an empty body, so subclasses override only what they need. onInit must run first: until
 * then getActivity returns null and dispatchKeyEvent would fail on it.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ak.torch.common.bridge.ActivityBridge;

/**
 * ActivityBridge 的基类：保存宿主 Activity，生命周期默认不做处理
 */
public abstract class AbstractActivityBridge implements ActivityBridge {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onInit(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * TorchActivity 不再调用 super，这里按 Activity 的默认方式分发（不能回调 activity.dispatchKeyEvent，会递归）
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window's view hierarchy gets the event first; true means a view consumed it.
        if (activity.getWindow().superDispatchKeyEvent(event)) {
            return true;
        }
        View decor = activity.getWindow().getDecorView();
        // An unconsumed event goes to the activity's own key callbacks, such as onKeyDown and
        // onKeyUp, tracked with the decor view's dispatcher state, or with none if there is no
        // decor view.
        return event.dispatch(activity, decor != null ? decor.getKeyDispatcherState() : null, activity);
    }
}
