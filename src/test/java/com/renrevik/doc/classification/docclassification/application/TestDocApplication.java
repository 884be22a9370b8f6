package com.renrevik.doc.classification.docclassification.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.renrevik.doc.classification.docclassification.service.SendFileService;

import org.robolectric.Robolectric;

/**
 * Host glue for Robolectric: Android creates a bound service and hands its binder to the client;
 * Robolectric hands out only the binders it is given. So the app's SendFileService is created here
 * and its own binder registered before DocApplication binds to it.
 */
public class TestDocApplication extends DocApplication {

    @Override
    public void onCreate() {
        SendFileService service = Robolectric.setupService(SendFileService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SendFileService.class), service.onBind(null));
        super.onCreate();
    }
}
