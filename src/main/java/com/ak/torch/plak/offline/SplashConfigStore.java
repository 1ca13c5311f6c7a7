/*
 * Keeps one SplashConfig per formatted ad space id in a process-wide map, each backed by its own
 * JSON prefs file. A config stores the polling interval and start offset in seconds and the last
 * request time in milliseconds. It turns these into the interval and next-request delay used by
 * the offline scheduler.
 */
package com.ak.torch.plak.offline;

import com.ak.base.io.JsonPrefs;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.task.cloud.SwitchCache;

import java.util.HashMap;
import java.util.Map;

public final class SplashConfigStore {
    private static SplashConfigStore instance = new SplashConfigStore();

    /**
     * Entries are created on first lookup and never removed.
     */
    private Map<String, SplashConfig> configs = new HashMap<>();

    public static SplashConfigStore getInstance() {
        return instance;
    }

    private SplashConfigStore() {
    }

    public final SplashConfig getConfig(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        SplashConfig config = new SplashConfig(key);
        configs.put(key, config);
        return config;
    }


    public final class SplashConfig extends JsonPrefs {
        private String adSpaceId;

        public SplashConfig(String adSpaceId) {
            // Each id has its own prefs file in the shared directory, and every key also carries
            // the id.
            super(StoragePaths.getSharedDir(), "splash_conf_" + adSpaceId);
            this.adSpaceId = adSpaceId;
        }


        public final void setPollingInterval(int value) {
            putInt("polling_interval_" + adSpaceId, value);
            commit();
        }


        public final void setPollingStart(int value) {
            putInt("polling_start_" + adSpaceId, value);
            commit();
        }


        /**
         * 获取轮询间隔（毫秒）
         */
        public final long resolveFileName() {
            // 配置的轮询间隔（秒）
            int interval = getInt("polling_interval_" + adSpaceId, -1);
            AkLogger.debug("getPollingInterval:" + interval + "    polling_interval_" + adSpaceId);
            // A missing or non-positive interval falls back to the "offline_interval" switch in
            // hours, which itself falls back to 4, giving 14,400,000 ms. A stored value of 600
            // seconds gives 600,000 ms.
            if (interval <= 0) {
                int time = SwitchCache.getInt("offline_interval", 4);  //默认4小时
                if (time <= 0) time = 4;
                return time * 3600000L;
            }
            return interval * 1000L;
        }

        /**
         * 计算距下次请求的延迟时间（毫秒）
         */
        public final long getNextRequestDelay() {
            long lastRequestTime = getLong("last_req_time_" + adSpaceId);
            // Start of today, parsed back from today's yyyyMMdd date; the next day's start is
            // computed the same way with offset 1.
            long startTimestamp = DateUtils.parseTimestamp("yyyyMMdd", DateUtils.formatDate("yyyyMMdd", 0));
            long currentTs = DateUtils.currentTimeMillisOrZero();
            // If no request was made today, the next one is due polling-start seconds after the
            // start of the day. If that moment has passed, the delay is 30,000 ms; for example,
            // with the default 30 seconds and a current time of 09:00, the delay is 30,000 ms.
            if (lastRequestTime < startTimestamp) {
                if (currentTs > startTimestamp + getPollingStartMillis()) {
                    return 1000L * 30;
                }
                return startTimestamp + getPollingStartMillis() - currentTs;
            }
            // A next due time past tomorrow's start moves to tomorrow's polling start, and an
            // overdue time gives 30 seconds. For example, a last request at 10:00 with a 4-hour
            // interval, checked at 11:00, gives 14:00 minus 11:00, which is 10,800,000 ms.
            long requestFetchTime = lastRequestTime + resolveFileName();
            long nextStartTimestamp = DateUtils.parseTimestamp("yyyyMMdd", DateUtils.formatDate("yyyyMMdd", 1));
            if (requestFetchTime > nextStartTimestamp) {
                return nextStartTimestamp + getPollingStartMillis() - currentTs;
            }
            if (requestFetchTime < currentTs) {
                return 1000L * 30;
            }
            return requestFetchTime - currentTs;
        }

        private long getPollingStartMillis() {
            // Defaults to 30 seconds when unset.
            int interval = getInt("polling_start_" + adSpaceId, 30);
            return interval * 1000L;
        }

        public final void saveLastRequestTime() {
            // Committed at once, so a manager created later reads the same value from the prefs
            // file.
            putLong("last_req_time_" + adSpaceId, DateUtils.currentTimeMillisOrZero());
            commit();
        }

    }
}
