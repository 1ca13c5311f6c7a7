/*
 * Launches and checks Android intents for deep links, browser URLs, activities in a given package
 * and the dialer. Deep-link strings are parsed by parseDeepLink, checked against the package
 * manager, started through startIfResolvable and described by getResolvedPackages. openDeepLink
 * folds these steps into a Resource whose code, status and JSON message report which path was
 * taken. All calls use the application context from AppContext and add FLAG_ACTIVITY_NEW_TASK when
 * they start an activity, since no activity context is passed in.
 */
package com.ak.torch.base.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.PackageUtils;
import com.ak.torch.base.c.Resource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Intent相关工具类
 */
public final class IntentUtil {

    /**
     * True only when a non-empty URI parses and at least one activity resolves it. Parse errors
     * are printed and give false.
     */
    public static boolean canHandleUri(String uri) {
        try {
            if (TextUtils.isEmpty(uri)) {
                return false;
            }
            Intent intent = parseDeepLink(uri);
            if (AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * URI_INTENT_SCHEME lets an intent: URI carry an action and extras. Adding BROWSABLE and
     * clearing the component and selector makes resolution go through intent filters, not an
     * explicit target named in the link.
     */
    private static Intent parseDeepLink(String uri) throws java.net.URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * 启动深度链url
     */
    public static Resource openDeepLink(String deeplinkUrl, String pkgName) {
        // Result codes: 10 opened in the given package; 11 opened with no package given; 20 empty
        // link; 21 the given package failed but other apps can handle the link (nothing is
        // started); 22 no handler; 23 exception. Status IDLE marks a launch and LOADING marks no
        // launch.
        Resource result = new Resource();
        // jsonObject carries the two inputs and gets a msg entry on every path, then becomes
        // result.message.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deepLink", deeplinkUrl);
            jsonObject.put("package", pkgName);
        } catch (JSONException ignore) {
        }
        try {
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                Intent intent = parseDeepLink(deeplinkUrl);
                // When pkgName is given, the launch is first limited to that package; the broader
                // query runs only if that launch fails.
                if (!TextUtils.isEmpty(pkgName)) {//明确包名，最高优先级
                    intent.setPackage(pkgName);
                    if (startIfResolvable(intent)) {
                        String packages = getResolvedPackages(intent);
                        result.code = 10;
                        jsonObject.put("msg", packages);
                        result.message = jsonObject.toString();
                        result.status = Resource.Status.IDLE;
                    } else {
                        // Clearing the package widens the query to any app, so the message can
                        // report which other apps could take the link.
                        intent.setPackage(null);
                        //找到至少一个
                        if (AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0) {
                            String packages = getResolvedPackages(intent);
                            result.code = 21;
                            jsonObject.put("msg", packages);
                            result.message = jsonObject.toString();
                            result.status = Resource.Status.LOADING;
                        } else {
                            result.code = 22;
                            // With no handler at all, the message tells apart an installed but
                            // disabled app, an installed app and no app.
                            if (PackageUtils.isPackageInstalled(pkgName)) {
                                if (PackageUtils.isAppDisabled(pkgName)) {
                                    jsonObject.put("msg", "app had disabled");
                                } else {
                                    jsonObject.put("msg", "app had installed");
                                }
                            } else {
                                jsonObject.put("msg", "no_app");
                            }
                            result.message = jsonObject.toString();
                            result.status = Resource.Status.LOADING;
                        }
                    }
                } else if (startIfResolvable(intent)) {
                    // 直接尝试打开
                    String packages = getResolvedPackages(intent);
                    result.code = 11;
                    jsonObject.put("msg", packages);
                    result.message = jsonObject.toString();
                    result.status = Resource.Status.IDLE;
                } else {
                    result.code = 22;
                    jsonObject.put("msg", "no_app");
                    result.message = jsonObject.toString();
                    result.status = Resource.Status.LOADING;
                }
            } else {
                result.code = 20;
                try {
                    jsonObject.put("msg", "link_empty");
                    result.message = jsonObject.toString();
                } catch (JSONException ee) {
                    result.message = "JSONException";
                }
                result.status = Resource.Status.LOADING;
            }
        } catch (Throwable e) {
            AkLogger.error(e);
            result.code = 23;
            try {
                // The exception message is URL-encoded as UTF-8. String.valueOf turns a null
                // message into the text null.
                String msg = URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8");
                jsonObject.put("msg", msg);
                result.message = jsonObject.toString();
            } catch (UnsupportedEncodingException encodeException) {
                try {
                    jsonObject.put("msg", "exception_encode_failed");
                    result.message = jsonObject.toString();
                } catch (JSONException jsonException) {
                    result.message = "JSONException";
                }
            } catch (JSONException ee) {
                result.message = "JSONException";
            }
            result.status = Resource.Status.LOADING;
        }
        return result;
    }

    /**
     * Joins each resolving activity's package and version name with underscores: packages a (1.0)
     * and b (2.1) give a_1.0_b_2.1, and the trailing underscore is dropped. Returns an empty
     * string when nothing resolves or on any error.
     */
    private static String getResolvedPackages(Intent intent) {
        String packages = "";
        try {
            List list = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                for (Iterator i = list.iterator(); i.hasNext(); ) {
                    ResolveInfo resolveInfo = (ResolveInfo) i.next();
                    String pName = resolveInfo.activityInfo.packageName;
                    packages = packages + pName + "_" + PackageUtils.getVersionName(pName) + "_";
                }
                packages = packages.substring(0, packages.length() - 1);
            }
        } catch (Throwable ignore) {

        }
        return packages;
    }

    /**
     * Launches only when some activity resolves the intent. The browser application_id extra is
     * set to this app's package name.
     */
    private static boolean startIfResolvable(Intent intent) {
        if (AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0) {
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.browser.application_id", AppContext.getContext().getPackageName());
            PackageUtils.startIntent(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开url到系统浏览器
     */
    public static boolean openInBrowser(String url) {
        // Tries the default ACTION_VIEW handler; on ActivityNotFoundException it retries with an
        // explicit stock browser activity. Returns false for an empty url or when both attempts
        // fail. Other exceptions are not caught here.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    AppContext.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean openActivityInPackage(String pkgName, String deeplinkUrl) {
        try {
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(deeplinkUrl)) {
                // The link is trimmed and matched against all ACTION_VIEW handlers. It is started
                // with an explicit class only in the first activity whose package equals pkgName;
                // otherwise, or on any error, the result is false.
                Uri uri = Uri.parse(deeplinkUrl.trim());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                List resolveInfoList = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                if (resolveInfoList.size() > 0) {
                    for (Object aResolveInfoList : resolveInfoList) {
                        ResolveInfo info = (ResolveInfo) aResolveInfoList;
                        if (pkgName.equals(info.activityInfo.packageName)) {
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.getContext().startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {

        }
        return false;
    }

    public static boolean dialPhone(String phone) {
        try {
            // The number is appended as-is after tel:. ACTION_DIAL opens the dialer with the
            // number filled in and does not place the call.
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }
}
