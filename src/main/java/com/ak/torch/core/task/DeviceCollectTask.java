/*
 * Collects a device snapshot and sends it once per SingleRunTask period. isActive schedules the
 * task with a 20-second delay. onRun builds a DeviceParams with the common channel fields, adds
 * hardware, battery, network, Wi-Fi scan and installed user app data, and posts it to the collect
 * endpoint. TrackCallback handles the response, so a failed send can be cached for reupload.
 */
package com.ak.torch.core.task;

import android.content.pm.PackageInfo;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.schedule.SingleRunTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.BatteryMonitor;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.track.DeviceParams;
import com.ak.torch.core.track.TrackCallback;
import com.ak.torch.core.track.TrackRequests;

import org.json.JSONArray;

/**
 * 每天上报一次设备信息
 */
public final class DeviceCollectTask extends SingleRunTask {

    private DeviceCollectTask() {
        super("device_collect", 24 * 60 * 60 * 1000L);
        setDelay(20 * 1000L);
    }

    /**
     * Schedules a new DeviceCollectTask and returns nothing.
     */
    public static void isActive() {
        TaskScheduler.getInstance().schedule2(new DeviceCollectTask());
    }

    @Override
    protected void onRun() {
        try {
            DeviceParams params = new DeviceParams().putChannelFields();
            params.put("manufacturer", DeviceInfo.getManufacturer());
            params.put("locale", DeviceInfo.getLocale());
            params.put("tablet", DeviceInfo.isTablet(AppContext.getContext()));
            params.put("operatortype", DeviceInfo.getOperatorType());
            params.put("cellid", DeviceInfo.getCellId());
            params.put("cpucount", DeviceInfo.getCpuCount());
            params.put("cpumodel", DeviceInfo.getCpuModel());
            params.put("cpufreq", DeviceInfo.getCpuMaxFreq());
            params.put("memory", DeviceInfo.getTotalMemory());
            params.put("storage", DeviceInfo.getStorageSize());
            params.put("battery", BatteryMonitor.getInstance().getLevel());
            params.put("plugged", BatteryMonitor.getInstance().getPlugged());
            params.put("ssid", NetworkUtils.getConnectedSsid());
            params.put("rssi", NetworkUtils.getConnectedRssi());
            params.put("wifis", NetworkUtils.getWifiScanJson());
            // Only package names are sent, one string per app, in the order PackageUtils returns
            // them.
            JSONArray apps = new JSONArray();
            for (PackageInfo info : PackageUtils.getInstalledUserApps()) {
                apps.put(info.packageName);
            }
            params.put("apps", apps);
            // Sent as a POST body without gzip or retry, on a thread tagged torch_collect.
            TrackRequests.buildAndSend("https://sdkcloud.example/collect", params.toString(), true, false, false, "torch_collect", new TrackCallback());
        } catch (Throwable e) {
            // Any failure, including a JSONException from putChannelFields, drops this run's
            // report and is only logged.
            AkLogger.error(e);
        }
    }

    @Override
    protected String getBaseDir() {
        return StoragePaths.getSingleDir();
    }
}
