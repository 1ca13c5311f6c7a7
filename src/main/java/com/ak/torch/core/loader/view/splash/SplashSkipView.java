/*
 * A round countdown button at the top right that tells a SkipListener to skip, either when clicked
 * or when its countdown reaches zero. The first constructor schedules a CountdownTask on a Timer
 * every second, starting at once. That task holds the view weakly and updates the text through
 * showCountdownText. The second constructor starts no timer, so the caller sets the text through
 * setCountdown. notifyListenerClosed clears the listener after calling it, so each listener gets
 * onSkip at most once.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 跳过按钮
 */
public final class SplashSkipView extends RelativeLayout implements View.OnClickListener {

    private Timer timer;
    private static final int PERIOD = 5;
    private static final int DELAY = 0;
    private TextView countdownText;
    private SkipListener skipListener;

    public interface SkipListener {

        void onSkip();
    }

    /**
     * Static and holding only a weak reference, so the Timer thread does not keep the view alive;
     * once the view is collected the task cancels itself.
     */
    final static class CountdownTask extends TimerTask {
        /**
         * 当需要延迟关闭时，本类不能作为内部类，否则会出现内存泄露.
         */
        private WeakReference<SplashSkipView> viewRef;
        /**
         * The start value is overwritten with PERIOD in the constructor.
         */
        private int period = 5;

        CountdownTask(SplashSkipView splashAdView) {
            viewRef = new WeakReference<>(splashAdView);
            period = PERIOD;
        }

        @Override
        public final void run() {
            // Tick trace: the text shows 5, 4, 3, 2 and 1 on the first five runs. On the sixth run
            // the period is 0, so the task cancels, notifies the listener, and still shows 0.
            SplashSkipView splashAdView = viewRef.get();
            if (null != splashAdView) {
                if (0 == period) {
                    this.cancel();
                    splashAdView.notifyListenerClosed();
                }
                splashAdView.showCountdownText(period-- + "");
            } else {
                this.cancel();
            }
        }

    }

    /**
     * 倒计时
     * 
     * @param listener listener.
     */
    public SplashSkipView(Context context, SkipListener listener) {
        super(context);
        this.skipListener = listener;
    	timer = new Timer();
        try {
            // A scheduling failure is only logged; the view is still built and a click can still
            // skip.
            timer.schedule(new CountdownTask(this), DELAY, 1000);
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    	initViews();
    	setOnClickListener(this);
    }

    /**
     * 不启动内部计时器的构造方法
     * 
     * @param listener listener.
     */
    public SplashSkipView(Context context, SkipListener listener, byte isReqest) {
		super(context);
        // No timer is created here, so timer stays null and onClick skips the cancel step.
        initViews();
        this.skipListener = listener;
        setOnClickListener(this);
	}

    /**
     * render skip view.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        countdownText = new TextView(getContext());
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(15f);
        countdownText.setGravity(Gravity.CENTER);
        addView(countdownText);
        setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ImageUtils.dpToPx(60f), ImageUtils.dpToPx(60f));
        lp.setMargins(0, ImageUtils.dpToPx(15f), ImageUtils.dpToPx(15f), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B1858585"));
        background.setCornerRadius(255f);
        setBackgroundDrawable(background);
    }

    public final void setCountdown(int leftSecond) {
        showCountdownText(String.valueOf(leftSecond));
    }

    /**
     * CountdownTask calls this from the Timer thread, so the text change is posted rather than set
     * directly; the text is shown as "跳过", a line break, then the seconds followed by "s".
     */
    private void showCountdownText(final String text) {
        AppContext.runOnUiOrBackground(new Runnable() {
            @Override
            public void run() {
                countdownText.setText("跳过" + "\n" + text + "s");
            }
        });
    }

    @Override
    public final void onClick(View v) {
        // Stopping the timer first keeps a later tick from firing a second close; for the second
        // constructor this is skipped.
        if (null != timer) {
            timer.cancel();
            timer.purge();
        }
        notifyListenerClosed();
    }

    /**
     * Also reached from the timer at zero; clearing the listener makes the click and the timer
     * paths notify at most once between them.
     */
    private void notifyListenerClosed() {
        if (null != skipListener) {
            skipListener.onSkip();
            this.skipListener = null;
        }
    }
    /**
     * 取消定时器，释放资源
     */
    public final void cancelTimer() {
		// Stops further ticks without notifying the listener, so a later click still calls onSkip.
		if (null != timer) {
			try {
				timer.cancel();
			} catch (Throwable e) {
				AkLogger.error(e);
			}
		}
	}
}
