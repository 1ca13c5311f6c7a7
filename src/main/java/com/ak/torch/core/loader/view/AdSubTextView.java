/*
 * TextView preset to 15sp dark text on one line, ending in an ellipsis when the text is too long.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 广告标题、弹窗标题和按钮文字，比描述更大更深，默认单行
 */
public class AdSubTextView extends TextView {

    public AdSubTextView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(0xff333333);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
