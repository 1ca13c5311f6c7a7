package com.ak.torch.base.c;

import org.json.JSONObject;

/**
 * One ad's data plus its show, click and playback controls. BaseAd gets one from createAdData and
 * copies many of its values into an AdRecord when it is built.
 */
public abstract interface AdItem {
	
	public abstract String getPlacementId();

	public abstract int getAdType();

	public abstract AdRecordTracker getListener();

	public abstract AdComponent getComponent();

	public abstract void setListener(AdRecordTracker listener);

	public abstract AdMaterial getMaterial();

	public abstract String getParam(String key);

	public abstract void setAdStatus(int status);

	public abstract void setVideoState(int state);

	public abstract void setProgress(int progress);

	public abstract void setPosition(int position);

	public abstract String getAppName();

	public abstract int getDisplayType();

	public abstract boolean isVideoAd();

	public abstract boolean isCached();

	public abstract String getLandingUrl();

	public abstract int getAppStatus();

	public abstract String getRequestId();

	public abstract int getIndex();

	public abstract AdExtraData getExtraData();

	public abstract JSONObject getRawJson();

	public abstract String getCreativeId();

	public abstract boolean isClickable();

	public abstract boolean isExpired();

	public abstract void pause();

	public abstract void resume();

	public abstract void stop();

	public abstract void show();

	public abstract void click();

	public abstract void reset();

	public abstract String getSourceType();

	public abstract long getTimestamp();

	public abstract void onResult(boolean success, int code, String message);

	public abstract int getCount();

	public abstract boolean isSkippable();

	public abstract boolean isLoaded();
}
