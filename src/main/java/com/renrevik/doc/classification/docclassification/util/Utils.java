package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers: times, sizes, names, soft keyboard, popups and image compression.
 * Times are "yyyy-MM-dd HH:mm:ss" (getCurrentTime, getTime, getLongTime) or "yyyy-MM-dd" (short forms).
 */
public class Utils {

    private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_FORMAT = "yyyy-MM-dd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Size limits for the next compression (customNewCompressImage / customCompressImage). Callers set
     * them before compressing; the longer side is fitted to the larger limit, the shorter to the smaller.
     */
    public static int setMaxWidth = 1920;
    public static int setMaxHeight = 1080;

    // ------------------ 时间 ---------------------------

    public static String getCurrentTime() {
        return format(new Date(), LONG_FORMAT);
    }

    public static String getCurrentShortTime() {
        return format(new Date(), SHORT_FORMAT);
    }

    public static String getTime(Date date) {
        return format(date, LONG_FORMAT);
    }

    public static String getShortTime(Date date) {
        return format(date, SHORT_FORMAT);
    }

    /**
     * @param millis 毫秒时间戳
     */
    public static String getShortTime(double millis) {
        return format(new Date((long) millis), SHORT_FORMAT);
    }

    public static String getLongTime(double millis) {
        return format(new Date((long) millis), LONG_FORMAT);
    }

    private static long lastPictureName;

    /**
     * Unique, time-based, numeric name (milliseconds): no "_" and no ".". A name asked for within
     * the same millisecond as the last one is that one plus one, so folders made in one go differ.
     */
    public static synchronized String getPictureName() {
        lastPictureName = Math.max(System.currentTimeMillis(), lastPictureName + 1);
        return String.valueOf(lastPictureName);
    }

    /**
     * Days from the date of {@code from} to the date of {@code to} (negative when to is earlier).
     * Unreadable dates give 0.
     */
    public static long getDaySub(String from, String to) {
        Date start = parseDate(from);
        Date end = parseDate(to);
        if (start == null || end == null) {
            return 0;
        }
        return (dayStart(end) - dayStart(start)) / DAY_MS;
    }

    /**
     * Whether {@code time} lies in [start, end], bounds included. With {@code withTime} false only the
     * dates are compared. Each value may be a millisecond number or a date text with "-" or "/".
     */
    public static boolean isEffectiveDate(String time, String start, String end, boolean withTime) {
        Date t = parseDate(time);
        Date s = parseDate(start);
        Date e = parseDate(end);
        if (t == null || s == null || e == null) {
            return false;
        }
        long tv = withTime ? t.getTime() : dayStart(t);
        long sv = withTime ? s.getTime() : dayStart(s);
        long ev = withTime ? e.getTime() : dayStart(e);
        return tv >= sv && tv <= ev;
    }

    /**
     * [begin, end] in getTime format: begin is now moved by {@code amount} of {@code calendarField}
     * (e.g. Calendar.MONTH, -3), end is now.
     */
    public static List<String> caculateRecentllyData(int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        String end = getTime(calendar.getTime());
        calendar.add(calendarField, amount);
        List<String> dates = new ArrayList<>();
        dates.add(getTime(calendar.getTime()));
        dates.add(end);
        return dates;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parseDate(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        String s = text.trim().replace('/', '-');
        if (s.matches("\\d+(\\.\\d+)?([eE]\\d+)?")) {
            return new Date(Double.valueOf(s).longValue());
        }
        String[] patterns = {LONG_FORMAT, "yyyy-MM-dd HH:mm", SHORT_FORMAT};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static long dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ------------------ 校验 ---------------------------

    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * @return true 表示含有文件名中不允许的字符
     */
    public static boolean isLegal(String name) {
        return name != null && Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).find();
    }

    // ------------------ 文件 ---------------------------

    /**
     * Extension of the last path segment, without the dot; "" when there is none.
     */
    public static String getExtensionName(String name) {
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Local path of a file:// or content:// uri (MediaStore DATA column); null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // the provider has no DATA column
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    // ------------------ 图片 ---------------------------

    public static byte[] getByteArrary(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The image of {@code uri} scaled (see scaledBitmap), JPEG-compressed at {@code quality} and decoded again.
     */
    public static Bitmap customCompressImage(Uri uri, Context context, int quality) {
        Bitmap bitmap = scaledBitmap(uri, context);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the image of {@code uri} scaled (see scaledBitmap) as JPEG at {@code quality} into a new file
     * in DocApplication.pathDcimCache; the source is left untouched. Null when it cannot be read or written.
     */
    public static File customNewCompressImage(Uri uri, Context context, int quality) {
        Bitmap bitmap = scaledBitmap(uri, context);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            File file = File.createTempFile("compress_" + getPictureName(), ".jpg", new File(DocApplication.pathDcimCache));
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the image fitted into setMaxWidth x setMaxHeight (either orientation), then shrunk by the
     * "compress_percent" setting (压缩的百分比, e.g. 10 → each side 90%).
     */
    private static Bitmap scaledBitmap(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int maxLong = Math.max(setMaxWidth, setMaxHeight);
        int maxShort = Math.min(setMaxWidth, setMaxHeight);
        float scale = Math.min(1f, Math.min((float) maxLong / Math.max(width, height), (float) maxShort / Math.min(width, height)));
        String percent = SharedPreferenceUtil.getSahrePreference(context, "compress_percent");
        if (!StringUtils.isEmpty(percent)) {
            scale = scale * (100 - Integer.valueOf(percent)) / 100f;
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, context, options);
        if (bitmap == null || (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ------------------ 界面 ---------------------------

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置窗口背景透明度（弹窗时 0.3f 变暗，关闭时 1f 恢复）
     */
    public static void setBackgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 延时 delay 毫秒后弹出软键盘
     */
    public static void showInputMethod(Handler handler, final Context context, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, delay);
    }

    public static void hideInputMethod(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 隐藏侧滑菜单的滚动条
     */
    public static void disableNavigationViewScrollbars(NavigationView navigationView, Context context) {
        if (navigationView != null && navigationView.getChildCount() > 0) {
            navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Shows a server message in the app's DialogPopupWindow with a "确定" button; a toast when the
     * activity can no longer show a window.
     */
    public static void showPopuWindow(String msg, Activity activity) {
        if (activity == null || activity.isFinishing() || activity.getWindow().getDecorView().getWindowToken() == null) {
            Toast.makeText(DocApplication.app, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(activity).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, activity, activity);
        dialogPopupWindow.setText(msg).setPositiveBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupWindow.dismiss();
            }
        }).show(activity.getWindow().getDecorView());
    }
}
