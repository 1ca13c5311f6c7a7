/*
 * Gathers the inputs of one ad request: slot, ad space, request params, space config, allowed ad
 * types and source. Each builder gets its own UUID request id. The setters return this for
 * chaining. Several getters return a new default object when a field was never set, and that
 * default is not stored.
 */
package com.ak.torch.base.c;

import android.support.annotation.NonNull;

import com.ak.base.utils.DeviceInfo;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

public final class AdRequestBuilder {

    public AdRequestBuilder(int param) {
        this.slot = param;
        // Generated once per builder, so every read of getRequestId on it returns the same id.
        this.requestId = DeviceInfo.getUuid();
    }

    public final AdRequestBuilder setAdSpace(@NonNull TorchAdSpace param) {
        this.adSpace = param;
        return this;
    }

    public final AdRequestBuilder setConfig(@NonNull AdRequestParams param) {
        this.adConfig = param;
        return this;
    }

    public final AdRequestBuilder setLoaderConfig(
            @NonNull SpaceConfig param) {
        this.loaderConfig = param;
        return this;
    }

    public final AdRequestBuilder setAdTypes(@NonNull List<Integer> param) {
        this.adTypes = param;
        return this;
    }

    public final List<Integer> getAdTypes() {
        return this.adTypes;
    }

    public final String getAdSpaceId() {
        // Reads adSpace directly, unlike getAdSpace, which falls back to an empty space.
        return this.adSpace.getmAdSpaceId();
    }

    public final int getAdCountLimit(int param) {
        // Space count first, then config count, then 1. Examples: space 3 gives 3; space 0 with
        // config 5 gives 5; space 0 with config 0 gives 1. The result is then capped at the
        // argument, so space 0, config 5, cap 2 gives 2.
        int count = this.adSpace.getmAdNum() > 0 ? this.adSpace.getmAdNum() : this.loaderConfig.getAdNum() <= 0 ? 1 : this.loaderConfig.getAdNum();
        return count > param ? param : count;
    }

    public final TorchAdSpace getAdSpace() {
        // The fallback is a new object on each call, so changes made to it are not kept.
        return this.adSpace == null ? new TorchAdSpace("") : this.adSpace;
    }

    public final int getPlatformCode() {
        return this.loaderConfig.getPlatformCode();
    }

    public final AdRequestParams getConfig() {
        return this.adConfig == null ? new AdRequestParams() : this.adConfig;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final SpaceConfig getLoaderConfig() {
        return this.loaderConfig == null ? new SpaceConfig() : this.loaderConfig;
    }

    public final String getRequestId() {
        return this.requestId;
    }

    public final int getSourceFrom() {
        return this.sourceFrom;
    }

    public final AdRequestBuilder setSourceFrom(int param) {
        this.sourceFrom = param;
        return this;
    }

    private AdRequestParams adConfig;
    private TorchAdSpace adSpace;
    /**
     * The constructor always overwrites this -1.
     */
    private int slot = -1;
    private SpaceConfig loaderConfig;
    private List<Integer> adTypes;
    private String requestId;
    private int sourceFrom;
}
