package com.drasato.sq.bean;

/** An installed app market: its package and the name shown to the user. */
public class AppInfo {

    private String packageName;
    private String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
