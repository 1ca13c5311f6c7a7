/*
 * Supplies per-slot platform configuration: lookup by slot and ad types, an availability check,
 * and reset.
 */
package com.ak.torch.core.request2;

import com.ak.torch.base.c.SpaceConfig;

import java.util.List;

public interface AdConfigProvider {
    SpaceConfig findSpaceInfo(String slotId, List<Integer> targetTypes);
    boolean isAvailable(String slotId);
    void clear();
}
