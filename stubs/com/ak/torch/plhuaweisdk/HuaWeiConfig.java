// Stand-in for the Huawei HiAd SDK set-up; the vendor's SDK is not available.
package com.ak.torch.plhuaweisdk;

public final class HuaWeiConfig {
    public static void d() {
    }
}
