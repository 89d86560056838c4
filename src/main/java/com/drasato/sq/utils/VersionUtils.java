package com.drasato.sq.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed version and version comparison for the self-update. */
public class VersionUtils {

    /** versionName of the installed app, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("7.5.10" is newer than "7.5.9"; a missing
     * part counts as 0, so "7.5" equals "7.5.0"). A part that is not a number compares as text.
     *
     * @return -1 when v1 is older than v2, 1 when newer, 0 when equal
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i].trim() : "0";
            String y = i < b.length ? b[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
