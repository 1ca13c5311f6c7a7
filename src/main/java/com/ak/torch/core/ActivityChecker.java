/*
 * Asks the package manager for the activities declared by this app's own package and reports
 * whether any has exactly the given class name. Any failure, such as no stored context or an
 * unknown package, yields false.
 */
package com.ak.torch.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.ak.base.context.AppContext;

/**
 * check whether a Activity is registered, registered Activities can be launched.
 */

public final class ActivityChecker {
    public static boolean isRegistered(String klass) {
        try {
            ActivityInfo[] activities = AppContext.getContext().getPackageManager()
                    .getPackageInfo(AppContext.getContext().getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities;
            // A package that declares no activities gives a null array, which also counts as not
            // registered.
            if (activities == null) {
                return false;
            }

            for (ActivityInfo activity : activities) {
                if (klass.equals(activity.name)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // nothing to do
        }

        // not registered
        return false;
    }
}
