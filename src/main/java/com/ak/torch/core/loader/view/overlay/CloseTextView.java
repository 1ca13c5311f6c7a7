/*
 * A TextView that, after normal drawing, paints its own label text followed by an X made of two
 * crossing lines. Both use the view's current text color and size, so styling set on the view
 * carries over to them.
 */
package com.ak.torch.core.loader.view.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public final class CloseTextView extends TextView {
    private String text = "关闭  ";
    private Paint paint;

    public CloseTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Adding half of (ascent minus descent) to the midpoint places the baseline so the glyphs
        // sit vertically centered. getHeight()/2 uses integer division.
        float textY = getHeight() / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
        // 绘制字符
        canvas.drawText(text, getPaddingLeft(), textY, paint);

        // 绘制关闭
        float delX = Math.abs(getHeight() - textY - textY);
        canvas.drawLine(getPaddingLeft() + textWidth, getHeight() - textY, getPaddingLeft() + textWidth + delX, textY, paint);
        canvas.drawLine(getPaddingLeft() + textWidth, textY, getPaddingLeft() + textWidth + delX, getHeight() - textY, paint);
    }
}
