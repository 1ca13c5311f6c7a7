/*
 * Holds a pool of ads in a synchronized list without duplicates and hands them out in turn. addAd
 * and removeAd change the pool, and nextAd walks it with a cursor that wraps back to the start.
 */
package com.ak.torch.core.pool;

import com.ak.torch.base.c.BaseAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 缓存广告池,并轮询广告
 */
public final class AdRotator {

    private int index = 0;
    private List<BaseAd> ads;

    public AdRotator() {
        this.ads = Collections.synchronizedList(new ArrayList<BaseAd>());
    }

    /**
     * 提供一个线程安全的广告列表
     *
     * @return 广告列表
     */
    public List<BaseAd> getAds() {
        if (ads == null) {
            ads = Collections.synchronizedList(new ArrayList<BaseAd>());
        }
        return ads;
    }

    /**
     * 添加广告，已存在则忽略
     *
     * @param ad 广告
     */
    public void addAd(BaseAd ad) {
        if (ads == null) {
            ads = Collections.synchronizedList(new ArrayList<BaseAd>());
        }
        // contains uses BaseAd.equals, so an equal ad counts as already present.
        if (!ads.contains(ad)) {
            ads.add(ad);
        }
    }

    /**
     * 移除
     *
     * @param ad 要移除的广告
     */
    public void removeAd(BaseAd ad) {
        if (ads != null && ads.size() > 0) {
            ads.remove(ad);
        }
    }

    /**
     * 获得下一个广告，在广告列表中循环
     *
     * @return 广告，列表为空时返回 null
     */
    public BaseAd nextAd() {
        BaseAd ad = null;
        if (ads != null && ads.size() > 0) {
            try {
                //判断索引 合理范围期间
                if (index < 0 || index >= ads.size()) {
                    index = 0;
                }
                int current = index++;
                if (current < ads.size()) {
                    ad = ads.get(current);
                } else {
                    index = 0;
                    ad = ads.get(0);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return ad;
    }
}
