/*
 * Immutable width and height pair with value equality, used to compare an ad image size against
 * the supported sizes.
 */
package com.ak.torch.core.loader.view;

/**
 * 广告图片尺寸，按宽高比较
 */
public final class SizeInfo {

    public final int width;
    public final int height;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizeInfo)) {
            return false;
        }
        SizeInfo other = (SizeInfo) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Example: 720x240 hashes to 31*720+240 = 22560; equal sizes always get equal hashes.
        return 31 * width + height;
    }
}
