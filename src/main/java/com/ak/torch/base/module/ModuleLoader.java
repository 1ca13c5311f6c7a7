/*
 * Loads optional modules at startup by reflection. Each class name in the registry is looked up,
 * instantiated and kept only if its version string matches the one loadModules expects. Each
 * accepted module is initialized, and its type value sets a static ready flag and appends a code
 * to loadedTypes. For several types the flag also needs a further vendor SDK class on the
 * classpath. All state is static, so loadModules should run once before any isReady accessor or
 * loadedTypes is read; a second call would append duplicate codes.
 */
package com.ak.torch.base.module;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: load {@link Module} instance
 */
public final class ModuleLoader {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static ModuleLoader instance = new ModuleLoader();
    }

    public static ModuleLoader getInstance() {
        return ModuleLoader.InstanceHolder.instance;
    }

    /**
     * Flags start false and are only set by loadModules; nothing resets them.
     */
    private static boolean ready2 = false;
    private static boolean ready4 = false;
    private static boolean ready8 = false;
    private static boolean oppoReady = false;
    private static boolean mimoReady = false;
    private static boolean vivoReady = false;
    private static boolean mzReady = false;
    private static boolean ttReady = false;
    private static boolean huaweiReady = false;
    /**
     * Public mutable list of codes for loaded modules. The codes differ from the module type
     * values: type 2 adds 1, and type 512 adds 9.
     */
    public static List<Integer> loadedTypes = new ArrayList<>();

    /**
     * load {@link Module} by module path
     */
    public static void loadModules() {
        // Modules whose getVersion does not equal this exact string are skipped with a debug log
        // and are never initialized.
        String baseCoreVer = "5.4.3107";
        for (String moduleName : ModuleRegistry.MODULE_CLASSES) {
            try {
                Class<?> moduleClass;
                if ((moduleClass = findClass(moduleName)) != null) {
                    // newInstance needs a public no-arg constructor. A failure here or anywhere in
                    // the loop body is caught per module, so one bad entry does not stop the rest.
                    Module module = (Module) moduleClass.newInstance();
                    if (!baseCoreVer.equals(module.getVersion())) {
                        AkLogger.debug("The version of the module is different ==> baseCore  V " + baseCoreVer + " module type: " + module.getType() + " V: " + module.getVersion());
                    } else {
                        AppContext.getContext();
                        module.init();
                        // Type values are powers of two. A module with an unmatched type is still
                        // initialized but sets no flag and adds no code.
                        switch (module.getType()) {
                            case 2:
                                ready2 = true;
                                loadedTypes.add(1);
                                break;
                            case 4:
                                ready4 = true;
                                loadedTypes.add(2);
                                break;
                            case 8:
                                ready8 = true;
                                loadedTypes.add(3);
                                break;
                            case 16:
                                if ((findClass("com.qq.e.ads.nativ.NativeAD") != null)) {
                                    loadedTypes.add(6);
                                }
                                break;
                            case 32:
                                // The assignment sits inside the condition: the flag records
                                // whether the SDK class exists, and the code is added only when it
                                // does.
                                if (oppoReady = (findClass("com.oppo.mobad.api.MobAdManager") != null)) {
                                    loadedTypes.add(4);
                                }
                                break;
                            case 64:
                                if (mimoReady = (findClass("com.miui.zeus.mimo.sdk.MimoSdk") != null)) {
                                    loadedTypes.add(5);
                                }
                                break;
                            case 128:
                                if (vivoReady = (findClass("com.vivo.mobilead.manager.VivoAdManager") != null)) {
                                    loadedTypes.add(7);
                                }
                                break;
                            case 256:
                                if (huaweiReady = (findClass("com.huawei.openalliance.ad.inter.HiAd") != null)) {
                                    loadedTypes.add(10);
                                }
                                break;
                            case 512:
                                if (ttReady = (findClass("com.bytedance.sdk.openadsdk.TTAdManager") != null)) {
                                    loadedTypes.add(9);
                                }
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                AkLogger.error(e);
            }
        }

        try {
            // Class.forName throws when the class is absent, so that case lands in the catch and
            // mzReady stays false.
            if ((Class.forName("com.miaozhen.mzmonitor.MZMonitor")) != null) {
                mzReady = true;
                AkLogger.info("MiaoZhen module is loaded");
            } else {
                AkLogger.debug("未找到秒针模块");
            }
        } catch (Throwable e) {
            AkLogger.debug("秒针模块加载error " + e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing on any lookup failure, so callers test presence with a null
     * check.
     */
    private static Class<?> findClass(String name) {
        try {
            return (Class<?>) Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isReady2() {
        return ready2;
    }

    public static boolean isReady4() {
        return ready4;
    }

    public static boolean isReady8() {
        return ready8;
    }

    public static boolean isOppoReady() {
        return oppoReady;
    }

    public static boolean isMimoReady() {
        return mimoReady;
    }

    public static boolean isVivoReady() {
        return vivoReady;
    }

    public static boolean isMzReady() {
        return mzReady;
    }

    public static boolean isHuaweiReady() {
        return huaweiReady;
    }

    public static boolean isTtReady() {
        return ttReady;
    }
}
