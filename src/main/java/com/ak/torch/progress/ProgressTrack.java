/*
 * Draws a 4px white line with a 30px thumb image that slides along it. The track listens for
 * global layout to record its own measured width. setDuration stores the total, and setProgress
 * places the thumb's left margin at the fraction current/duration of the width minus the thumb.
 * Progress calls change nothing until both a duration and a non-zero width are known.
 */
package com.ak.torch.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.images.IconBitmaps;

import java.math.BigDecimal;

public final class ProgressTrack extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private int trackWidth, duration, indicatorSize;
    private ImageView indicator;
    private RelativeLayout.LayoutParams indicatorParams;

    public ProgressTrack(Context context) {
        super(context);
        final ProgressTrack track = this;

        // Registered so that onGlobalLayout can record the measured width after each layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4);
        lineLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineLP.setMargins(5, 0, 5, 0);
        final View line= new View(context);
        line.setLayoutParams(lineLP);
        line.setBackgroundColor(Color.WHITE);
        // This local shadows the field until it is copied below. The thumb is a 30px square,
        // centred vertically.
        int indicatorSize = 30;
        indicatorParams = new RelativeLayout.LayoutParams(indicatorSize, indicatorSize);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indicator = new ImageView(context);
        indicator.setLayoutParams(indicatorParams);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        indicator.setImageDrawable(IconBitmaps.progressThumbIcon);
        this.indicatorSize = indicatorSize;
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                track.addView(line);
                track.addView(indicator);
            }
        });
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setProgress(int current) {
        if (duration != 0 && indicatorSize != 0 && trackWidth != 0) {
            // The fraction is kept to 10 decimal places and the margin is then truncated to an
            // int. For example, duration 60000, current 15000 and width 330 give 0.25 × (330 − 30)
            // = 75 as the left margin.
            BigDecimal value = new BigDecimal(current).divide(new BigDecimal(duration), 10, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal margin = new BigDecimal(trackWidth - indicatorSize).multiply(value);
            // indicatorParams is the object already set on the thumb. Passing it to
            // setLayoutParams again makes the view lay itself out with the new margin.
            indicatorParams.leftMargin = margin.intValue();
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    indicator.setLayoutParams(indicatorParams);
                }
            });
        }
    }

    @Override
    public final void onGlobalLayout() {
        int width = getWidth();
        // Zero widths from passes before measurement are skipped, so trackWidth keeps the last
        // real width.
        if (width != 0 && trackWidth != width) {
            trackWidth = width;
        }
    }
}
