package com.ak.torch.core.builder.view.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ak.base.image.ImageLoader;
import com.ak.base.image.ImageManager;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;

import java.io.File;
import java.net.URI;

public final class SplashAdImageView
        extends ImageView
        implements View.OnClickListener {

    private TorchNativeSplashAd splashAd;
    private Activity activity;
    private TorchAdViewListener listener;

    private Point downPoint;
    private Point upPoint;

    public SplashAdImageView(Activity activity, TorchNativeSplashAd ad, TorchAdViewListener listener) {
        super(activity);
        this.activity = activity;
        this.splashAd = ad;
        this.listener = listener;
        String image = splashAd.getLinkedImage();  //获得原生广告物料图片
        if (image.startsWith("file://")) {
            //获得图片存储path
            String imagePath = new File(URI.create(image)).getAbsolutePath();
            Bitmap bitmap = ImageLoader.decodeFile(imagePath);
            setImageBitmap(bitmap);
        } else {
            ImageManager.display(image, this);
        }

        // Calls the superclass setter directly, because this class overrides setOnClickListener to
        // do nothing.
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {

    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {

    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {

    }

    /**
     * 开屏显示
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs every time the view becomes visible, so both the adapter and the listener can be
        // told more than once.
        if (visibility == View.VISIBLE) {
            splashAd.getINativeAdapter().onAdShowed(this);
            if (null != listener) {
                listener.onAdShow();
            }
        }
    }

    /**
     * 开屏点击
     */
    @Override
    public void onClick(View v) {
        // Click source 0 is set before onAdClick so that the click report carries it.
        splashAd.getINativeAdapter().setClickTkFrom(0);//设置监测点击来源
        //上报点击
        splashAd.onAdClick(activity, this, downPoint, upPoint);

        if (null != listener) {
            listener.onAdClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //down位移
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) event.getX(), (int) event.getY());
        }
        //up位移
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The point is stored before super.onTouchEvent handles the up event, so upPoint is
            // already set when onClick runs. Coordinates are relative to the view and truncated to
            // int.
            upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        return super.onTouchEvent(event);
    }
}
