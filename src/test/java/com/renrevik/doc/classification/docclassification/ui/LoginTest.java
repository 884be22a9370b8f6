/*
 * Tests the password login on LoginActivity with Robolectric, using AppDriver to tap, type and
 * wait and ArchiveServerRule to answer the app's requests. openLogin runs before each test: it
 * registers one admin in the server's store and walks from launch to the login screen, so every
 * test starts there with that account known. One test logs in with the right password, one with a
 * wrong password, and one with an empty field. The account saved in DocApplication and in shared
 * preferences shows whether a login happened.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.InitDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Password login on LoginActivity against the stand-in archive server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * As a JUnit rule, the archive server is set up around each test method, so the account
     * registered in openLogin belongs to that test alone.
     */
    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/login"));

    @Before
    public void openLogin() {
        // The arguments are company, account name, phone and password. The tests log in with the
        // phone number and expect the account name "lanhe" back.
        archive.server.store().register("蓝河审计", "lanhe", "13800000001", "pw1234", "");
        // Waits 1500 ms on the first screen before btn_enter is tapped, then blocks until
        // LoginActivity is current.
        app.launch().settle(1500).click("btn_enter").await(LoginActivity.class);
    }

    @Test
    public void theRightPasswordSavesTheAccountAndOpensTheFirstDownload() {
        app.type("num_edit", "13800000001").type("verify_edit", "pw1234").click("login_btn");
        // The waits run in this order because a good login passes through the first-download
        // screen before the main screen opens.
        app.await(InitDataActivity.class);
        app.await(Main_New_Activity.class);
        assertEquals("lanhe", DocApplication.accountInfo.getAccount());
        // The saved account is read back as one stored string, and the test only checks that it
        // holds the phone number.
        assertTrue(SharedPreferenceUtil.getSahrePreference(AppDriver.app(), AccountInfo.localStorageKey).contains("13800000001"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        // Logs in with the account name rather than the phone. The 1000 ms settle lets the
        // server's refusal come back before the screen's texts are read.
        app.type("num_edit", "lanhe").type("verify_edit", "nope").click("login_btn").settle(1000);
        assertTrue(app.texts().contains("账号或密码错误"));
        assertTrue(app.current instanceof LoginActivity);
        // accountInfo is a static field, so a null here means no account was saved by this login.
        assertNull(DocApplication.accountInfo);
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        // Only the phone is filled in, so the password field is empty and the app refuses the
        // login with its own toast.
        app.type("num_edit", "13800000001").click("login_btn").settle(500);
        assertEquals("手机号或者密码为空", app.toast());
        assertTrue(app.current instanceof LoginActivity);
        assertNull(DocApplication.accountInfo);
    }
}
