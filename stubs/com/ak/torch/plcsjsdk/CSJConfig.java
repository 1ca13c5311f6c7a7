// Stand-in for the CSJ SDK set-up; the vendor's SDK is not available.
package com.ak.torch.plcsjsdk;

public final class CSJConfig {
    public static void a(String manifest) {
    }
}
