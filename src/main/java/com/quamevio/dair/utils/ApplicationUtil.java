/*
 * Static helpers that read package facts through PackageManager (meta-data, label, version name
 * and code, matching activities), inspect running tasks and processes through ActivityManager, and
 * start home or market screens or move a task to the back. Overloads without a package name pass
 * null, and the package-name overloads then fall back to the calling context's own package. The
 * four package lookups catch every exception and return null, an empty string or 0 instead.
 * queryDefaultActivity is the only instance method, and it logs its result through LogUtil.
 */
package com.quamevio.dair.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 获取app相关信息的工具类
 *
 */
public class ApplicationUtil {

    /**
     * 获取application中指定的meta-data
     *
     * @return 如果没有获取成功(没有对应值 ， 或者异常)，则返回值为空
     */
    public static String getMetaData(Context context, String key) {
        // Stays null unless every step succeeds: a missing package manager, a missing metaData
        // bundle, an absent key or any exception all yield null.
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo;
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.get returns the raw typed value, so a numeric or boolean
                        // meta-data entry becomes text through toString; for example an int 5
                        // becomes "5".
                        Object data = applicationInfo.metaData.get(key);
                        if (data != null) {
                            resultData = data.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return resultData;
    }

    /**
     * 获取应用的名称
     */
    public static String getAppName(Context context) {
        // Passing null makes the two-argument overload use this context's own package.
        return getAppName(context, null);
    }

    /**
     * 获取应用的名称
     *
     * @param context
     * @param packageName 应用包名，如果为null，则自动获取当前应用的包名
     */
    public static String getAppName(Context context, String packageName) {
        if (null == packageName) {
            packageName = context.getPackageName();
        }
        // Returned unchanged when the package is not installed or its label cannot be read.
        String resultString = "";
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // below turns that into the empty string.
            ApplicationInfo info = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            // This app's own name follows the language chosen for its screens.
            resultString = packageName.equals(context.getPackageName()) ? context.getString(info.labelRes)
                    : context.getPackageManager().getApplicationLabel(info).toString();
        } catch (Exception e) {
        }

        return resultString;
    }

    /**
     * 获取应用的版本名称
     *
     * @return 获取失败或值为null，则返回值为空
     */
    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, null);
    }

    /**
     * 获取应用的版本名称
     *
     * @param context
     * @param packageName 应用包名，如果为null，则自动获取当前应用的包名
     * @return 获取失败，则返回值为空
     */
    public static String getAppVersionName(Context context, String packageName) {
        if (null == packageName) {
            packageName = context.getPackageName();
        }
        // Stays empty only when an exception is thrown; a package that declares no version name
        // has a null versionName, and that null is returned.
        String resultString = "";
        try {
            resultString = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }

        return resultString;
    }

    /**
     * 获取应用的版本号
     *
     * @return 获取失败，则返回值为 0
     */
    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, null);
    }

    /**
     * 获取应用的版本号
     *
     * @param context
     * @param packageName 应用包名，如果为null，则自动获取当前应用的包名
     */
    public static int getAppVersionCode(Context context, String packageName) {
        if (null == packageName) {
            packageName = context.getPackageName();
        }
        // 0 doubles as the failure value, so a caller cannot tell a failed lookup from a package
        // whose version code really is 0.
        int resultCode = 0;
        try {
            resultCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }

        return resultCode;
    }

    /**
     * 获取前景Activity的ComponentName
     *
     * @return 获取失败，则返回值为 null
     */
    public static ComponentName getTopActivityCompomentName(Context context) {
        // Null is returned when the context or the activity service is null, or when no task is
        // reported.
        ComponentName componentName = null;

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        if (context != null) {
            ActivityManager service = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (service != null) {
                // Asks for at most one task; the list runs most recent first, so index 0 holds the
                // foreground task.
                runningTaskInfos = service.getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    componentName = runningTaskInfos.get(0).topActivity;
                }
            }
        }

        return componentName;
    }

    /**
     * 判断应用是否在前台显示，如果应用的前景Activity是该程序则表示该程序在前台
     *
     * @param context
     * @return 是前台，则返回true
     */
    public static boolean isTopApplication(Context context) {
        boolean isTop = false;

        String curPackageName = context.getPackageName();
        List<ActivityManager.RunningTaskInfo> runningTasks = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        runningTasks = am.getRunningTasks(1);

        // True only when the newest task's top activity belongs to this context's package; an
        // empty list leaves the result false.
        if (runningTasks.size() > 0
                && curPackageName.equals(runningTasks.get(0).topActivity
                .getPackageName())) {
            isTop = true;
        }

        return isTop;
    }

    /**
     * 判断应用是否在后台运行
     *
     * @param context
     * @return 后台, 则返回true
     */
    public static boolean isAppRunningBackground(Context context) {
        // Stays false when the context is null, when no process list comes back, or when this
        // app's process is foreground or visible.
        boolean isBackground = false;

        String packageName = null;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (context != null) {
            packageName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null && appProcesses.size() > 0) {

                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // Only a process whose name equals the package name is checked; any
                        // importance other than foreground or visible, such as a service or cached
                        // level, counts as background and ends the loop.
                        if (appProcess.processName.equals(packageName)
                                && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            isBackground = true;
                            break;
                        }
                    }
                }
            }
        }

        return isBackground;
    }

    /**
     * 隐藏应用到后台
     *
     * @param activity
     * @param nonRoot  true则任意activity都可将所在任务移到后台，false则仅当该activity为任务的根activity时才生效
     */
    public static void hideApp(Activity activity, boolean nonRoot) {
        if (activity != null) {
            // With nonRoot false the task moves only when this activity is its root; the boolean
            // result of moveTaskToBack is discarded.
            activity.moveTaskToBack(nonRoot);
        }
    }

    /**
     * 桌面。
     *
     * @param context
     */
    public static void showDesk(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from a non-activity context requires that flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * 跳转本app的应用市场页面。
     *
     * @param activity
     */
    public static void gotoMarket(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * 查询能处理该intent的所有Activity
     *
     * @return 没有匹配的Activity，则返回值为 null
     */
    public static ComponentName[] queryActivitiesForIntentFilter(Context context, Intent intent) {
        // Null is returned, not an empty array, when no activity matches.
        ComponentName[] componentName = null;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        int size = list.size();
        if (size > 0) {
            componentName = new ComponentName[size];

            ResolveInfo resolveInfo = null;
            for (int index = 0; index < size; index++) {
                resolveInfo = list.get(index);
                // Each entry takes the package and class name of one resolved activity and keeps
                // the order that queryIntentActivities returned.
                componentName[index] = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }

        return componentName;
    }

    /**
     * 查询处理该intent的默认Activity
     */
    public ResolveInfo queryDefaultActivity(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that declare the DEFAULT category; null
        // comes back when none match.
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The package-name part is guarded, so a null result logs "null" instead of throwing.
        LogUtil.writeDebug("getDefaultActivity info = " + info + ";pkgName = "
                + (info != null ? info.activityInfo.packageName : null));
        return info;
    }
}
