/*
 * Drives a screen about an installed package named in the intent's extra_package: its icon, name,
 * version and APK size, an Open button, a Done button and up to two lists of app ads. onCreate
 * checks config and intent, reads the package details into appInfo, then runs AdLoadTask on a
 * background executor. A continuation on the UI executor then filters the two ad lists in
 * adResults and fills the today and related sections. A broadcast receiver registered in onCreate
 * and removed in onDestroy closes the screen on request.
 */
package com.ak.torch.plak.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;
import com.ak.base.io.FileUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.executor.task.Continuation;
import com.ak.executor2.Task;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.cache.FileCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.leave.LeaveAppNotifier;
import com.ak.torch.core.loader.view.reward.BaseActivityDelegate;
import com.ak.torch.plak.url.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public final class InstalledActivity extends BaseActivityDelegate {
    /**
     * Ad lists by load slot: index 0 feeds the today section and index 1 the related section.
     * AdLoadListener writes them from the loader callbacks, and they are read once loading has
     * finished.
     */
    SparseArray<List<TorchNativeAd>> adResults = new SparseArray();
    /**
     * Key into FileCache for the cached ad whose app the Open button launches.
     */
    private String adSpaceKey;
    AppInfo appInfo;
    private CloseReceiver closeReceiver;
    private InstalledView installedView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        RelativeLayout.LayoutParams layoutParams;
        super.onCreate(savedInstanceState);
        final String pkg = getActivity().getIntent().getStringExtra("extra_package");
        adSpaceKey = getActivity().getIntent().getStringExtra("key");
        // The screen only runs when AdConfig.forceRefresh is set, a package name was passed and at
        // least one allowed host exists, because AdLoadTask reads allowedHosts[0].
        if (!AdConfig.forceRefresh
            || TextUtils.isEmpty(pkg)
            || AdConfig.allowedHosts == null) {
            getActivity().finish();
            return;
        } else if (AdConfig.allowedHosts.length == 0) {
            getActivity().finish();
            return;
        }

        // A registration failure is only logged; the screen still opens, just without
        // close-by-broadcast.
        try {
            closeReceiver = new CloseReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("sdk.action.close.installed");
            getActivity().registerReceiver(closeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Filled before the loads start: AdLoadTask reads appInfo on its thread.
        PackageManager pm;
        PackageInfo packageInfo;
        try {
            pm = AppContext.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(pkg, 0);
            appInfo = new AppInfo();
            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
            appInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
            appInfo.setVersion(packageInfo.versionName);
            // The size is the byte length of the installed APK at sourceDir, formatted for display
            // by FileUtils.
            appInfo.setSize(
                FileUtils.formatSize(new File(packageInfo.applicationInfo.sourceDir).length()));

        } catch (PackageManager.NameNotFoundException e) {
            getActivity().finish();
            return;
        }

        Task
            .call(new AdLoadTask(this), Task.BACKGROUND_EXECUTOR)
            .continueWithSafely(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) {
                    // The user may have left while the loads were pending, so UI updates on a
                    // finishing activity are skipped.
                    if (getActivity().isFinishing()) {
                        return null;
                    }

                    // Neither slot was filled, meaning both loads failed or returned nothing
                    // usable, so both sections are hidden.
                    if (adResults.size() == 0) {
                        installedView.setTodaySectionVisible(false);
                        installedView.setRelatedSectionVisible(false);
                    } else {
                        List<TorchNativeAd> todayApp = adResults.get(0);
                        List<TorchNativeAd> filtered = new ArrayList<>();
                        if (todayApp != null && todayApp.size() > 0) {
                            // Keeps only ads with action type 2 whose advertised package is not
                            // already on the device.
                            for (TorchNativeAd ad : todayApp) {
                                if (ad.getActionType() != 2) {
                                    continue;
                                }
                                if (PackageUtils.isPackageInstalled(
                                    ad.getAPPInfo().optString("app_pkg"))) {
                                    continue;
                                }

                                filtered.add(ad);
                            }

                            // Deduplication happens after filtering, so several ads for one
                            // package count once in the section.
                            List<TorchNativeAd> addApps = filterDuplicates(filtered);
                            if (addApps.size() > 0) {
                                NativeAdAdapter adAdapter =
                                    new NativeAdAdapter(getActivity(), addApps);
                                installedView.getTodayList().setAdapter(adAdapter);
                                installedView.setTodaySectionVisible(true);
                                installedView.getTodayList().refresh();
                            } else {
                                installedView.setTodaySectionVisible(false);
                            }
                        } else {
                            installedView.setTodaySectionVisible(false);
                        }

                        List<TorchNativeAd> todayWonder = adResults.get(1);
                        // Returning here skips the related work; the today section has already
                        // been set above.
                        if (todayWonder == null || todayWonder.size() <= 0) {
                            installedView.setRelatedSectionVisible(false);
                            return null;
                        }

                        List<TorchNativeAd> relatedFiltered = new ArrayList<>();
                        for (TorchNativeAd ad : todayWonder) {
                            if (ad.getActionType() != 2) {
                                continue;
                            }
                            if (PackageUtils.isPackageInstalled(
                                ad.getAPPInfo().optString("app_pkg"))) {
                                continue;
                            }

                            relatedFiltered.add(ad);
                        }

                        // related apps already shown in the first section are left out
                        List<TorchNativeAd> willAddApps =
                            excludeDuplicates(filtered,
                                filterDuplicates(relatedFiltered));
                        // With today packages a and b and related packages b and c, only the c ad
                        // survives, so the related section shows one app.
                        if (willAddApps.size() > 0) {
                            NativeAdAdapter adAdapter =
                                new NativeAdAdapter(getActivity(), willAddApps);
                            installedView.getRelatedList().setAdapter(adAdapter);
                            installedView.setRelatedSectionVisible(true);
                            installedView.getRelatedList().refresh();
                        } else {
                            installedView.setRelatedSectionVisible(false);
                        }
                    }
                    return null;
                }
            }, Task.UI_EXECUTOR);


        installedView =
            new InstalledView(getActivity());
        layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        installedView.setLayoutParams(layoutParams);
        getActivity().setContentView(installedView);
        installedView.bind(appInfo);
        installedView
            .getDoneButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    getActivity().finish();
                }
            });
        installedView
            .getOpenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Looks up the ad cached under adSpaceKey; without it the click does nothing.
                    BaseAd baseAd = FileCache.get(adSpaceKey);
                    AppLauncher appLauncher = new AppLauncher();
                    if (baseAd == null) {
                        return;
                    }
                    // Launches the package named in the ad's listener data; only a successful
                    // launch is reported as an activation and followed by the leave notification.
                    if (!(appLauncher
                        .tryLaunchApp(baseAd, baseAd.getAdData().getListener().packageName))) {
                        return;
                    }

                    appLauncher.onAppActivated(baseAd);
                    LeaveAppNotifier.getInstance().notifyLeavedApp();
                }
            });
    }

    @Override
    public final void onDestroy() {
        // Unregistering is guarded because onCreate may have finished before registering, or
        // registration may have thrown; exceptions here are only logged.
        try {
            if (closeReceiver != null) {
                getActivity().unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Handles only the release of key code 4, by finishing; every other key event returns
        // false and is left to default handling.
        if (keyEvent.getKeyCode() == 4 && keyEvent.getAction() == 1) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Collapses ads that share an app_pkg value into one, keeping the first inserted because
     * TreeSet ignores later equal elements, and returns them sorted by package name. Ads without
     * app_pkg all compare as the empty string, so they collapse to a single entry. Example:
     * packages b, a, b give a list for a, then b.
     */
    private static List<TorchNativeAd> filterDuplicates(List<TorchNativeAd> list) {
        if (list.size() == 0) {
            return new ArrayList<>();
        }

        TreeSet treeSet =
            new TreeSet<TorchNativeAd>(
                new Comparator() {
                    @Override
                    public final int compare(Object obj, Object obj1) {
                        return ((TorchNativeAd) obj).getAPPInfo().optString("app_pkg", "")
                            .compareTo(
                                ((TorchNativeAd) obj1).getAPPInfo().optString("app_pkg",
                                    ""));
                    }
                });

        treeSet.addAll(list);
        return new ArrayList<>(treeSet);
    }

    /**
     * Returns the entries of list2 whose app_pkg matches no entry of list; the others are removed
     * from list2 in place, and that same list is returned. When either list is empty, list2 comes
     * back unchanged.
     */
    private static List<TorchNativeAd> excludeDuplicates(List<TorchNativeAd> list,
        List<TorchNativeAd> list2) {
        if (list.size() == 0 || list2.size() == 0) {
            return list2;
        }

        List<TorchNativeAd> list3 = new ArrayList<>();
        // Each list2 entry is compared against list until the first package match. Matches are
        // gathered first and removed afterwards, so nothing is removed while the loop is indexing.
        for (int i = 0; i < list2.size(); i++) {
            for (int i2 = 0; i2 < list.size(); i2++) {
                if (list.get(i2).getAPPInfo().optString("app_pkg", "")
                    .equals(list2.get(i).getAPPInfo().optString("app_pkg", ""))) {
                    list3.add(list2.get(i));
                    break;
                }
            }
        }
        list2.removeAll(list3);

        return list2;
    }

    /**
     * Finishes the activity when a broadcast with the close action arrives, unless it is already
     * finishing.
     */
    private final class CloseReceiver extends BroadcastReceiver {

        private InstalledActivity activity;

        private CloseReceiver() {
            super();
            activity = InstalledActivity.this;
        }

        public final void onReceive(Context context, Intent intent) {
            if ("sdk.action.close.installed".equals(intent.getAction())
                && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                activity.getActivity().finish();
            }
        }
    }
}
