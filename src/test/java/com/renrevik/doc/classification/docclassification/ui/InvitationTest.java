/*
 * Tests the messages page, which lists invitations and the team-trial offer. Before each test,
 * three companies are registered and the first two admins are switched to the beta type. Each of
 * those admins then adds the third admin's phone as a sub-account, and the third admin logs in.
 * One test claims the trial, declines one invitation and accepts the other, reading the account
 * back from the server after each step. The other test claims the trial twice. expectMessages
 * polls the list against an exact ordered list.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountInviteMessageListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The invitations and the team trial on the messages page. The admins of 蓝河审计 (account 1)
 * and 青山会计 (account 2), on the team trial, add the phone of 白鹭财务's admin (account 3, free
 * edition) as a sub-account, which invites it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * The offer row's text; tapping it starts the claim.
     */
    private static final String TRIAL = "点击领取团队专业版试用权限";

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/invitation"));

    @Before
    public void twoCompaniesInvite() throws Exception {
        archive.server.store().register("蓝河审计", "lanhe", "13800000001", "pw1234", "");
        archive.server.store().register("青山会计", "qingshan", "13700000003", "pw1234", "");
        archive.server.store().register("白鹭财务", "bailu", "13900000002", "pw1234", "");
        for (String admin : new String[]{"1", "2"}) {
            // Each admin's id is also used as its company id in both posts.
            archive.post("/archive/user/updateAdminToBetaType.do", "id", admin);
            archive.post("/archive/user/addSubAccount.do", "inviteUserId", admin, "accountCompanyId", admin,
                    "userPhone", "13900000002", "accountFullName", "白鹭", "account", "", "password", "x");
        }
        app.logIn("13900000002", "pw1234");
        app.await(Main_New_Activity.class);
    }

    @Test
    public void readsAnswersInvitationsAndClaimsTheTrial() throws Exception {
        // two invitations and the trial's offer
        app.until(() -> ((TextView) app.view("unread_number")).getText().toString().equals("3"));
        app.click("layout_message");
        app.await(AccountInviteMessageListActivity.class);
        expectMessages("13800000001邀请你加入", "13700000003邀请你加入", TRIAL);

        // The claim dialog promises 5 days. After sure, the server's dueDate must be today plus 5,
        // with freeType 2 and betaType "1".
        app.clickText(TRIAL);
        assertTrue(app.texts().contains("恭喜你获得团队专业版试用5天"));
        app.click("sure");
        app.until(() -> "领取成功！".equals(app.toast()));
        JSONObject me = account();
        assertEquals(2, me.getInt("freeType"));
        assertEquals("1", me.getString("betaType"));
        assertEquals(LocalDate.now().plusDays(5).toString(), me.getString("dueDate"));

        app.clickText("13700000003邀请你加入");
        assertTrue(app.texts().contains("13700000003（青山会计）邀请你加入，接受邀请将成为对方的子账号用户，当前账户信息将被注销，当前文件资料将被删除。"));
        // Cancelling declines: the invitation leaves the list, and the account stays in company 3.
        app.click("cancle");
        expectMessages("13800000001邀请你加入");
        assertEquals("3", account().getString("accountCompanyId"));

        app.clickText("13800000001邀请你加入");
        // Accepting moves the account to company 1 with accountType "0" and leaves the list empty.
        app.click("sure");
        expectMessages();
        assertEquals("操作成功", app.toast());
        me = account();
        assertEquals("1", me.getString("accountCompanyId"));
        assertEquals("0", me.getString("accountType"));
        // The record of inviter 2, declined earlier, reads back with acceptStatus "2".
        assertEquals("2", archive.post("/archive/inviteUser/getRecordListByInviteUserId.do", "inviteUserId", "2",
                "acceptStatus", "").getJSONArray("resultObj").getJSONObject(0).getString("acceptStatus"));
    }

    @Test
    public void theTrialIsClaimedOnlyOnce() throws Exception {
        app.click("layout_message");
        app.await(AccountInviteMessageListActivity.class);
        expectMessages("13800000001邀请你加入", "13700000003邀请你加入", TRIAL);
        app.clickText(TRIAL).click("sure");
        app.until(() -> "领取成功！".equals(app.toast()));
        String dueDate = account().getString("dueDate");

        // the offer is still listed until the page reloads: a second tap is refused
        app.clickText(TRIAL).click("sure");
        // The refusal must leave dueDate exactly as the first claim set it.
        app.until(() -> app.texts().contains("已经领取过试用了"));
        assertEquals(dueDate, account().getString("dueDate"));
        app.clickText("确定");

        // Leaves the page, then reopens it so the list reloads and the claimed offer drops out.
        app.current.onBackPressed();
        app.settle(300);
        app.click("layout_message");
        app.await(AccountInviteMessageListActivity.class);
        expectMessages("13800000001邀请你加入", "13700000003邀请你加入");
        assertFalse(app.texts().contains(TRIAL));
    }

    /** Waits until the messages page lists these messages, in this order. */
    private void expectMessages(String... messages) {
        // Compares the whole ordered list on each poll, so extra or reordered rows keep it
        // waiting. With no arguments it waits for an empty list.
        app.until(() -> {
            List<String> shown = new ArrayList<>();
            for (View row : app.rows("account_recyclerView")) {
                shown.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
            }
            return shown.equals(Arrays.asList(messages));
        });
    }

    private JSONObject account() throws Exception {
        // User 3 is the invited admin, read fresh from the server on each call.
        return archive.post("/archive/user/findUserById.do", "userId", "3").getJSONObject("resultObj");
    }
}
