/*
 * Declares callbacks that each deliver integer values: an index, a range, a count, bounds,
 * visibility, alpha or orientation.
 */
package com.ak.torch.player;

public interface PlaybackCallback {

    void onIndex(int index);

    void onRange(int from, int to);

    void onCount(int count);

    void onBounds(int width, int height);

    void onVisible(int visible);

    void onAlpha(int alpha);

    void onOrientation(int orientation);

}
