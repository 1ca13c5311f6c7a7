/*
 * Draws the playback progress bar between the elapsed-time and duration labels: a thin white track
 * with a thumb image whose left margin follows the play position. The width comes from
 * onGlobalLayout and the length from setDuration, and updateProgress combines them with the
 * current time, so the thumb does not move until the bar has been laid out and given a non-zero
 * duration. release unhooks the layout listener and removes the track and thumb.
 */
package com.ak.torch.videoplayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.torch.images.IconBitmaps;
import com.ak.torch.videoplayer.PlayerEventListener;
import com.ak.torch.videoplayer.model.BeanComponent;
import com.ak.torch.videoplayer.util.DisplayUtils;

import java.math.BigDecimal;

/**
 * 视频进度条控件
 *
 */
public final class ProgressBarView extends RelativeLayout
        implements ViewTreeObserver.OnGlobalLayoutListener, ControlView {
    /**
     * The thumb image; its params object is kept in progressParams and edited in place.
     */
    private ImageView progressImage;
    /**
     * Shared with progressImage; updateProgress changes its leftMargin and then sets it on the
     * image again so that the thumb is laid out anew.
     */
    private RelativeLayout.LayoutParams progressParams;
    /**
     * 代表100%的宽度
     */
    private int totalWidth;
    /**
     * 代表滑块占用的宽度
     */
    private int thumbWidth;
    /**
     * 视频时长
     */
    private int duration;

    public ProgressBarView(BeanComponent beanComponent, PlayerEventListener listener, Context context) {
        super(context);
        // 位于当前时间与视频时长之间，上下与当前时间对齐
        RelativeLayout.LayoutParams params = DisplayUtils.createMatchWrapParams();
        CurrentTimeView currentTime = beanComponent.getFullscreenButton();
        if (currentTime != null) {
            params.addRule(RelativeLayout.RIGHT_OF, currentTime.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, currentTime.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, currentTime.getId());
        }
        DurationView duration = beanComponent.getProgressBar();
        if (duration != null) {
            params.addRule(RelativeLayout.LEFT_OF, duration.getId());
        }
        setLayoutParams(params);
        setOnClickListener(listener);
        setOnTouchListener(listener);
        // Registers for layout passes so that totalWidth follows the bar's measured width.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        final Context viewContext = context;
        final ProgressBarView bar = this;
        // The track line is full width, 4 px tall and centered, inset 5 px on each side.
        RelativeLayout.LayoutParams slidingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        slidingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        slidingParams.setMargins(5, 0, 5, 0);
        final View divider = new View(viewContext);
        divider.setLayoutParams(slidingParams);
        divider.setBackgroundColor(Color.WHITE);
        // The thumb is 30 by 30 px and vertically centered; thumbWidth below repeats that 30 so
        // that at 100% the thumb ends flush with the bar's right edge.
        progressParams = new RelativeLayout.LayoutParams(30, 30);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressImage = new ImageView(viewContext);
        progressImage.setLayoutParams(progressParams);
        progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        progressImage.setImageDrawable(IconBitmaps.progressThumbIcon);
        thumbWidth = 30;

        // The track and thumb are added inside the Runnable, so they appear only when
        // AppContext.runOnUiOrBackground runs it.
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                bar.addView(divider);
                bar.addView(progressImage);
            }
        });
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void updateProgress(int currentTime) {
        // All three values must be non-zero: duration is the divisor, and a zero width means the
        // bar has not been measured yet.
        if (duration != 0 && thumbWidth != 0 && totalWidth != 0) {
            // Example: currentTime 15000, duration 60000, totalWidth 330 and thumbWidth 30 give a
            // percent of 0.25 and a leftMargin of 300 × 0.25 = 75; intValue truncates any
            // fraction. currentTime and duration only need to be in the same unit.
            BigDecimal percent = new BigDecimal(currentTime).divide(new BigDecimal(duration), 10, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal leftMargin = new BigDecimal(totalWidth - thumbWidth).multiply(percent);
            progressParams.leftMargin = leftMargin.intValue();
            AppContext.runOnUiOrBackground(new Runnable() {
                @Override
                public void run() {
                    progressImage.setLayoutParams(progressParams);
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        int temp = getWidth();
        // A zero width from an unmeasured pass is skipped, so the last good width is kept.
        if (temp != 0 && totalWidth != temp) {
            totalWidth = temp;
        }
    }

    private boolean expanded = false;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void release() {
        setOnClickListener(null);
        setOnTouchListener(null);
        // Undoes the addOnGlobalLayoutListener call made in the constructor.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                // Removes the track and thumb without requesting a new layout.
                removeAllViewsInLayout();
            }
        });
    }
}
