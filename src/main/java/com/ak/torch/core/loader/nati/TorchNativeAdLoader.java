/*
 * Native ad loader contract: loadAds takes one of the refresh constants, and the setters store
 * targeting values for the next load and return the loader for chaining. MultiNativeAdLoader turns
 * these constants into the number sent with each request.
 */
package com.ak.torch.core.loader.nati;

import com.ak.torch.core.loader.IAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 信息流
 */
public interface TorchNativeAdLoader extends IAdLoader {
    //广告自刷新类型
    int REFRESH_NON = -1;
    int REFRESH_FIRST = 0;
    int REFRESH_UP = 1;
    int REFRESH_DOWN = 2;

    /**
     * 按刷新类型加载广告，取值见上方常量
     * @param refreshType
     */
    void loadAds(int refreshType);

    TorchNativeAdLoader setExtras(HashMap<String, String> extras);
    TorchNativeAdLoader setKeyWords(HashSet<String> keyWords);
    TorchNativeAdLoader setRecomTagIds(HashSet<String> recomTagIds);
    TorchNativeAdLoader setRecomApp(String appPackageName,String appName);
    TorchNativeAdLoader updateSpace(TorchAdSpace space[]);
}
