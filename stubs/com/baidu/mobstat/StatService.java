// Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Statistics SDK, not usable here).
// No statistics are collected: every method does nothing.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

public class StatService {

    public static void start(Context context) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
