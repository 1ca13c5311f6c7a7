/*
 * Provides the process-wide singleton that starts the ad SDK once, plus static entry points that
 * forward calls to AdInvoker by numeric code. init must run first: it stores the context in
 * AppContext, which ActivityChecker reads, then installs crash reporting, sets up logging, loads
 * modules, schedules tasks and initializes images last. The static bridge, credential and listener
 * methods keep no state of their own and only forward to AdInvoker, AppEventHandler, AdConfig or
 * LeaveAppNotifier.
 */
package com.ak.torch.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.image.ImageManager;
import com.ak.base.log.AkLogger;
import com.ak.base.log.TagProvider;
import com.ak.base.utils.BatteryMonitor;
import com.ak.base.utils.LocationHelper;
import com.ak.base.utils.PackageUtils;
import com.ak.download.DownloadConfig;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.module.ModuleLoader;
import com.ak.torch.base.notify.NotificationConfig;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.bridge.AdInvoker;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.loader.splash.WifiDownloadScheduler;
import com.ak.torch.core.report.PendingEventReporter;
import com.ak.torch.core.task.CacheCleanTask;
import com.ak.torch.core.task.CrashReporter;
import com.ak.torch.core.task.DeviceCollectTask;
import com.ak.torch.core.task.cloud.CoreUpdateTask;
import com.ak.torch.core.track.AppEventHandler;
import com.ak.torch.core.track.reupload.LogReuploadTask;
import com.ak.torch.core.uninstall.UninstallMonitor;
import com.ak.torch.shell.leave.LeaveAppListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 描述：torch的核心类
 */

