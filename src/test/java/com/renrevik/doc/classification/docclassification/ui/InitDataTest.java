/*
 * Checks the first download of server files after login. The store holds files under different
 * users and companies, and once InitDataActivity gives way to Main_New_Activity, the local table
 * must hold only the files of the account's company. A second test starts the app with a saved
 * account while the server is down. It expects the reload button to appear and to retry once the
 * server is back on the same port.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.InitDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The first download of the account's files into FILE_INFO, and the reload after a failure. */
@RunWith(RobolectricTestRunner.class)
public class InitDataTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/initdata"));

    /**
     * Builds a server file record; only fid, name, uid and company vary, and taskCompanyId is
     * always t1.
     */
    private static JsonObject file(String fid, String name, int uid, String companyId) {
        JsonObject f = new JsonObject();
        f.addProperty("fid", fid);
        f.addProperty("name", name);
        f.addProperty("uid", uid);
        f.addProperty("accountCompanyId", companyId);
        f.addProperty("taskCompanyId", "t1");
        return f;
    }

    private void logIn() {
        app.logIn("13800000003", "pw1234");
    }

    @Test
    public void theCompanysFilesLandInFileInfo() {
        JsonObject admin = archive.server.store().register("蓝河", "lanhe", "13800000003", "pw1234", "");
        int id = admin.get("id").getAsInt();
        String company = admin.get("accountCompanyId").getAsString();
        archive.server.store().addFile(file("f1", "合同", id, company));
        // f2 belongs to another user in the same company, and f3 to another user in another
        // company, since the extra 9 gives a different company id.
        archive.server.store().addFile(file("f2", "发票", id + 100, company));
        archive.server.store().addFile(file("f3", "别家", id + 200, company + "9"));
        logIn();
        app.await(InitDataActivity.class);
        app.await(Main_New_Activity.class);
        List<FileInfo> rows = DocApplication.dbManager.queryUserList();
        // Two rows, f1 and f2, show that the download keeps the company's files from every user
        // and drops the other company's file.
        assertEquals(2, rows.size());
        // The row order is not fixed, so either position may hold 合同.
        assertTrue(rows.get(0).getName().equals("合同") || rows.get(1).getName().equals("合同"));
    }

    @Test
    public void aFailureShowsReloadWhichTriesAgain() throws Exception {
        JsonObject admin = archive.server.store().register("蓝河", "lanhe", "13800000003", "pw1234", "");
        String saved = admin.toString();
        // Stores the account in preferences and in DocApplication as a past login would, so the
        // launch finds a saved account.
        SharedPreferenceUtil.setSharedPreference(AppDriver.app(), AccountInfo.localStorageKey, saved);
        DocApplication.accountInfo = GSonUtil.createGSon().fromJson(saved, AccountInfo.class);
        // Keeps the port so the server can restart where the app still sends its requests.
        int port = archive.server.getPort();
        archive.server.stop();
        app.launch().settle(1500).click("btn_enter");
        InitDataActivity init = app.await(InitDataActivity.class);
        app.settle(1000);
        View reload = app.view("reload");
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Still the same InitDataActivity: a failed download must neither move on nor finish the
        // page.
        assertTrue(app.current == init);

        archive.server.start(port);
        app.click("reload");
        // Reaching the main page shows that reload retried the download rather than staying on the
        // error.
        app.await(Main_New_Activity.class);
    }
}
