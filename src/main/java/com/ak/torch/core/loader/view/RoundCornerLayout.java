/*
 * LinearLayout that clips its whole drawing pass, background and children included, to a rounded
 * rectangle with the set radius.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * 按圆角矩形裁剪内容（含背景）的线性布局
 */
public class RoundCornerLayout extends LinearLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;

    public RoundCornerLayout(Context context) {
        super(context);
        // Makes the framework call the overridden draw; otherwise a ViewGroup may skip it and go
        // straight to dispatchDraw, missing the clip.
        setWillNotDraw(false);
    }

    public void setCornerRadius(int px) {
        cornerRadius = px;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of zero or less draws without clipping.
        if (cornerRadius <= 0) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        // The path and rect are reused on every frame, and their bounds follow the current size.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        // Restoring to the saved count removes the clip, so anything drawn afterwards is not
        // affected.
        canvas.restoreToCount(save);
    }
}
