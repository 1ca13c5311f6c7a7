/*
 * Contract for an ad's view: it exposes the Android View and controls showing, closing, visibility
 * and destruction, with isShowing reporting the current state.
 */
package com.ak.torch.base.view;

import android.view.View;

/**
 * @Description: 广告 View Interface
 */
public interface AdView {

    /**
     * get ad view
     */
    View getView();

    /**
     * show ad view
     */
    void show();

    /**
     * close ad
     */
    void close();

    /**
     * visible to the user
     */
    void setVisible(boolean visible);

    /**
     * ad is showing
     *
     * @return if show return true, otherwise return false
     */
    boolean isShowing();

    void destroy();

}
