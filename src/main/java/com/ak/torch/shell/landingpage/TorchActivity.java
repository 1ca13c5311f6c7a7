/*
 * Hosts a page whose behaviour lives in an ActivityBridge chosen by the integer "type" extra of
 * the launching intent. onCreate gets the bridge from Core, hands it this activity through onInit,
 * and only then calls its onCreate. Each later lifecycle, configuration and memory callback runs
 * the framework method first and then forwards to the bridge. dispatchKeyEvent instead leaves the
 * whole decision to the bridge. The bridge field is the only state and may stay null, in which
 * case every forward is skipped; on destroy the bridge is told first, then input-method references
 * to this activity are cleared before the framework teardown.
 */
package com.ak.torch.shell.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ak.base.log.AkLogger;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.Core;

import java.lang.reflect.Field;

/**
 * Description: 根据 type 参数取得对应的 ActivityBridge, 并将生命周期转发给它
 */
public class TorchActivity extends Activity {
    /**
     * Set once in onCreate and left null when Core returns no bridge for the type, which turns
     * every later forward into a no-op.
     */
    private ActivityBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the fallback when the extra is missing; finishing and returning here skips the
        // lookup, so bridge stays null for the rest of the activity's life.
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
            return;
        }

        // The result is discarded; the call comes before the static getActivityBridge lookup.
        Core.getInstance();
        bridge = Core.getActivityBridge(type);
        // onInit always reaches the bridge before onCreate, so the bridge has its host activity by
        // the time it sees the saved state.
        if (null != bridge) {
            bridge.onInit(TorchActivity.this);
        }

        if (null != bridge) {
            bridge.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != bridge) {
            bridge.onDestroy();
        }

        // Runs after the bridge's onDestroy and before super.onDestroy, while this activity is
        // still the context that held views are compared against.
        fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != bridge) {
            bridge.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != bridge) {
            bridge.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != bridge) {
            bridge.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != bridge) {
            bridge.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != bridge) {
            bridge.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (null != bridge) {
            bridge.onTrimMemory(level);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When a bridge exists its answer is final and super.dispatchKeyEvent is never called, so
        // default key handling, including the back key, happens only if the bridge does it.
        if (null != bridge) {
            return bridge.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != bridge) {
            bridge.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != bridge) {
            bridge.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != bridge) {
            bridge.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != bridge) {
            bridge.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != bridge) {
            bridge.onStop();
        }
    }

    /**
     * 修复InputMethodManager内存泄漏问题
     */
    private void fixInputMethodManagerLeak(Context destContext) {
        // Works only through reflection on the manager's private fields, so it depends on the
        // field names listed below being present in the running platform.
        if (destContext == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        // Each name is looked up with getDeclaredField on the manager's runtime class; a missing
        // name throws, the stack trace is printed and the loop moves on to the next name.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        Object obj_get;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                field = inputMethodManager.getClass().getDeclaredField(param);
                if (!field.isAccessible())
                    field.setAccessible(true);

                obj_get = field.get(inputMethodManager);
                // Only View values are touched, and only when their context is this activity; the
                // first view owned by another context ends the loop, so names after it are not
                // checked.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        field.set(inputMethodManager, null); // 置空，破坏掉path to gc节点
                    } else {
                        AkLogger.debug("fixInputMethodManagerLeak break, context is not suitable, get_context=" + v_get.getContext() + " dest_context=" + destContext);
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
