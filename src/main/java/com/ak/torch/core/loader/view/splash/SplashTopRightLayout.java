/*
 * A wrap-content container aligned to the parent's right edge, with the same 15dp top and right
 * margins as the skip button.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.base.utils.ImageUtils;

/**
 * 布局容器
 */
public final class SplashTopRightLayout extends RelativeLayout {

    public SplashTopRightLayout(Context context) {
        super(context);
        // The margins are converted from dp so the offset stays the same across screen densities.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ImageUtils.dpToPx(15f), ImageUtils.dpToPx(15f), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
    }

}
