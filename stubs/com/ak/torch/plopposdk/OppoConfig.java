// Stand-in for the OPPO SDK set-up; the vendor's SDK is not available.
package com.ak.torch.plopposdk;

public final class OppoConfig {
    public static void a(String manifest, Object extra) {
    }
}
