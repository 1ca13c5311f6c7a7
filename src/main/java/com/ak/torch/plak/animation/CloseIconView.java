/*
 * Draws a close mark after normal TextView drawing. Four lines run from the view's centre to
 * points 5 dp in from each corner, forming an X in the current text colour.
 */
package com.ak.torch.plak.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.ak.base.utils.ImageUtils;

/**
 * 一个关闭按钮
 */
@SuppressLint("AppCompatCustomView")
public final class CloseIconView extends TextView {

    private Paint paint;

    public CloseIconView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas can) {
        super.onDraw(can);
        // A new Paint is made on every draw, so changes to text colour or size show on the next
        // redraw.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        paint.setStrokeWidth(2.0F);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);

        can.drawLine(getWidth() / 2, getHeight() / 2, ImageUtils.dpToPx(5), getHeight() - ImageUtils.dpToPx(5), paint);//左下
        can.drawLine(getWidth() / 2, getHeight() / 2, ImageUtils.dpToPx(5), ImageUtils.dpToPx(5), paint);//左上
        can.drawLine(getWidth() / 2, getHeight() / 2, getWidth() - ImageUtils.dpToPx(5), ImageUtils.dpToPx(5), paint);//右上
        can.drawLine(getWidth() / 2, getHeight() / 2, getWidth() - ImageUtils.dpToPx(5), getHeight() - ImageUtils.dpToPx(5), paint);//右下
    }
}
