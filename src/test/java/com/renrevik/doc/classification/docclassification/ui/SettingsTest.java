/*
 * Registers an account directly on the archive server, logs in through the UI, and opens settings
 * from the drawer. It then moves the compression seek bar to 40 and clicks the switches. After
 * leaving through title_back_layout it checks the raw stored preference strings, then opens a new
 * SettingActivity and checks that the seek bar, its percent label and the switches show the stored
 * values again.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.SettingActivity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The drawer's settings are stored and shown again when the screen is opened anew. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/settings"));

    @Test
    public void theSettingsAreStoredAndShownAgain() {
        archive.server.store().register("蓝河审计", "lanhe", "13800000012", "pw1234", "");
        app.logIn("13800000012", "pw1234");
        app.await(Main_New_Activity.class);
        app.settle(1000).openDrawer("drawer_layout").click("layout_setting").await(SettingActivity.class);
        // Before any change the label shows "10%".
        assertEquals("10%", ((TextView) app.view("tv_percent")).getText().toString());

        ((SeekBar) app.view("seek_bar")).setProgress(40);
        // toggle_destroy_open is listed twice, so it is switched on and then off again. That is
        // why destroy is expected "0" while camera and encryption, clicked once each from their
        // starting state, become "1".
        for (String toggle : new String[]{"toggle_camera_open", "toggle_encryption_open", "toggle_destroy_open", "toggle_destroy_open"}) {
            app.view(toggle).performClick();    // a switch has no click listener of its own
        }
        app.click("title_back_layout");
        // The progress is stored as the bare string "40"; only the label adds the percent sign.
        assertEquals("40", pref("compress_percent"));
        assertEquals("1", pref("camera"));
        assertEquals("1", pref("encryption"));
        assertEquals("0", pref("destroy"));

        // Reopening creates a fresh SettingActivity, so these widgets can only show 40 and the
        // switch states if they were read back from storage.
        app.settle(1000).openDrawer("drawer_layout").click("layout_setting").await(SettingActivity.class);
        assertEquals("40%", ((TextView) app.view("tv_percent")).getText().toString());
        assertEquals(40, ((SeekBar) app.view("seek_bar")).getProgress());
        assertTrue(((CompoundButton) app.view("toggle_camera_open")).isChecked());
        assertTrue(((CompoundButton) app.view("toggle_encryption_open")).isChecked());
        assertFalse(((CompoundButton) app.view("toggle_destroy_open")).isChecked());
    }

    /**
     * Reads one stored value by key through the application context that AppDriver.app() returns.
     */
    private static String pref(String key) {
        return SharedPreferenceUtil.getSahrePreference(AppDriver.app(), key);
    }
}
