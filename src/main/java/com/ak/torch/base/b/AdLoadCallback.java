/*
 * Receives the outcome of an ad load: a list of parsed ads, one raw JSON object, or a failure code
 * and message.
 */
package com.ak.torch.base.b;

import com.ak.torch.base.c.BaseAd;

import java.util.List;

import org.json.JSONObject;

public abstract interface AdLoadCallback
{
  public abstract void onAdsLoaded(List<BaseAd> ads);
  
  public abstract void onAdLoaded(JSONObject json);
  
  public abstract void onAdFailed(int code, String message);
}