public class Core implements TagProvider {
    public static Core getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        static Core instance = new Core();
    }

    private Core() {
    }

    /**
     * Set only by reInitSDK; once true, later init calls only refresh the stored context.
     */
    private boolean initialized = false;

    /**
     * 初始化 sdk
     *
     * @param context App Context
     */
    public final void init(Context context) {
        // reInitSDK stores the context on every call, so a second init with another context
        // replaces AppContext's context but skips all setup below.
        if (reInitSDK(context)) {
            return;
        }
        AkLogger.info("reInitSDK return");

        CrashReporter.install();

        // logger
        AkLogger.setTagProvider(this);

        // 调试模式下输出运行环境自检信息
        if (AdConfig.logEnabled) {
            // The inspection report is built only when AdConfig.logEnabled is set and records the
            // context, package, files directory, provider authority and whether TorchActivity is
            // declared.
            StringBuilder builder = new StringBuilder();
            builder.append(" \n-------------------SDK Runtime inspection start-------------------\n");
            if (context == null) {
                builder.append("[devContext] null\n");
            } else {
                builder.append("[devContext]").append(context).append("\n[package Name]")
                        .append(context.getPackageName()).append("\n");
                Context appContext = context.getApplicationContext();
                if (appContext == null) {
                    builder.append("[appContext] null\n");
                } else {
                    builder.append("[appContext]").append(appContext).append("\n[private file dir]")
                            .append(appContext.getFilesDir()).append("\n");
                }
                String authorities = PackageUtils.getProviderAuthority(
                        "com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
                builder.append("[TorchProvider Authorities]").append(authorities).append("\n");
                // ActivityChecker reads the context that reInitSDK stored at the start of init.
                builder.append("[TorchActivity is reg]")
                        .append(ActivityChecker.isRegistered("com.ak.torch.shell.landingpage.TorchActivity"))
                        .append("\n");
            }
            builder.append("-------------------SDK Runtime inspection end-------------------\n");
            AkLogger.debug(builder.toString());
        }

        // 加载外部 module
        ModuleLoader.getInstance();
        ModuleLoader.loadModules();

        // 是否安装了调试工具
        boolean hasDebugTools = false;
        try {
            hasDebugTools = PackageUtils.isPackageInstalled("com.ak.debug.tools");
        } catch (Throwable e) {
            // 无法判断时按未安装处理
        }
        // Logging is on when the debug tools package is installed or logEnabled is set; a failed
        // package check counts as not installed.
        AkLogger.setEnabled(hasDebugTools || AdConfig.logEnabled);
        AkLogger.info("isDebugModel:" + AdConfig.logEnabled + ",isTestAd:" + AdConfig.debugEnabled
                + ",hasDebugTools:" + hasDebugTools);

        // init download
        DownloadConfig.init("AKTorchDownload.db", "AKTorchDownload");

        // 配置通知行为
        NotificationConfig.configure("torch");

        // config basic info
        AdConfig.getFingerPrint();

        // 预取定位
        LocationHelper.getLastKnownLocation();
        LocationHelper.requestLocation("network");

        // task
        // 注册 CoreTask
        CoreUpdateTask.schedule();
        BatteryMonitor.getInstance();
        // 注册 DeviceCollectTask
        DeviceCollectTask.isActive();
        CacheCleanTask.schedule();
        UninstallMonitor.start();
        // AdInvoker code 103001 runs with no arguments and its result is ignored.
        AdInvoker.getInstance().invoke(103001);

        // 激活日志重传机制
        LogReuploadTask.tryAcquire();

        //预下载 app 资源
        WifiDownloadScheduler.getInstance();

        //尝试上报曾经失败的事件
        PendingEventReporter.reportPendingEvents();

        //集成了 pulllive 模块时尝试拉活
        try {
            // Optional module: the class is looked up by name, its static getInstance is invoked
            // with a null receiver and pullToLive is called on the returned object; if the class
            // is absent, the exception only prints a stack trace and init carries on.
            Class<?> claz = Class.forName("com.ak.torch.pulllive.PullLiveManager");
            Object object = claz.getMethod("getInstance").invoke(null);
            Method action = claz.getMethod("pullToLive");
            action.invoke(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        AkLogger.info("initSDK");
        //init image
        ImageManager.init(context);
    }

    /**
     * 判断 sdk 是否已经初始化过
     *
     * @param context App Context
     * @return 已初始化过返回 true
     */
    private boolean reInitSDK(Context context) {
        // The context is stored before the initialized check, so every call updates it.
        AppContext.setContext(context);
        if (initialized) return true;
        initialized = true;
        return false;
    }

    /**
     * 创建播放器对象，只针对 4.0 版本才有效果
     */
    public static BridgeObject createVideoBridge(Activity context, String
            id, boolean isEnableSound) {
        // SDK_INT above 13 means API level 14 or newer; older devices get null after a debug log,
        // so callers must handle a null bridge.
        if (Build.VERSION.SDK_INT > 13) {
            return (BridgeObject) AdInvoker.getInstance()
                    .invoke(103004, context, id, isEnableSound);
        }
        AkLogger.debug("视频广告播放器仅支持 Android 4.0 及以上版本");
        return null;
    }

    /**
     * 内核方法调用统一入口方法
     *
     * @param params 入参
     * @return 反射调用的内核方法的返回值
     */
    public static Object invokeCoreMethod(Object... params) {
        // The whole varargs array is passed as arguments of code 103002 and the result is returned
        // unchanged.
        return AdInvoker.getInstance().invoke(103002, params);
    }

    /**
     * 内核方法回调统一入口方法
     *
     * @param params 入参
     * @return 反射调用的内核方法的返回值
     */
    public static Object dispatchCall(Object... params) {
        // Unlike invokeCoreMethod, this goes through AppEventHandler rather than AdInvoker.
        return AppEventHandler.dispatchEvent(params);
    }


    /**
     * 创建与Activity关联的 ActivityBridge
     *
     * @param key Landing type key
     * @return {@link ActivityBridge} 活动桥接类
     */
    public static ActivityBridge getActivityBridge(int key) {
        // Key 4 uses code 8004 and every other key uses 103003; both pass the key, and a result
        // that is not an ActivityBridge throws ClassCastException.
        return key == 4 ? (ActivityBridge) AdInvoker.getInstance().invoke(8004, key) :
                (ActivityBridge) AdInvoker.getInstance().invoke(103003, key);
    }


    /**
     * 校验 appId 和 appKey
     *
     * @param appId  AppId
     * @param appKey AppKey
     * @return true 成功验证
     */
    public static boolean verifyCredentials(String appId, String appKey) {
        // The Object result is unboxed to boolean, so a null result throws NullPointerException
        // and a non-Boolean one throws ClassCastException.
        return (boolean) AdInvoker.getInstance().invoke(103005,
                appId, appKey);
    }


    /**
     * 校验 appId, appKey, 包名, 渠道号是否匹配.
     *
     * @param appId    AppId
     * @param appKey   AppKey
     * @param packName 包名
     * @param channel  渠道号
     * @return true 成功验证
     */
    public static boolean verifyCredentialsExtended(String appId, String
            appKey, String packName, String channel) {
        // Same unboxing as verifyCredentials; the four strings are passed in order.
        return (boolean) AdInvoker.getInstance().invoke(103006,
                appId, appKey, packName, channel);
    }


    /**
     * 设置渠道
     *
     * @param channel 渠道
     */
    public static void setChannel(String channel) {
        // The channel string is written into AdConfig.appId, replacing the previous value.
        AdConfig.appId = channel;
    }


    /**
     * 设定离开应用的监听器
     *
     * @param listener 离开应用时回调的监听器，可为 null
     */
    public static void setLeaveAppListener(LeaveAppListener listener) {
        // A null argument is forwarded to LeaveAppNotifier as null.
        if (listener != null) {
            LeaveAppNotifier.getInstance().setLeaveAppListener(listener);
        } else {
            LeaveAppNotifier.getInstance().setLeaveAppListener(null);
        }
    }

    /**
     * console tag
     *
     * @return tag
     */
    @Override
    public final String getTag() {
        try {
            // Example: version "2.1" yields "TORCH"_[2.1.3107] with the quotes included; a null or
            // empty version, or any exception, gives an empty tag.
            String version = AdConfig.getSdkVersion();
            // empty string for null version
            return TextUtils.isEmpty(version) ? "" : "\"TORCH\"_[" + version + ".3107]";
        } catch (Throwable e) {
            return "";
        }
    }

}
