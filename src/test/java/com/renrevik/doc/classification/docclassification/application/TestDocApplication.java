package com.renrevik.doc.classification.docclassification.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.renrevik.doc.classification.docclassification.service.ClientThread;
import com.renrevik.doc.classification.docclassification.service.SendFileService;
import com.renrevik.doc.classification.docclassification.util.ActivityManager;
import com.renrevik.doc.classification.docclassification.util.UploadHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Host glue for Robolectric: Android creates a bound service and hands its binder to the client;
 * Robolectric hands out only the binders it is given. So the app's SendFileService is created here
 * and its own binder registered before DocApplication binds to it. And where Android starts each
 * run in a new process, Robolectric keeps static fields between tests: the app's process-wide
 * singletons are dropped here, so each test starts as a new process does. The storage root holds
 * the Pictures folder, as on a phone (Robolectric puts them apart), so the FileProvider serves the
 * app's files; its static cache of roots is emptied with the other process-wide state.
 */
public class TestDocApplication extends DocApplication {

    @Override
    public void onCreate() {
        for (String[] singleton : new String[][]{{"db.DBManager", "mInstance"}, {"util.QueueManager", "manager"}}) {
            try {
                Field field = Class.forName("com.renrevik.doc.classification.docclassification." + singleton[0])
                        .getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityManager.listActivity.clear();
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DocApplication.handler = new UploadHandler();
        ClientThread.isConnecting = false;
        SendFileService service = Robolectric.setupService(SendFileService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SendFileService.class), service.onBind(null));
        super.onCreate();
    }
}
