/*
 * Moves a container's children into another container and then nests that container inside the
 * first.
 */
package com.ak.base.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    public static void moveChildren(ViewGroup viewGroup, ViewGroup viewGroup2) {
        // Nothing happens if either group is null or the source has no children, and in that case
        // viewGroup2 is not added.
        if (viewGroup != null && viewGroup2 != null && viewGroup.getChildCount() != 0) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Index 0 is always taken because each removal shifts the rest down. Example:
                // children A, B, C move to viewGroup2 in the order A, B, C.
                View childAt = viewGroup.getChildAt(0);
                if (childAt != null) {
                    viewGroup.removeView(childAt);
                    viewGroup2.addView(childAt);
                }
            }
            // viewGroup2 must have no parent at this point, or Android's addView throws;
            // afterwards it is the only child of viewGroup.
            viewGroup.addView(viewGroup2);
        }
    }
}
