/*
 * Logs the account in through the UI, then logs it in again by a direct server call with another
 * device id. The app must fall back to LoginActivity and show the forced-logout notice only once.
 * It must also clear the saved account both in memory and in shared preferences.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginQuickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A login on another device sends this one back to the login screen with the notice. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    /**
     * The rule's server holds the account and answers both logins.
     */
    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/logout"));

    @Test
    public void theFirstDeviceIsSentToLoginWithTheNotice() throws Exception {
        archive.server.store().register("蓝河", "lanhe", "13800000004", "pw1234", "");
        app.logIn("13800000004", "pw1234");
        app.await(Main_New_Activity.class);
        // The app settles on the main page before the second login is made.
        app.settle(1500);

        // Posted straight to the server with a different deviceId; it must succeed, or the logout
        // below would prove nothing.
        assertTrue(archive.post("/archive/user/loginByPassword", "account", "13800000004", "password", "pw1234",
                "clientType", "1", "deviceId", "other-phone").getBoolean("success"));
        app.await(LoginActivity.class);
        app.settle(500);
        assertTrue(app.texts().contains("帐号在其它设备登录，您已被强制下线！"));
        // the notice is shown once: coming back to the login screen does not bring it again
        app.clickText("确定").click("tv_quick_regist").await(LoginQuickActivity.class);
        app.back().settle(500);
        assertTrue(app.current instanceof LoginActivity);
        assertFalse(app.texts().contains("帐号在其它设备登录，您已被强制下线！"));
        // Both copies of the account must be gone; the stored one reads back as an empty string.
        assertNull(DocApplication.accountInfo);
        assertEquals("", SharedPreferenceUtil.getSahrePreference(AppDriver.app(), AccountInfo.localStorageKey));
    }
}
