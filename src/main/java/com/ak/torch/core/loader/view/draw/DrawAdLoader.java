/*
 * Requests a batch of semi-native video ("draw") ads and hands the list to a
 * TorchAdLoaderListener. The constructor copies the id, count, keywords, test ids and page channel
 * from the caller's ad space into a new TorchAdSpace marked INFO_VIDEO, turning its JSON arrays
 * into Java arrays. Each loadAds call builds a DrawAdRequester on template platforms. That
 * requester reads the listener field directly, so a destroy that nulls it stops delivery of any
 * later result.
 */
package com.ak.torch.core.loader.view.draw;

import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class DrawAdLoader implements TorchDrawAdLoader {
    /**
     * Passed to setSourceFrom, not setAdNum. The requested count comes from oldSpace.
     */
    private int adNum = 10;
    private TorchAdSpace adSpace;
    private AdRequester<List<TorchSemiNativeAd>> loader;
    TorchAdLoaderListener<List<TorchSemiNativeAd>> listener;


    public DrawAdLoader(TorchAdLoaderListener<List<TorchSemiNativeAd>> listener, TorchAdSpace oldSpace) {
        this.listener = listener;
        // Because a fresh space is built, INFO_VIDEO is added to this copy and oldSpace stays
        // unchanged.
        adSpace = new TorchAdSpace(oldSpace.getmAdSpaceId());
        adSpace.setAdNum(oldSpace.getmAdNum())
                .setKeyWords(parseStrings(oldSpace.getmKeyWorkds()))
                .addAdInfoType(TorchAdSpace.INFO_VIDEO)
                .setABTest(parseInts(oldSpace.getmTestIds()))
                .setPageChannel(oldSpace.getmPageChannel());
    }

    @Override
    public void loadAds() {
        AdRequestBuilder builder = new AdRequestBuilder(3)
                .setAdSpace(adSpace)
                .setSourceFrom(adNum);
        builder.setAdTypes(AdPlatformLists.getTemplatePlatforms());
        // There is no guard, so each call replaces loader and starts another independent request.
        loader = new DrawAdRequester(this, builder);
        loader.start();
    }

    @Override
    public void destroy() {
        adSpace = null;
        listener = null;
        loader = null;
    }

    /**
     * A null array gives null. An element that throws JSONException stays null, and a non-String
     * element such as 1 throws ClassCastException.
     */
    private static String[] parseStrings(JSONArray arr) {
        if (arr == null) return null;
        String[] strs = new String[arr.length()];
        int len = strs.length;
        for (int i = 0; i < len; i++) {
            try {
                strs[i] = (String) arr.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strs;
    }

    /**
     * An element that throws JSONException stays 0. A value that is not an Integer, such as 2.5,
     * throws ClassCastException at the cast.
     */
    private static int[] parseInts(JSONArray arr) {
        if (arr == null) return null;
        int[] ints = new int[arr.length()];
        int len = ints.length;
        for (int i = 0; i < len; i++) {
            try {
                ints[i] = (Integer) arr.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ints;
    }
}
