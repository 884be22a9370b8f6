/*
 * Starts the app from its launcher, clicks the guide's enter button and checks which screen
 * follows. A new user goes to login. A saved login goes to the main screen or to InitDataActivity,
 * depending on whether the local database holds a file for that user. The rule gives each test its
 * own archive server. saveLogin writes the account both to shared preferences and to
 * DocApplication's static field, so the stored login and the one in memory agree before launch.
 */
package com.renrevik.doc.classification.docclassification;

import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.InitDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** The launcher, the guide's enter button, and where a saved login leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/start"));

    private static void saveLogin() {
        // The id 5 here matches the uid of the file that the main-screen test inserts.
        String json = "{\"id\":5,\"account\":\"acme\",\"accountFullName\":\"Acme\",\"userPhone\":\"13800000005\","
                + "\"password\":\"pw\",\"accountType\":\"0\",\"freeType\":0,\"betaType\":\"0\",\"dueDate\":\"2099-01-01\","
                + "\"bonusDays\":\"0\",\"accountCompanyId\":\"1\"}";
        SharedPreferenceUtil.setSharedPreference(AppDriver.app(), AccountInfo.localStorageKey, json);
        DocApplication.accountInfo = GSonUtil.createGSon().fromJson(json, AccountInfo.class);
    }

    @Test
    public void aNewUserGoesFromTheGuideToLogin() {
        app.launch().settle(1500).click("btn_enter");
        app.await(LoginActivity.class);
    }

    @Test
    public void aSavedLoginWithLocalFilesOpensTheMainScreen() {
        saveLogin();
        FileInfo file = new FileInfo();
        file.setFid("f1");
        file.setUid(5);
        // This one file row for uid 5 is all that separates this case from the download case
        // below.
        DocApplication.dbManager.insertUserList(Collections.singletonList(file));
        app.launch().settle(1500).click("btn_enter");
        app.await(Main_New_Activity.class);
    }

    @Test
    public void aSavedLoginWithoutLocalFilesDownloadsThemFirst() {
        saveLogin();
        app.launch().settle(1500).click("btn_enter");
        app.await(InitDataActivity.class);
    }
}
