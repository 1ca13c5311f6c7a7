// Stand-in for the Xiaomi Mimo SDK set-up; the vendor's SDK is not available.
package com.ak.torch.plxiaomisdk;

public final class MiConfig {
    public static void a(String manifest) {
    }
}
