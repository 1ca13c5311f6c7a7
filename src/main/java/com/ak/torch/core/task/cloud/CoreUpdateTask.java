/*
 * Posts app, SDK and device details as JSON to a cloud endpoint and stores the switch settings
 * that come back. The task is registered under a name with a one-day interval in milliseconds, and
 * schedule() hands each new instance to the task scheduler. onRun builds and submits the request
 * with this object as listener, so the reply arrives in onData. onData writes the default-core
 * flag to a shared preference file and then passes the whole switch object to SwitchCache, which
 * later readers query. Failures are sent to ErrorReporter with codes derived from fixed bases.
 */
package com.ak.torch.core.task.cloud;

import android.content.SharedPreferences;
import android.util.Log;

import com.ak.base.context.AppContext;
import com.ak.base.http.HttpCallback;
import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpRequest;
import com.ak.base.http.HttpTask;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.track.ErrorReporter;

import java.nio.charset.Charset;

import org.json.JSONObject;

public final class CoreUpdateTask extends SingleRunTask implements HttpCallback {
    private CoreUpdateTask() {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
        super("core_update", 24 * 60 * 60 * 1000L);
        setDelay(10L);
    }

    @Override
    protected String getBaseDir() {
        return StoragePaths.getSingleDir();
    }

    public static void schedule() {
        // The constructor is private, so new instances are created only here.
        TaskScheduler.getInstance().schedule2(new CoreUpdateTask());
    }

    @Override
    protected void onRun() {
        String url = "https://sdkcloud.example";
        // Any failure while building or submitting the request is only logged, and no listener
        // callback fires for that attempt.
        try {
            JSONObject obj = new JSONObject();
            obj.put("pver", 1);
            obj.put("channelid", 7);
            obj.put("sdkv", AdConfig.getSdkVersion());
            obj.put("sdkcorev", "3107");
            obj.put("appname", PackageUtils.getAppName(AppContext.getContext().getPackageName()));
            obj.put("apppkg", AppContext.getContext().getPackageName());
            obj.put("appv", PackageUtils.getVersionName(AppContext.getContext().getPackageName()));
            obj.put("appvc", PackageUtils.getVersionCode(AppContext.getContext().getPackageName()));
            obj.put("os", 1);
            obj.put("osv", DeviceInfo.getOsVersion());
            obj.put("imei", DeviceInfo.getDeviceId2());
            obj.put("m2id", DeviceInfo.getUniqueId());
            obj.put("model", DeviceInfo.getModel());
            obj.put("brand", DeviceInfo.getBrand());
            obj.put("net", NetworkUtils.getNetworkType());
            obj.put("carrier", DeviceInfo.getOperator());
            // The body is the JSON text; onRetry below is empty, so retries cause no extra work in
            // this class.
            HttpRequest request = new HttpRequest(url, obj.toString());
            request.enableRetry();
            HttpPostTask post = new HttpPostTask(request);
            post.setListener(this);
            HttpExecutor.getInstance().execute(post);
        } catch (Throwable e) {
            AkLogger.error(e);
        }
    }

    @Override
    public void onRetry(HttpTask httpTask) {
    }

    @Override
    public void onData(int code, byte[] bytes) {
        try {
            CloudSwitchConfig adCloudConfig = new CloudSwitchConfig();
            // The reply is decoded with the platform default charset. Malformed JSON throws and
            // goes to the catch, which reports code 10012000 with the stack trace.
            JSONObject _data = new JSONObject(new String(bytes, Charset.defaultCharset()));
            JSONObject switchConfig = _data.optJSONObject("switch");
            // The switch object is stored even when it is null. SwitchCache.save ignores null and
            // keeps the previous cache.
            adCloudConfig.setSwitches(switchConfig);
            if (switchConfig != null) {
                boolean cuSwitch = switchConfig.optBoolean("CUSBROWSER");
                boolean defaultCoreSwitch = switchConfig.optBoolean("DEFAULTCORE");
                // Only DEFAULTCORE is copied into the config; optBoolean gives false when the key
                // is missing.
                adCloudConfig.setDefaultCore(defaultCoreSwitch);
                boolean coreSwitch = switchConfig.optBoolean("CORE");
            }
            // optJSONObject returns null when "update" is absent, so the preference write
            // and SwitchCache.save still run.
            JSONObject updateConfig = _data.optJSONObject("update");
            if (updateConfig != null) {
                String sdkUrl = updateConfig.optString("sdk_url");
                String md5 = updateConfig.optString("md5");
                int ver = updateConfig.optInt("ver");
            }
            boolean isDefaultCore = adCloudConfig.isDefaultCore();
            SharedPreferences sp = AppContext.getSharedPreferences2("torch_sdk_config");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("default_core_switch", isDefaultCore);
            // commit writes synchronously, so the preference is on disk before the switches are
            // cached.
            editor.commit();
            SwitchCache.save(adCloudConfig.getSwitches());
        } catch (Throwable e) {
            String error = Log.getStackTraceString(e);
            new ErrorReporter(10012000, error).report();
        }
    }


    @Override
    public void onComplete(HttpTask task, int statusCode) {
        // The reported code is the base plus the status, so status 200 gives 10010200.
        reportFailure(statusCode, "OnRequestListenerFailed");
    }

    @Override
    public void onFailure(HttpTask task, Throwable error, String msg) {
        // Exceptions use pid 0, so the code is exactly 10010000 and the listener message is
        // appended to the text.
        reportFailure(0, "OnRequestListenerException:" + msg);
    }

    private static void reportFailure(int pid, String exception) {
        int errorCode = 10010000;

        new ErrorReporter(errorCode + pid, exception).report();
    }
}
