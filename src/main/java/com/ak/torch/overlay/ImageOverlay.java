/*
 * Shows one 48dp replay icon, centred over the player and hidden at first. onMode makes it
 * visible, and each onSpan call hides it again. Because it is bound as view type 3, a tap calls
 * replay, which starts the player through startIfReady only when a player is attached and its view
 * is VISIBLE.
 */
package com.ak.torch.overlay;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.base.utils.ImageUtils;
import com.ak.torch.images.IconBitmaps;

final class ImageOverlay extends BaseOverlay {
    private ImageView imageView;

    ImageOverlay(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the replay drawable to fill the 48dp square, whatever its own size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ImageUtils.dpToPx(48.0F), ImageUtils.dpToPx(48.0F));
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setVisibility(GONE);
        imageView.setImageDrawable(IconBitmaps.replayIcon);
        addView(imageView);
        bindView(3, imageView);
    }

    @Override
    public final void replay() {
        super.replay();
        if (getController() != null && getController().getVisibility() == VISIBLE) {
            if (getController().getDisplayState() != 0 || getController().getDisplayState() != -1) {
                getController().startIfReady();
            }
        }
    }

    @Override
    public final void onSpan(int current, int max) {
        super.onSpan(current, max);
        imageView.setVisibility(GONE);
    }

    @Override
    public final void onMode(int mode) {
        super.onMode(mode);
        imageView.setVisibility(VISIBLE);
    }
}
