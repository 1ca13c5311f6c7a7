/*
 * TextView preset to 12sp grey text with an end ellipsis. It sets no line limit, so the ellipsis
 * shows only when something else constrains the lines.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 广告描述文字，灰色小字，超出部分省略
 */
public class AdTextView extends TextView {

    public AdTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(0xff666666);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
