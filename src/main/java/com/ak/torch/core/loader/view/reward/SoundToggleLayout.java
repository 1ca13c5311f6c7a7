/*
 * Builds a rounded toggle badge with a text label and a 15dp switch icon, pinned to the parent's
 * right with 8dp right and bottom margins. setMuted swaps both the label text and the icon; the
 * constructor calls it with true, so the badge starts muted.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.images.IconBitmaps;

import static com.ak.base.utils.ImageUtils.dpToPx;

public final class SoundToggleLayout extends RelativeLayout {

    private TextView soundLabel;
    private ImageView soundToggle;

    public SoundToggleLayout(Context context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);

        //创建左侧提示文本
        soundLabel = new TextView(getContext());
        soundLabel.setId(soundLabel.hashCode());
        soundLabel.setTextColor(Color.WHITE);
        // The 35dp right padding reserves room inside the label for the icon, which is drawn over
        // the label rather than beside it.
        soundLabel.setPadding(dpToPx(15), dpToPx(5), dpToPx(35), dpToPx(5));
        soundLabel.setTextSize(15);
        soundLabel.setGravity(Gravity.CENTER);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        soundLabel.setLayoutParams(params2);
        addView(soundLabel, params2);

        //为了右侧图标计算,隐藏,不显示这个文本
        TextView hiddenText = new TextView(getContext());
        hiddenText.setId(hiddenText.hashCode());
        hiddenText.setText("播放声音");
        hiddenText.setPadding(dpToPx(15), dpToPx(5), dpToPx(5), dpToPx(5));
        hiddenText.setTextSize(15);
        hiddenText.setGravity(Gravity.CENTER);
        // INVISIBLE keeps its size in the layout but draws nothing, so the icon placed RIGHT_OF it
        // lands at a fixed x of text width + 20dp. Adding the 15dp icon and its 15dp right margin
        // gives text width + 50dp, which matches the label's 15dp + 35dp padding. For label text
        // as wide as this text, the icon therefore ends inside the label's right padding.
        hiddenText.setVisibility(INVISIBLE);
        addView(hiddenText);

        //右侧图标
        soundToggle = new ImageView(getContext());
        soundToggle.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params3 = new LayoutParams(dpToPx(15), dpToPx(15));
        params3.addRule(RelativeLayout.RIGHT_OF, hiddenText.getId());
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.setMargins(0, 0, dpToPx(15), 0);
        soundToggle.setLayoutParams(params3);
        addView(soundToggle);

        //组件布局位置
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, dpToPx(8), dpToPx(8));
        setLayoutParams(params);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#B2000000"));
        gd.setCornerRadius(50);
        setBackgroundDrawable(gd);

        setMuted(true);
    }

    /**
     * 设置声音状态
     */
    public final void setMuted(boolean sate) {
        // true shows the mute text with switchOff; false shows the same string as the hidden text,
        // with switchOn.
        if (sate) {
            //关闭声音
            soundLabel.setText("关闭声音");
            soundToggle.setImageDrawable(IconBitmaps.switchOff);
        } else {
            //打开声音
            soundLabel.setText("播放声音");
            soundToggle.setImageDrawable(IconBitmaps.switchOn);
        }
    }


}
