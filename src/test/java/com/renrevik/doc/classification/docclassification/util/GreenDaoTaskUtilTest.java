/*
 * Checks GreenDaoTaskUtil's answer against rows in the shared FILE_INFO table. ask() sets the
 * static account from JSON and runs the task on a fresh activity. It waits on get(), then idles
 * the main looper so that the callback can deliver its Boolean. An accountType of "0" counts only
 * rows with its own uid; "1" counts rows of its company.
 */
package com.renrevik.doc.classification.docclassification.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** GreenDaoTaskUtil answers whether FILE_INFO already holds the logged-in account's files. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoTaskUtilTest {

    private Boolean answer;

    private boolean ask(String accountJson) throws Exception {
        DocApplication.accountInfo = GSonUtil.createGSon().fromJson(accountJson, AccountInfo.class);
        // Reset so that a stale answer from an earlier ask cannot pass. If no callback arrives,
        // unboxing null throws.
        answer = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GreenDaoTaskUtil(isSuccess -> answer = isSuccess, activity).execute(0).get();
        // get() waits only for the background work; idling the main looper runs the callback.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static void store(int uid, String companyId) {
        FileInfo f = new FileInfo();
        // The fid is derived from the uid, so each uid stored gets its own row.
        f.setFid("f" + uid);
        f.setUid(uid);
        f.setAccountCompanyId(companyId);
        DocApplication.dbManager.insertUserList(Collections.singletonList(f));
    }

    @Test
    public void answersFromTheAccountsOwnRows() throws Exception {
        // dbManager is static, so the table is cleared to keep rows from other tests out.
        DocApplication.dbManager.deleteAllUserList();
        assertEquals(false, ask("{\"id\":7,\"accountType\":\"0\"}"));
        store(8, "c1");
        // A row of another uid does not count for a plain account.
        assertEquals(false, ask("{\"id\":7,\"accountType\":\"0\"}"));
        store(7, "c1");
        assertEquals(true, ask("{\"id\":7,\"accountType\":\"0\"}"));
    }

    @Test
    public void anAdminCountsTheCompanysRows() throws Exception {
        DocApplication.dbManager.deleteAllUserList();
        store(8, "c1");
        // The admin counts uid 8's row because it shares company c1; company c2 has none.
        assertEquals(true, ask("{\"id\":1,\"accountType\":\"1\",\"accountCompanyId\":\"c1\"}"));
        assertEquals(false, ask("{\"id\":1,\"accountType\":\"1\",\"accountCompanyId\":\"c2\"}"));
    }
}
