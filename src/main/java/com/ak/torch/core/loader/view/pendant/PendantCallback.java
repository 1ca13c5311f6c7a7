/*
 * Package-private callback whose single load method lets a pendant click start another load.
 */
package com.ak.torch.core.loader.view.pendant;

/**
 * 挂件点击后重新加载
 */
interface PendantCallback {

    void load();
}
