/*
 * One scheduled run of offline splash fetching for a manager's ad space. Each run removes date
 * folders that compare as expired against today, starts a fetch of new ads, records the request
 * time and asks the manager to schedule the next run. Each run therefore queues its own successor.
 */
package com.ak.torch.plak.offline;

import com.ak.base.io.FileUtils;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.AdPlatformLists;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.AdRequestParams;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.base.util.SpaceParams;

import java.io.File;
import java.text.ParseException;

/**
 * 请求任务
 */
final class OfflineSplashTask extends SingleRunTask {
    final OfflineSplashManager manager;

    OfflineSplashTask(OfflineSplashManager manager, String name, long interval, boolean lastRequestEnabled) {
        super(name, interval, lastRequestEnabled);
        this.manager = manager;
    }

    @Override
    protected final String getBaseDir() {
        return StoragePaths.getSingleDir() + "single_process_";
    }

    @Override
    protected final void onRun() {
        // 删除过期日期的文件夹
        File file = new File(StoragePaths.getChildDir(manager.adSpace.getmAdSpaceId()));
        // listFiles returns null when the directory is missing or unreadable, and cleanup is then
        // skipped.
        File[] files = file.listFiles();
        if (null != files) {
            for (File f : files) {
                try {
                    // A folder is deleted recursively only when comparing today's yyyy-MM-dd date
                    // with its name returns 1. A ParseException is printed and that folder is
                    // kept.
                    int compare = DateUtils.compareDates(DateUtils.formatDate("yyyy-MM-dd", 0), f.getName(),
                            "yyyy-MM-dd");
                    if (compare == 1) {
                        FileUtils.deleteRecursively(f);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // 请求广告数据
        AdRequestBuilder request = new AdRequestBuilder(7);
        request.setSourceFrom(5);
        request.setAdTypes(AdPlatformLists.getCachePlatforms());
        request.setAdSpace(manager.adSpace);
        AdRequestParams params = new AdRequestParams();
        params.applyDefaults();
        request.setConfig(params);
        SpaceConfig loaderConfig = new SpaceConfig();
        loaderConfig.setType(1);
        loaderConfig.setChannelId(SpaceParams.format(AdConfig.channelId, "^ag{1}"));
        loaderConfig.setAdSpaceId(SpaceParams.format(manager.adSpace.getmAdSpaceId(), "^ag{1}"));
        request.setLoaderConfig(loaderConfig);

        new OfflineSplashFetchTask(this, request).start();

        // The time must be saved before rescheduling, because getNextRequestDelay reads it. The
        // next run then lands one polling interval after this one, for example 4 hours later with
        // the default interval.
        manager.config.saveLastRequestTime();
        manager.schedule(false, true);
    }
}
