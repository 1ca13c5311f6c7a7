// Stand-in for the vivo SDK set-up; the vendor's SDK is not available.
package com.ak.torch.plvivosdk;

public final class VivoConfig {
    public static void a(String manifest) {
    }
}
