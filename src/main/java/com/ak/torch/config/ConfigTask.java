/*
 * Runs a repeating task that fetches the platform config from the server and saves the data field
 * of a successful reply. isActive is the only way to create the task and schedules a new instance
 * each time it is called. Each run uses ConfigFetcher, and the callback passes accepted data to
 * ConfigManager.save, which ConfigStorage parses later. AdConfig here is the
 * com.ak.torch.base.config class, not the parser in this package.
 */
package com.ak.torch.config;

import android.text.TextUtils;

import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpTask;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.StoragePaths;
import com.lucan.ajtools.annotations.AJDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时从服务端拉取平台配置文件并保存
 */
public final class ConfigTask extends SingleRunTask {


    private ConfigManager configManager;

    @AJDebug
    private ConfigTask() {
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours.
        super("profile_task", 12 * 60 * 60 * 1000L);
        AkLogger.debug("配置文件：----------计时器启动,现在执行一次-debug，" + (1000L * 60 * 60 * 6) + "毫秒后继续执行---------------");

        // The run period is 21,600,000 ms (6 hours), and the repeat count of Integer.MAX_VALUE
        // keeps the task repeating.
        setPeriod(1000L * 60 * 60 * 6);
        setRepeatCount(Integer.MAX_VALUE);


        configManager = new ConfigManager();
    }

    public static void isActive() {
        TaskScheduler.getInstance().schedule2(new ConfigTask());
    }

    @Override
    protected final void onRun() {
        // No request is sent until a channelId is set; RequestParams sends this same value as
        // agappkey.
        if (TextUtils.isEmpty(AdConfig.channelId)) {
            return;
        }

        HttpCallback listener = new HttpCallback() {
            @Override
            public final void onData(int statusCode, byte[] byteData) {
                if (statusCode == 200) {
                    try {
                        // The body is decoded with the platform default charset.
                        String result = new String(byteData);
                        AkLogger.debug("配置文件data：" + result);
                        JSONObject jsonMsg = new JSONObject(result);
                        String errMsg = jsonMsg.optString("message");
                        int errCode = jsonMsg.optInt("code");
                        // Only code 10000 saves anything. The data field is stored as text, so
                        // with any other code the previous config stays in place.
                        if (errCode == 10000) {
                            JSONObject jsonData = jsonMsg;
                            configManager.save(jsonData.optString("data"));
                        } else {
                            new StringBuilder("配置文件：errorCode：").append(errCode).append(" , errorMsg:  ").append(errMsg);
                        }
                    } catch (JSONException t) {
                        AkLogger.debug("配置文件数据解析异常");
                    }
                } else {
                    AkLogger.debug("配置文件数据解析异常");
                }
            }

            @Override
            public final void onComplete(HttpTask task, int stateCode) {
                // Completion and failure both call checkStateFile.
                ConfigTask.this.checkStateFile();
                AkLogger.debug("配置文件：" + "stateCode：" + stateCode);
            }

            @Override
            public final void onFailure(HttpTask task, Throwable failure, String errMsg) {
                ConfigTask.this.checkStateFile();
                AkLogger.debug("配置文件" + errMsg);
            }

            @Override
            public final void onRetry(HttpTask task) {
            }
        };

        ConfigFetcher fetcher = new ConfigFetcher(listener);
        fetcher.fetch();
    }

    @Override
    protected final String getBaseDir() {
        return StoragePaths.getSingleDir();
    }
}
