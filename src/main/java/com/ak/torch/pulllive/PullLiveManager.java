package com.ak.torch.pulllive;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.base.receiver.ConnectivityObserver;
import com.ak.base.schedule.ScheduledTask;
import com.ak.base.schedule.TaskScheduler;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.util.IntentUtil;
import com.ak.torch.core.cache.FileCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: entrance.
 */

public class PullLiveManager implements Observer {
    private static PullLiveManager instance;
    private final NotificationManager notificationManager;

    public static PullLiveManager getInstance() {
        if (instance == null) {
            synchronized (PullLiveManager.class) {
                if (instance == null) {
                    instance = new PullLiveManager();
                }
            }
        }
        return instance;
    }

    private PullLiveManager() {
        notificationManager = AppContext.getNotificationManager();
        ConnectivityObserver.getInstance().registerAction("com.ak.ad.engine.pull_live.notification_click_action");
        ConnectivityObserver.getInstance().register(this);
    }

    // packages whose wake tasks are already scheduled
    private ArrayList<String> handledPackages = new ArrayList<>();

    /**
     * show notification for pull.
     *
     * @param target live target.
     * @return false if notifications are disabled.
     */
    private boolean showNotification(PullLiveTarget target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.areNotificationsEnabled()) {
            return false;
        }

        BaseAd ad = FileCache.get("01_pull_live_" + target.getPackageName());
        JSONObject object = ad.getRecord().getContent(false);

