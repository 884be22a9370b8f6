package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. From Android 5.0 the window colours it itself; on 4.4 the status bar is
 * made translucent and a coloured view of its height is laid under it.
 */
public class StatusBarUtil {
    private static final String FAKE_STATUS_BAR_TAG = "StatusBarUtil.fakeStatusBar";

    /**
     * @param color the colour (not a resource id)
     * @param alpha 0-255, how much the colour is darkened; 0 keeps it as it is
     */
    public static void setColor(Activity activity, int color, int alpha) {
        int barColor = darken(color, alpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fakeStatusBar = decorView.findViewWithTag(FAKE_STATUS_BAR_TAG);
            if (fakeStatusBar == null) {
                fakeStatusBar = new View(activity);
                fakeStatusBar.setTag(FAKE_STATUS_BAR_TAG);
                decorView.addView(fakeStatusBar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            }
            fakeStatusBar.setBackgroundColor(barColor);
            // The content keeps clear of the translucent status bar.
            ViewGroup content = activity.findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            if (root != null) {
                root.setFitsSystemWindows(true);
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).setClipToPadding(true);
                }
            }
        }
    }

    private static int darken(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return Color.rgb(red, green, blue);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
