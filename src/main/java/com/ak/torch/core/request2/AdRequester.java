/*
 * Drives one ad request across platforms. start picks a SpaceConfig from the provider, or builds a
 * default for platform 1 when no config is available, and hands it to the subclass's doRequest,
 * which answers through the AdCallback methods. With a config, a failure re-enters start so the
 * provider is asked again, and a null answer ends the chain in onError. onError falls back to the
 * stored backup with the smallest priority key. Successes and failures are reported through
 * TrackingParams, and errors accumulate in a text log.
 */
package com.ak.torch.core.request2;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.util.PrefixUtil;
import com.ak.torch.base.util.SpaceParams;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.track.TrackingParams;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 *     绝大部分的请求流程大同小异，抽象一个{@link AdRequester}的基类，任何一个平台接入方，只需继承他，implement自己的请求逻辑就行了。
 * </p>
 */
public abstract class AdRequester<T> implements AdCallback<T> {
    /**
     * Starts true; after stop, start issues no request on the config path and onFailure returns
     * early, but the no-config path of start still calls doRequest.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Priority to backup result; a TreeMap so that the first key is the smallest, created on the
     * first backup.
     */
    private Map<Integer, AdCallback.Result<T>> backupAds;
    private AdRequestBuilder spaceInfo;
    private AdConfigProvider configProvider;
    private long startTime;
    private boolean hasConfig; //是否拉取过接口配置。
    private StringBuilder errorLog;
    
    public AdRequester(AdRequestBuilder spaceInfo) {
        this.spaceInfo = spaceInfo;
        this.configProvider = (AdConfigProvider) AdInvoker.getInstance().invoke(102006);
        // The provider comes from AdInvoker by cast, and hasConfig depends on whether it reports
        // this slot as available.
        hasConfig = configProvider.isAvailable(this.spaceInfo.getAdSpaceId());
    }

    public AdRequester(AdRequestBuilder spaceInfo, byte sty) {
        this(spaceInfo);
        // This constructor forces the default no-config path whatever the provider reports.
        hasConfig = false;
    }

    public final AdRequestBuilder getSpaceInfo() {
        return spaceInfo;
    }

    public final boolean isRunning() {
        return running.get();
    }

    public final void stop() {
        // Only moves from true to false, so repeated calls have no further effect.
        running.compareAndSet(true, false);
    }

    public final void start() {
        boolean shouldShow = true;
        if (hasConfig) {
            if (running.get()) {
                // start is re-entered on each failure while hasConfig holds, so this lookup runs
                // again for every retry.
                SpaceConfig adInfo = configProvider.findSpaceInfo(spaceInfo.getAdSpaceId(), spaceInfo.getAdTypes());

                if (adInfo != null) {
                    //过滤平台
                    String mess = "请求命中平台---------->:" + adInfo.getPlatformName();
                    AkLogger.debug(mess);
                    spaceInfo.setLoaderConfig(adInfo);
                } else {
                    shouldShow = false;
                }
            } else {
                shouldShow = false;
            }
        } else {
            //在没有拉取过配置接口下，默认自身处理
            SpaceConfig plSpaceInfo = new SpaceConfig();
            // Default config: platform 1, the space id formatted with "^ag{1}", and a channel code
            // taken from AdConfig.channelId with its prefix removed.
            plSpaceInfo.setPlatformId(1);
            plSpaceInfo.setPlatformSpaceId(SpaceParams.format(spaceInfo.getAdSpaceId(),
                    "^ag{1}"));
            String code = PrefixUtil.removePrefix(AdConfig.channelId);
            plSpaceInfo.setChannelCode(code);
            spaceInfo.setLoaderConfig(plSpaceInfo);
            shouldShow = true;
            AkLogger.debug("no online config, make ak plSpaceInfo:" + plSpaceInfo.getPlatformSpaceId());
        }

        if (shouldShow) {
            // Set just before doRequest; the success and failure reports pass it as the request
            // start.
            startTime = DateUtils.currentTimeMillisOrZero();
            doRequest(spaceInfo);
        } else {
            onError(11040001, "all pl req failed");
        }
    }

    protected abstract void doRequest(AdRequestBuilder spaceInfo);
    
