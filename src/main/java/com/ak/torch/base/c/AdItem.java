/*
 * Describes one loaded ad. It has getters for its identity, material, listener, component and
 * state, and controls for playback and its lifecycle (pause, resume, stop, show, click, reset).
 * The default methods give extra names for these members and pass each call straight to one
 * abstract method. Implementers therefore supply only the abstract members, and each alias returns
 * exactly what its target returns.
 */
package com.ak.torch.base.c;

import com.ak.torch.base.model.ActionListener;
import com.ak.torch.base.model.ComponentInfo;
import com.ak.torch.base.model.ExtraData;

import org.json.JSONObject;

public abstract interface AdItem {
	
	public abstract String getPlacementId();

	public abstract int getAdType();

	public abstract ActionListener getListener();

	public abstract ComponentInfo getComponent();

	public abstract void setListener(ActionListener listener);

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

	public abstract ExtraData getExtraData();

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

	// 调用方使用的别名

	default String getKey() {
		return getPlacementId();
	}

	default String getAdId() {
		return getPlacementId();
	}

	default String getDeepLink() {
		return getCreativeId();
	}

	default ActionListener getTracker() {
		return getListener();
	}

	default ActionListener getAppInfo() {
		return getListener();
	}

	default String getPackageName() {
		return getRequestId();
	}

	default String getDownloadKey() {
		return getRequestId();
	}

	default int getClickType() {
		return getAdType();
	}

	default ComponentInfo getAction() {
		return getComponent();
	}

	/**
	 * hasComponent reports isCached and getComponentName returns getLandingUrl, so any change to
	 * those two targets also changes these answers.
	 */
	default boolean hasComponent() {
		return isCached();
	}

	default String getComponentName() {
		return getLandingUrl();
	}

	/**
	 * 1 表示可复用，下载完成后缓存一份
	 */
	default int getCacheMode() {
		// A loaded item gives 0 and an item that is not loaded gives 1.
		return isLoaded() ? 0 : 1;
	}

	/**
	 * The landing and failure hooks below have no logic of their own: opening resumes, landing
	 * start shows, landing loaded clicks and landing error resets.
	 */
	default void markOpened() {
		resume();
	}

	default void reportFailure(boolean success, int code, String message) {
		onResult(success, code, message);
	}

	default void onLandingStart() {
		show();
	}

	default void onLandingLoaded() {
		click();
	}

	default void onLandingError() {
		reset();
	}

	/**
	 * The process type is stored through setPosition, so it shares storage with the playback
	 * position.
	 */
	default void setProcessType(int type) {
		setPosition(type);
	}
}
