package com.ak.torch.core.loader.view.exit;

import android.app.Activity;

import com.ak.torch.core.loader.IAdLoader;

/**
 * Loader for an ad shown inside an exit confirmation dialog. The three texts label the dialog
 * title and its two buttons.
 */
public interface TorchExitAdLoader extends IAdLoader {

    /**
     * 设置弹窗标题
     * @param title 标题内容
     */
    void setTitle(String title);

    /**
     * 设置退出文案
     * @param exitText 退出按钮文案
     */
    void setExitText(String exitText);

    /**
     * 设置继续观看文案
     * @param cancelText 继续观看按钮文案
     */
    void setCancelText(String cancelText);

    /**
     * 显示广告弹窗
     */
    boolean show(Activity activity);
}
