/*
 * Drives the app through phone verification before each test: launch, open quick registration,
 * request an SMS code for 13900000002, read that code back from the archive server rule and submit
 * it, ending on LoginWriteInfoActivity. One test then registers a company with a password and logs
 * in with it. The other takes the skip path. Both check the account info the app keeps in the
 * static DocApplication.accountInfo after landing on InitDataActivity.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.activity.InitDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginQuickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginWriteInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Registration with the SMS code and the company data, and the "skip" path. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/register"));

    @Before
    public void verifyThePhone() {
        app.launch().settle(1500).click("btn_enter").await(LoginActivity.class);
        app.click("tv_quick_regist").await(LoginQuickActivity.class);
        app.type("num_edit", "13900000002").click("get_text").settle(1000);
        // The code is read from the server the rule runs, so no real SMS is needed. assertNotNull
        // fails early if the click on get_text did not reach the server within the one-second
        // settle.
        String code = archive.server.lastSmsCode("13900000002");
        assertNotNull(code);
        app.type("verify_edit", code).click("sure").await(LoginWriteInfoActivity.class);
    }

    @Test
    public void aCompanyRegistersAndLogsIn() {
        // num_edit and verify_edit are reused on this screen for the password and its repeat. The
        // same "secret1" is then typed at login.
        app.type("company_edit", "蓝河软件工作室").type("company_simple_edit", "蓝河")
                .type("num_edit", "secret1").type("verify_edit", "secret1").click("sure");
        app.await(LoginActivity.class);
        app.type("num_edit", "13900000002").type("verify_edit", "secret1").click("login_btn");
        app.await(InitDataActivity.class);
        // These asserts read what the app itself stored in DocApplication.accountInfo after login,
        // not the server's record.
        assertEquals("1", DocApplication.accountInfo.getAccountType());
        assertEquals("蓝河软件工作室", DocApplication.accountInfo.getAccountFullName());
    }

    @Test
    public void skipRegistersWithoutAPasswordAndLogsInWithTheDefaultOne() {
        // No password is typed on this path; only the phone shown in the account info is checked.
        app.click("skip").click("tv_tiss");
        app.await(InitDataActivity.class);
        assertEquals("13900000002", DocApplication.accountInfo.getUserPhone());
    }
}
