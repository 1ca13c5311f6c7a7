/*
 * Holds the 200 by 200 size the loader requests and PendantAdView requires of the image.
 */
package com.ak.torch.core.loader.view.pendant;

import com.ak.torch.core.loader.view.SizeInfo;

public final class PendantConstants
{
    public static final SizeInfo size = new SizeInfo(200, 200);
}