        try {
            //获取展示特定的文案
            String title = object.getString("title");
            String content = object.getString("desc");

            //load icons.
            int icon = PackageUtils.getPackageInfo2(AppContext.getContext().getPackageName()).applicationInfo.icon;
            Drawable drawable = PackageUtils.getPackageInfo2(target.getPackageName()).applicationInfo.loadIcon(AppContext.getContext().getPackageManager());

            // Adaptive and other icons are no BitmapDrawable: draw the icon into a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));

            //create notification.
            PullLiveNotification notify = new PullLiveNotification(icon, bitmap, title, content, target.getPackageName(), ad.getAdData().getCreativeId());
            notificationManager.notify(notify.getNotificationId(), notify.getBuilder().build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * called when a target app became foreground from background.
     *
     * @param packageName package name of the app.
     */
    final void onAppForeground(String packageName) {
        if (PullLiveConfig.getInstance().getTargets().size() > 0) {
            PullLiveTarget target = null;
            for (PullLiveTarget item : PullLiveConfig.getInstance().getTargets()) {
                if (packageName.equals(item.getPackageName())) {
                    target = item;
                    break;
                }
            }
            if (target != null) {
                if (!handledPackages.contains(target.getPackageName())) {
                    handledPackages.add(target.getPackageName());

                    if (target.shouldWakeForeground()) {
                        scheduleForegroundWake(target, true);
                    }
                    if (target.canWakeBackground()) {
                        scheduleBackgroundWake(target, true);
                    }
                }
            }
        }
    }

    /**
     * 启动时为各目标应用安排拉活任务（Core 反射调用）
     */
    public final void pullToLive() {
        if (PullLiveConfig.getInstance().getTargets().size() > 0) {
            for (PullLiveTarget target : PullLiveConfig.getInstance().getTargets()) {
                if (!handledPackages.contains(target.getPackageName())) {
                    handledPackages.add(target.getPackageName());
                    if (target.shouldWakeForeground()) {
                        scheduleForegroundWake(target, false);
                    }
                    if (target.canWakeBackground()) {
                        scheduleBackgroundWake(target, false);
                    }
                }
            }
        }
    }

    /**
     * 目标应用经由广告安装完成（ApkDownloadHandler 反射调用）
     */
    public final void installed(String packageName, BaseAd ad) {
        PullLiveStore.recordInstall(packageName, ad);
        onAppForeground(packageName);
    }

    private void scheduleForegroundWake(PullLiveTarget target, boolean canReportForeground) {
        ScheduledTask task = new ScheduledTask() {
            @Override
            protected final void execute() {
                BaseAd ad = FileCache.get("01_pull_live_" + target.getPackageName());
                boolean succ = false;
                if (ad != null) {
                    if (PullLiveStore.getInstance().isInstalledWithin(target.getPackageName(), target.checkDays) && PackageUtils.isPackageInstalled(target.getPackageName()) && !PackageUtils.isAppDisabled(target.getPackageName()) && !target.isAwakeRecently()) {
                        if (showNotification(target)) PullLiveReporter.reportForegroundPull(ad, true, 0);
                        else PullLiveReporter.reportForegroundPull(ad, false, 2);
                        PullLiveStore.getInstance().saveForeTime(target.getPackageName());
                        succ = true;
                    } else {
                        handledPackages.remove(target.getPackageName());
                        PullLiveReporter.reportForegroundPull(ad, false, 1);
                    }
                }
                if (!succ) {
                    TaskScheduler.getInstance().cancel2(this);
                }
            }

        };
        task.setRepeatCount(24);

        if (System.currentTimeMillis() - PullLiveStore.getInstance().getForeTime(target.getPackageName()) < target.foregroundIntervalHours * 1000 * 60 * 60) {
            task.setDelay(target.foregroundIntervalHours * 1000 * 60 * 60 + PullLiveStore.getInstance().getForeTime(target.getPackageName()) - System.currentTimeMillis());
        } else {
            if (canReportForeground) {
                task.setDelay(1 * 60 * 60 * 1000);
            }
        }
        task.setPeriod(1 * target.foregroundIntervalHours * 1000 * 60 * 60);
        TaskScheduler.getInstance().schedule2(task);
    }

    private void scheduleBackgroundWake(PullLiveTarget target, boolean canReportForeground) {
        ScheduledTask task = new ScheduledTask() {
            @Override
            protected final void execute() {
                if (!launchWakeService(target)) {
                    TaskScheduler.getInstance().cancel2(this);
                }
            }
        };
        task.setPeriod(1 * target.backgroundIntervalHours * 1000 * 60 * 60);

        if (System.currentTimeMillis() - PullLiveStore.getInstance().getBackTime(target.getPackageName()) < target.backgroundIntervalHours * 1000 * 60 * 60) {
            task.setDelay(target.backgroundIntervalHours * 1000 * 60 * 60 + PullLiveStore.getInstance().getBackTime(target.getPackageName()) - System.currentTimeMillis());
        } else {
            if (canReportForeground) {
                task.setDelay(1 * 60 * 60 * 1000);
            }
        }
        task.setRepeatCount(24);
        TaskScheduler.getInstance().schedule2(task);
    }

    /**
     * 校验完成后才可以拉活
     */
    private boolean launchWakeService(PullLiveTarget target) {
        BaseAd ad;
        ad = FileCache.get("01_pull_live_" + target.getPackageName());
        if (ad == null) return false;
        if (PullLiveStore.getInstance().isInstalledWithin(target.getPackageName(), target.checkDays) && PackageUtils.isPackageInstalled(target.getPackageName()) && !PackageUtils.isAppDisabled(target.getPackageName())) {
            PullLiveStore.getInstance().saveBackTime(target.getPackageName());
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(target.getPackageName(), target.getComponentName());
            intent.setComponent(componentName);
            intent.putExtra("source", AppContext.getContext().getPackageName());
            try {
                AppContext.getContext().startService(intent);
                PullLiveReporter.reportBackgroundPull(ad, true, 0);
            } catch (Throwable thr) {
                PullLiveReporter.reportBackgroundPull(ad, false, 2);
            }
            return true;
        }

        handledPackages.remove(target.getPackageName());
        PullLiveStore.getInstance().removeApp(target.getPackageName());
        PullLiveReporter.reportBackgroundPull(ad, false, 1);
        return false;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void onEvent(Observable observable, Event event) {
        if (observable instanceof ConnectivityObserver) {
            Intent intent = (Intent) event.data;
            if ("com.ak.ad.engine.pull_live.notification_click_action".equals(intent.getAction())) {
                String packageName = "";
                if (intent.hasExtra("packageName")) {
                    packageName = intent.getStringExtra("packageName");
                }
                BaseAd ad = FileCache.get("01_pull_live_" + packageName);
                if (ad == null) return;

                //check if the app is installed or not.
                if (!PackageUtils.isPackageInstalled(packageName) || PackageUtils.isAppDisabled(packageName)) {
                    PullLiveReporter.reportNotifyClick(ad, false, false, "");
                    return;
                }

                //open app.
                String scheme = "";
                if (intent.hasExtra("scheme")) {
                    scheme = intent.getStringExtra("scheme");
                }

                Resource status = IntentUtil.openDeepLink(scheme, packageName);
                if (status.status == Resource.Status.IDLE) {
                    PullLiveReporter.reportNotifyClick(ad, true, true, scheme);
                } else {
                    PackageUtils.launchApp(packageName);
                    PullLiveReporter.reportNotifyClick(ad, true, false, scheme);
                }
                PullLiveStore.getInstance().saveClickNotifyTime(packageName);
            }
        }
    }
}
