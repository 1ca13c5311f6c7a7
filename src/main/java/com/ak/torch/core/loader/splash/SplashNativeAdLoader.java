/*
 * Requests a single splash ad and races it against a timeout. loadAds registers the request id as
 * pending, arms a Timer for maxWaitTime and starts an AdRequester. The timer, onSuccess and
 * onError each call claimRequest, whose compare-and-set lets only the first of them report to the
 * listener and record cost. If the timer fires after the inner request exists it only cancels that
 * request; otherwise it reports the timeout itself.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.c.AdRecord;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.request2.AdCallback;
import com.ak.torch.core.request2.AdRequester;
import com.ak.torch.core.request2.IndexedAdRequester;
import com.ak.torch.core.task.cloud.SwitchCache;
import com.ak.torch.core.track.TrackingParams;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description：开屏加载器，一次只能请求一条开屏
 */
public final class SplashNativeAdLoader implements TorchNativeSplashAdLoader {

	TorchAdLoaderListener<TorchNativeSplashAd> listener;
	private TorchAdSpace adSpace;
	Timer timeoutTimer;
	private long startTime;
	/**
	 * Maps request ids to a flag that turns true once an outcome has been reported for that id.
	 */
	private Map<String, AtomicBoolean> pendingRequests = new HashMap<String, AtomicBoolean>();
	/**
	 * Set in doRequest; the timer uses it to choose between cancelling the running request and
	 * reporting a timeout.
	 */
	IndexedAdRequester splashAdTask;
	//是否只加载缓存
	int loadType = 0;
	private long maxWaitTime = 3000;

	public SplashNativeAdLoader(TorchAdSpace adSpace, TorchAdLoaderListener<TorchNativeSplashAd> listener) {
		this.listener = listener;
		this.adSpace = adSpace;
		// Cost is measured from construction, not from loadAds.
		this.startTime = DateUtils.currentTimeMillisOrZero();
	}


	@Override
	public final void loadAds() {
		AdRequestBuilder requestBuilder = new AdRequestBuilder(7)
				.setAdSpace(adSpace)
				.setSourceFrom(5);
		if(loadType == 1){
			requestBuilder.setAdTypes(AdPlatformLists.getCachePlatforms());
		}else {
			requestBuilder.setAdTypes(AdPlatformLists.getBannerPlatforms());
		}
		// Captured for the timer, which runs outside the requester and cannot ask it for its id.
		final String requestId = requestBuilder.getRequestId();
		pendingRequests.put(requestBuilder.getRequestId(), new AtomicBoolean(false));
		AppContext.runOnUiOrBackground(new Runnable() {
			@Override
			public void run() {
				timeoutTimer = new Timer();
				try {
					timeoutTimer.schedule(new TimerTask() {
						@Override
						public void run() {

							if (splashAdTask != null) {
								splashAdTask.cancel();
							} else {//如果连请求都没开始，那就是超时
								if (claimRequest(requestId)) {
									reportCost(false, null);
									AppContext.runOnUiOrBackground(new Runnable() {
										@Override
										public void run() {
											if (listener != null) {
												listener.onAdLoadFailed(11000013, "splash_time_out");
											}
										}
									});
								}
							}
						}
					}, maxWaitTime);
				} catch (Throwable t) {
					AkLogger.error(t);
				}
			}
		});


		new AdRequester<TorchNativeSplashAd>(requestBuilder) {
			@Override
			protected void doRequest(AdRequestBuilder newBuilder) {
				splashAdTask = (IndexedAdRequester) AdInvoker.getInstance().invoke(102010, newBuilder, loadType, this);
			}

			@Override
			public final void onSuccess(final AdCallback.Result<TorchNativeSplashAd> result) {
				// The timer is cancelled before the claim, so a success or error that loses the
				// race still stops the timeout.
				if(timeoutTimer != null){
					timeoutTimer.cancel();
					timeoutTimer.purge();
					timeoutTimer = null;
				}

				if (!claimRequest(this.getSpaceInfo().getRequestId())) {
					return;
				}
				if (!isRunning()) {
					return;
				}
				stop();
				super.onSuccess(result);
				reportCost(true, result.data.getINativeAdapter().getTkBean());
				AppContext.runOnUiOrBackground(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAdLoadSuccess(result.data);
						}
					}
				});
			}

			@Override
			public final void onError(final int error, String msg) {
				if(timeoutTimer != null){
					timeoutTimer.cancel();
					timeoutTimer.purge();
					timeoutTimer = null;
				}
				super.onError(error, msg);
				if (!isRunning()) {
					return;
				}
				stop();
				String spaceId = this.getSpaceInfo().getRequestId();
				final String errorMsg = getErrorLog();
				if (!claimRequest(spaceId)) {
					return;
				}
				reportCost(false, null);

				AppContext.runOnUiOrBackground(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAdLoadFailed(error, errorMsg);
						}
					}
				});
			}

		}.start();
	}

	@Override
	public final void destroy() {
	}

	/**
	 * @param requestId ignore duplicate signal
	 */
	final boolean claimRequest(String requestId) {
		AtomicBoolean value = pendingRequests.get(requestId);
		return value.compareAndSet(false, true);
	}

	@Override
	public final TorchNativeSplashAdLoader setLoadType(int type) {
		this.loadType = type;
		return this;
	}

	@Override
	public final TorchNativeSplashAdLoader setMaxWaitTime(long timeInMilliSecond) {
		// Example: 1000 ms becomes 950 and 199 becomes 150; 200 also gives 150, through the second
		// branch.
		if (timeInMilliSecond < 200) {
			this.maxWaitTime = 150;
		} else {
			this.maxWaitTime = timeInMilliSecond - 50;
		}
		return this;
	}

	final void reportCost(boolean isSuccess, AdRecord tkBean) {
		// Sends only when the splash_cost switch in SwitchCache is on. With an ad record the
		// timing is attached to that record; otherwise it goes to the space id.
		if (SwitchCache.getBoolean("splash_cost", false)) {
			if (tkBean != null) {
				new TrackingParams(tkBean, 100, 0, 0).setCacheType(tkBean.getCacheType())
						.addSplashTime(isSuccess, startTime, DateUtils.currentTimeMillisOrZero()).send();
			} else {
				new TrackingParams(adSpace.getmAdSpaceId()).addSplashTime(isSuccess, startTime, DateUtils.currentTimeMillisOrZero()).send();
			}
		}
	}
}
