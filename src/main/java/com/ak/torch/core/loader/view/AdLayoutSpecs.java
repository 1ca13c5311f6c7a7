/*
 * Pixel sizes and mutable layout holders shared by the floating, pendant and exit ad views. dp
 * converts density-independent units to pixels by multiplying by the device density and
 * truncating.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ak.base.utils.ScreenUtils;

/**
 * 悬浮、挂件、退出广告视图的布局尺寸，单位px，由dp乘以屏幕密度得出
 */
public final class AdLayoutSpecs {

    static int dp(double dp) {
        // The cast truncates: 5dp at density 1.5 is 7.5, stored as 7px.
        return (int) (dp * ScreenUtils.getDeviceDensity());
    }

    /**
     * 挂件尺寸与窗口位置
     */
    public static final class TitleSpec {
        /** 挂件容器边长 */
        public static int titleSpan = dp(100);
        /** 挂件图片边长 */
        public static int titleWidth = dp(90);
        /** 图片距容器上、右边的距离 */
        public static int titleMargin = dp(10);
        /** 左侧位置的横向边距 */
        public static int gap = dp(8);
        /** 顶部位置的纵向偏移 */
        public static int bodyHeight = dp(80);
        /** 右侧位置的横向边距 */
        public static int dividerHeight = dp(8);
        /** 底部位置的纵向边距 */
        public static int footerHeight = dp(80);
    }

    /**
     * 退出弹窗大图样式中标题行与描述行的高度
     */
    public static final class IconSpec {
        /**
         * Like the other static sizes here, these are computed once, when the class initializes,
         * from the density at that moment. They are public and non-final, so any code can
         * overwrite them.
         */
        public static int size = dp(20);
        public static int spacing = dp(18);
    }

    /**
     * 退出弹窗标题栏高度（width）与按钮行高度（height）
     */
    public static final class ButtonSpec {
        public static int width = dp(44);
        public static int height = dp(44);
    }

    /**
     * 悬浮广告布局参数，各字段的含义见 FloatAdContentView.isValidContent
     */
    public static final class LayoutState {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int gravity;
        public int textSize;
        public int width;
        public int height;
        public int marginStart;
        public int paddingTop;

        /**
         * Every field starts at zero until callers fill it in.
         */
        public LayoutState() {
        }
    }

    /**
     * 退出广告布局参数，各字段的含义见 ExitAdView.isValidContent
     */
    public static final class LayoutConfig {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int width;
        public int height;
        public int gravity;
        public int endMargin;
        public int startMargin;
        public int textSize;
        public int paddingTop;
        /**
         * false by default, like every boolean field.
         */
        public boolean hidden;

        public LayoutConfig() {
        }
    }

    /**
     * 1px 分割线
     */
    public static View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0xffdddddd);
        return divider;
    }

    public static LinearLayout.LayoutParams createDividerLayoutParams() {
        // One pixel tall whatever the density and as wide as the parent; pair it with
        // createDivider inside a LinearLayout.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }
}
