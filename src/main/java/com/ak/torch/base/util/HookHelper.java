/*
 * Asks an integration class, by reflection, whether a hook is installed; if so, it schedules that
 * class's install method with the given keys on a background task. Returns true once the task is
 * scheduled. Any reflection failure, including the class being absent, yields false.
 */
package com.ak.torch.base.util;

import com.ak.thread.NamedCallable;
import com.ak.executor2.Task;

import java.lang.reflect.Method;

public final class HookHelper {

    public static boolean installHook(String... keys) {
        try {
            Class<?> cls = Class.forName("com.ak.android.appIntegration.HookInstaller");
            Method isHookInstallMethod = cls.getDeclaredMethod("isHookInstall");
            isHookInstallMethod.setAccessible(true);
            // Invoked with a null receiver, so isHookInstall must be static. The cast unboxes the
            // result.
            boolean isHookInstall = (boolean) isHookInstallMethod.invoke(null);
            if (isHookInstall) {
                final Method installMethod = cls.getDeclaredMethod("install",
                        String[].class);
                Task.callInBackground(new NamedCallable("isHookInstall", 99) {
                    @Override
                    public Object call() {
                        try {
                            installMethod.setAccessible(true);
                            // The cast to Object passes the array as one argument instead of
                            // spreading it as varargs. Errors inside the background call are
                            // swallowed.
                            installMethod.invoke(null, (Object) keys);
                        } catch (Throwable ignored) {
                        }
                        return null;
                    }
                });
                new StringBuilder().append("key: ").append(keys[0]).append("install hooked");
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
}