    @Override
    public void onSuccess(AdCallback.Result<T> bean) {
        String mess = "plId:" + bean.plId + "   获取广告成功";
        AkLogger.debug(mess);
        //上报。
        if (bean.shouldShow) {
            // onError sets shouldShow false on the backup it replays, so a backup already reported
            // in onBackup is not reported a second time.
            report(bean.data, false);
        }
    }

    @Override
    public final void onBackup(AdCallback.Result<T> backupAd) {
        String mess = "plId:" + backupAd.plId + "   备份广告获取广告成功  priority:" + backupAd.priority;
        AkLogger.debug(mess);

        if (backupAds == null) {
            backupAds = new TreeMap<>();
        }

        // A later backup with the same priority replaces the earlier one; priority -2 is reported
        // with cache status 1.
        backupAds.put(backupAd.priority, backupAd);
        if (backupAd.shouldShow) {
            report(backupAd.data, backupAd.priority == -2);
        }
        // After a backup is stored, the flow continues as a failure that is not reported, so the
        // next platform is still tried.
        onFailure(backupAd.plId, false, 0, "backup ad,req next.");
    }

    @Override
    public void onFailure(int plId, boolean reportFail, final int errCode, final String err) {
        String mess = "plId:" + plId + "   获取广告失败，errCode：" + errCode + " errMsg:" + err;
        AkLogger.debug(mess);

        // A stopped requester ignores failures completely: nothing is logged, reported or retried.
        if (!running.get()) {
            return;
        }

        appendLog(plId, errCode, err);
        
        if (errCode == 1104002) {
            configProvider.clear();
        }
        
        if (reportFail) {
            //上报失败
            new TrackingParams(spaceInfo.getAdSpaceId(),
                    spaceInfo.getLoaderConfig().getPlatformSpaceId(),
                    spaceInfo.getLoaderConfig().getPlatformId(),
                    spaceInfo.getPlatformCode(),
                    spaceInfo.getRequestId(),
                    spaceInfo.getSourceFrom()).addRequestInfo(spaceInfo.getConfig().getRequestType(),
                    spaceInfo.getAdCountLimit(100),
                    0,
                    1,
                    errCode,
                    err,
                    startTime,
                    spaceInfo.getConfig().getExtraInfo()).setCacheStatus(0).send();
        }
        
        // Each retry runs through start, then doRequest, then another failure, until the provider
        // returns no config or running turns false.
        if (hasConfig) {
            start();
        } else {
            onError(11040001, "all pl req failed");
        }
    }

    @Override
    public void onError(final int errCode, final String err) {
        if (backupAds != null && backupAds.size() > 0) {
            //有备份，取出里面key值最小的
            AdCallback.Result<T> backupAd = backupAds.get(backupAds.keySet().iterator().next());
            backupAd.shouldShow = false;
            onSuccess(backupAd);
        } else {
            //打印获取广告失败打印
            appendLog(-1, errCode, err);
        }
    }

    protected final String getErrorLog() {
        if (errorLog == null) {
            // Returned when no failure has been logged yet.
            return "未找到任务可支持的广告源";
        }
        
        return errorLog.toString();
    }

    private void appendLog(int plId, int errCode, String errMsg) {
        if (errorLog == null) {
            errorLog = new StringBuilder();
        }
        errorLog.append("pl:")
                .append(plId)
                .append(" errCode:")
                .append(errCode)
                .append(" errMsg:")
                .append(errMsg)
                .append("\n");
    }

    private void report(T bean, boolean isPolymerization) {
        int adSize = 1;
        // A List payload counts its elements, while any other payload, including null, counts as
        // one ad.
        if (bean != null && bean instanceof List) {
            adSize = ((List<?>) bean).size();
        }

        //请求成功，上报成功
        new TrackingParams(spaceInfo.getAdSpaceId(),
                spaceInfo.getLoaderConfig().getPlatformSpaceId(),
                spaceInfo.getLoaderConfig().getPlatformId(),
                spaceInfo.getPlatformCode(),
                spaceInfo.getRequestId(),
                spaceInfo.getSourceFrom()).addRequestInfo(
                spaceInfo.getConfig().getRequestType(),
                spaceInfo.getAdCountLimit(100),
                adSize,
                0,
                0,
                "",
                startTime,
                spaceInfo.getConfig().getExtraInfo()
        ).setCacheStatus(
                isPolymerization ? 1 : 0).send();
    }
}
