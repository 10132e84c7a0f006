/*
 * Reads the host package name and version, and checks whether another package is installed,
 * through PackageManager.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app and the apps installed beside it.
 */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A null versionName and a missing package both come back as "", so the result is never null.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Flag 0 requests no extra package detail; only NameNotFoundException is turned into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
