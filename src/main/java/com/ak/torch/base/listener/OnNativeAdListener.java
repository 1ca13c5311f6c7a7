/*
 * Native ad events: click and show pass the view, and errors pass a code and message.
 */
package com.ak.torch.base.listener;

import android.view.View;

public interface OnNativeAdListener {

    void onAdClick(View view);

    void onAdShow(View view);

    void onAdError(int code, String msg);
}
