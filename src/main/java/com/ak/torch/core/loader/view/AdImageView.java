/*
 * ImageView fixed to FIT_XY, so images fill the view without keeping their aspect ratio.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 广告图片，拉伸填满给定区域
 */
public class AdImageView extends ImageView {

    public AdImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }
}
