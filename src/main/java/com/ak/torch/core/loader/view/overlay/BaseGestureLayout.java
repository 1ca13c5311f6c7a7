/*
 * Base RelativeLayout for ad views that need tap detection. getGestureDetector creates one
 * GestureDetector with a ClickGestureListener on first use and caches it for the layout's
 * lifetime.
 */
package com.ak.torch.core.loader.view.overlay;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.core.loader.view.splash.ClickGestureListener;

public abstract class BaseGestureLayout extends RelativeLayout {
    private GestureDetector gestureDetector;

    public BaseGestureLayout(Context context) {
        super(context);
    }

    /**
     * Only the view passed on the first call is bound. Later calls return the cached detector and
     * ignore their argument.
     */
    protected final GestureDetector getGestureDetector(View view){
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(AppContext.getContext(), new ClickGestureListener(view));
        }
        return gestureDetector;
    }

    /**
     * 为广告视图绑定触摸和点击监听，子类按需实现
     */
    public void bindListeners() {
    }
}
