package com.renrevik.doc.classification.docclassification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric the way a user does: starts the manifest's launcher, lets the
 * delayed work run, clicks and types by view id, and follows every activity the app starts.
 * Used by the start command (StartApp) and by the job tests.
 */
public class AppDriver {

    public Activity current;
    /** Intents that the app sent to other apps (viewers, installer, share, camera), in order. */
    public final List<Intent> external = new ArrayList<>();
    private final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    private final Map<Intent, Integer> startedForResult = new IdentityHashMap<>();
    /** Activities opened and not yet awaited, in order. */
    private final List<Activity> opened = new ArrayList<>();
    private final File screens;
    private int shot;

    public AppDriver(File screens) {
        this.screens = screens;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent from the manifest, as the home screen sends it; the user allows the permissions the app asks for. */
    public AppDriver launch() {
        return launch(null);
    }

    /**
     * The same for the manifest's launcher entry of the named activity (simple class name), or for
     * its first launcher entry when null (the package manager here lists the entries by name).
     */
    public AppDriver launch(String activity) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        PackageManager pm = app().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app().getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()), 0)) {
            entries.add(entry.activityInfo.name);
        }
        try {
            for (ActivityInfo declared : pm.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (entries.contains(declared.name) && (activity == null || declared.name.endsWith("." + activity))) {
                    return open(intent.setClassName(app(), declared.name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no launcher entry " + activity);
    }

    /** From the launcher through the guide's enter button to the login screen, where it logs in with the phone and password. */
    public AppDriver logIn(String phone, String password) {
        launch().settle(1500).click("btn_enter").await(LoginActivity.class);
        return type("num_edit", phone).type("verify_edit", password).click("login_btn");
    }

    public AppDriver open(Intent intent) {
        return open(intent, -1);
    }

    /**
     * Opens the activity of the intent over the current one, which pauses and stops as on a device
     * (or goes, when it has finished itself); requestCode >= 0 sends its result back when it finishes.
     */
    private AppDriver open(Intent intent, int requestCode) {
        Activity parent = current;
        if (parent != null) {
            controllers.get(parent).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            controllers.put(current, controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        requestCodes.put(current, requestCode);
        if (parent != null) {
            controllers.get(parent).stop();
            if (parent.isFinishing()) {
                close(parent);
            }
        }
        stack.add(current);
        opened.add(current);
        settle(300);
        return this;
    }

    private void close(Activity activity) {
        stack.remove(activity);
        controllers.get(activity).destroy();
    }

    /** Lets the main looper run for the given time (delayed posts, answers of background work) and follows started activities. */
    public AppDriver settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits (up to thirty seconds) until an activity of the given class has opened since the last await, and returns it. */
    public <T extends Activity> T await(Class<T> type) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            for (int i = 0; i < opened.size(); i++) {
                if (type.isInstance(opened.get(i))) {
                    Activity a = opened.get(i);
                    opened.subList(0, i + 1).clear();
                    return type.cast(a);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getSimpleName() + " but the screen is "
                        + (current == null ? "none" : current.getClass().getSimpleName()));
            }
            settle(50);
        }
    }

    private void follow() {
        if (current != null) {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                startedForResult.put(r.intent, r.requestCode);
            }
        }
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null) {
            Integer requestCode = startedForResult.remove(next);
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                open(next, requestCode == null ? -1 : requestCode);
            } else {
                external.add(next);
            }
            return;
        }
        if (current != null && current.isFinishing() && stack.size() > 1) {
            Activity finished = current;
            controllers.get(finished).pause().stop();
            close(finished);
            current = stack.get(stack.size() - 1);
            if (requestCodes.get(finished) >= 0) {
                shadowOf(current).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            controllers.get(current).restart().start().resume();
        }
    }

    /** The result that the test hands back, as the other app would, for the last intent sent to another app. */
    public AppDriver answer(int resultCode, Intent data) {
        Intent request = external.get(external.size() - 1);
        shadowOf(current).receiveResult(request, resultCode, data);
        return settle(300);
    }

    /** Presses the back key on the current screen. */
    public AppDriver back() {
        current.onBackPressed();
        return settle(300);
    }

    /** The view with the given id name on the top dialog, popup window or screen, in that order. */
    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        for (View root : roots()) {
            View v = shown(root, id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no visible view " + idName + " on " + current.getClass().getSimpleName());
    }

    private static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && ownedByCurrent(popup.getContentView())) {
            roots.add(popup.getContentView());
        }
        if (current != null) {
            roots.add(current.getWindow().getDecorView());
        }
        return roots;
    }

    private boolean ownedByCurrent(View view) {
        android.content.Context context = view.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == current;
    }

    public AppDriver click(String idName) {
        View v = view(idName);
        if (!v.performClick()) {
            throw new AssertionError(idName + " has no click handler");
        }
        return settle(300);
    }

    /** Lets the app run until the condition holds, for up to a minute (a slow machine, a payment SDK giving up). */
    public AppDriver until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows " + texts() + ", toast " + toast());
            }
            settle(100);
        }
        return this;
    }

    /** Taps the first shown text that reads exactly so, on the top dialog, popup or screen, once it is shown. */
    public AppDriver clickText(String text) {
        until(() -> texts().contains(text));
        for (View root : roots()) {
            if (clickText(root, text)) {
                return settle(300);
            }
        }
        throw new AssertionError("no shown text " + text + " on " + current.getClass().getSimpleName());
    }

    /** Taps the text within the given view (a list row, say), or the nearest clickable view around it. */
    public boolean clickText(View within, String text) {
        View v = find(within, text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null || !v.hasOnClickListeners()) {
            return false;
        }
        v.performClick();
        return true;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the list with the given id, as laid out on screen. */
    public List<View> rows(String listIdName) {
        ViewGroup list = (ViewGroup) view(listIdName);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Opens the drawer with the given id, as a swipe from the screen's edge does. */
    public AppDriver openDrawer(String idName) {
        ((android.support.v4.widget.DrawerLayout) view(idName)).openDrawer(android.view.Gravity.START, false);
        return settle(300);
    }

    public AppDriver type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        return settle(50);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The texts that the user sees on the top dialog, popup and screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) {
                t = ((EditText) v).getHint() == null ? "" : "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's name, title and texts, and writes its screenshot (PNG) under the screens folder. */
    public File show() {
        String name = current.getClass().getSimpleName();
        System.out.println("== " + name + " \"" + current.getTitle() + "\"");
        System.out.println("   " + String.join(" | ", texts()));
        if (toast() != null) {
            System.out.println("   toast: " + toast());
        }
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", ++shot, name));
        // the screen, then the popup and the dialog over it, centred
        View screen = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png;
    }
}
