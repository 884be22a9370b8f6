/*
 * Launches the app at SplashActivity against the rule's archive server and checks the splash's
 * version check. With no newer version it shows only the guide. A newer version is offered and
 * downloaded to the external cache, but not installed, because its signature does not match.
 * Cancelling the offer finishes the splash.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The splash's version check against the archive server, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/version"));

    @Test
    public void anUpToDateAppJustShowsTheGuide() {
        // The 1500 ms settle gives the version check time to answer.
        app.launch().settle(1500);
        assertNull(app.toast());
        assertTrue(app.texts().contains("立即体验"));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndCheckedBeforeInstalling() throws Exception {
        byte[] apk = new byte[200_000];
        apk[0] = 'P';
        // The splash treats this published version as newer, as the offer text checked below
        // shows.
        archive.server.publishVersion(2, "1.1", "修复若干问题", apk);
        app.launch().settle(1500);
        List<String> offer = app.texts();
        // The failure message carries every text on screen.
        assertTrue(String.join("|", offer), String.join("|", offer).contains("更新版本：1.1"));

        app.click("sure");
        // Tapping sure starts the download behind a MaterialDialog progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MaterialDialog);
        File saved = new File(app.current.getExternalCacheDir(), "docclassification.apk");
        // Polls for up to 10 s, settling 100 ms each round, until the failure toast appears.
        long end = System.currentTimeMillis() + 10_000;
        while (!"更新失败".equals(app.toast()) && System.currentTimeMillis() < end) {
            app.settle(100);
        }
        // The saved file holds exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // not signed like this app: the installer is never started
        assertEquals("更新失败", app.toast());
        // No ACTION_VIEW intent was sent, so no installer was started.
        for (Intent sent : app.external) {
            assertNotEquals(Intent.ACTION_VIEW, sent.getAction());
        }
        assertTrue(app.current instanceof SplashActivity);
    }

    @Test
    public void laterOnTheSplashClosesTheApp() {
        archive.server.publishVersion(2, "1.1", "", new byte[10]);
        // cancel on the offer finishes the splash activity.
        app.launch().settle(1500).click("cancel");
        assertTrue(app.current.isFinishing());
    }
}
