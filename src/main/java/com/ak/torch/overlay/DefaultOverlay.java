/*
 * A BaseOverlay whose initViews is final and empty, so it adds no views.
 */
package com.ak.torch.overlay;

import android.content.Context;

/**
 * 无控件的浮层
 */
final class DefaultOverlay extends BaseOverlay {

    DefaultOverlay(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
    }
}
