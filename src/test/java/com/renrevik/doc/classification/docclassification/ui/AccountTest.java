/*
 * Drives the app's account screens through an AppDriver while an archive server started by the
 * JUnit rule holds the accounts. @Before registers an admin in the server's Store and keeps its id
 * and company; each test then logs in through logIn, clicks views by resource name, and compares
 * what the screens show with what the Store reports. Server state is either set up before logging
 * in (files, sub-accounts, trials, referrals) or changed mid-test, after which the test reopens a
 * screen so the app reads it again. Waits use app.until or await wherever a screen changes after a
 * server call.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountAwardRecordActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountBalanceActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountExchangeMoneyAccountsActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountExchangeMoneyActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountExchangePickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountManageActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountManageProfressionActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountModifyDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountMotifyPasswordActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayRecordActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountSafeActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountSendInviteCodeActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.archive.Store;

/**
 * The "me" tab and the account screens it and the drawer open, against the stand-in
 * archive server; and the sub-account limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/account"));
    private Store store;
    /**
     * The admin's server id and company id, read once per test in anAdmin and reused by the
     * helpers password and subAccounts.
     */
    private int id;
    private String company;

    @Before
    public void anAdmin() {
        store = archive.server.store();
        // Arguments as the tests use them: company name, user name, phone, password, and an
        // inviter's code. The code is empty here, so the admin has no inviter; logIn uses the same
        // phone and password.
        JsonObject admin = store.register("蓝河审计", "lanhe", "13800000007", "pw1234", "");
        id = admin.get("id").getAsInt();
        company = admin.get("accountCompanyId").getAsString();
    }

    @Test
    public void theAccountPageShowsTheServersAccount() {
        logIn();
        // A new admin shows the free edition with no end date: 普通版 and 长期.
        assertTrue(app.texts().containsAll(Arrays.asList("公司名：蓝河审计", "手机号码：13800000007", "姓名：lanhe",
                "权限：管理员账号", "普通版", "长期")));
        // the company takes the team trial; the tab reads the account again when tapped
        store.claimTrial(id);
        app.click("layout_main").click("layout_myself");
        // Waits for the new edition name, after which the trial's remaining 5 days are checked.
        app.until(() -> app.texts().contains("团队专业版"));
        assertTrue(app.texts().contains("5天"));
    }

    @Test
    public void logOutClearsTheAccountAndReturnsToLogin() {
        // One server file owned by this admin and company, so loading data after login puts
        // exactly one record in the local database, which logging out must empty.
        JsonObject file = new JsonObject();
        file.addProperty("fid", "f1");
        file.addProperty("name", "合同");
        file.addProperty("uid", id);
        file.addProperty("accountCompanyId", company);
        store.addFile(file);
        logIn();
        // Kept so the test can check that this activity is finishing once the login screen is
        // back.
        Activity main = app.current;
        assertEquals(1, DocApplication.dbManager.queryUserList().size());

        app.click("tv_quit").click("sure");
        app.await(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(DocApplication.accountInfo);
        // After logging out, the stored account under its key is an empty string.
        assertEquals("", SharedPreferenceUtil.getSahrePreference(AppDriver.app(), AccountInfo.localStorageKey));
        assertTrue(DocApplication.dbManager.queryUserList().isEmpty());
        // the server no longer counts this phone as logged in: a login elsewhere replaces no device
        Set<String> replaced = new HashSet<>();
        // The Store fills the set with devices that this login pushes out; an empty set means no
        // device was still recorded for this phone.
        store.login("13800000007", "pw1234", "other-phone", replaced);
        assertTrue(replaced.isEmpty());
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() {
        logIn();
        app.click("layout_account_safe").await(AccountSafeActivity.class);
        app.click("layout_account_motify_password").await(AccountMotifyPasswordActivity.class);
        // Both new fields hold the same value, so only the wrong old password can cause the
        // refusal, and the server still has pw1234 afterwards.
        app.type("ed_old", "pw0000").type("ed_new", "pw5678").type("ed_new_s", "pw5678").click("tv_save");
        assertEquals("旧密码错误！", app.toast());
        assertEquals("pw1234", password());

        // Only the old field is retyped; the two new fields keep pw5678 from the first attempt.
        app.type("ed_old", "pw1234").click("tv_save");
        app.until(() -> "修改成功！".equals(app.toast()));
        assertEquals("pw5678", password());
        // The change must reach three places: the server, the in-memory account and the saved
        // preference string.
        assertEquals("pw5678", DocApplication.accountInfo.getPassword());
        assertTrue(SharedPreferenceUtil.getSahrePreference(AppDriver.app(), AccountInfo.localStorageKey).contains("pw5678"));
    }

    @Test
    public void addsEditsAndDeletesSubAccountsAndInvitesARegisteredPhone() {
        // The trial gives five sub-account places, shown as 5 in tv_num.
        store.claimTrial(id);
        // A phone already registered to another company; adding it produces an invitation instead
        // of a sub-account, as the invite list then shows.
        store.register("青山会计", "qingshan", "13900000008", "pw1234", "");
        logIn();
        openManage();
        assertEquals("5", ((TextView) app.view("tv_num")).getText().toString());

        // A new phone becomes a sub-account directly; its row shows lanhe01, the label the test
        // later clicks to edit it.
        add("张三", "13700000003");
        app.until(() -> rowTexts("account_recyclerView").contains("lanhe01"));
        add("李四", "13900000008");
        app.until(() -> rowTexts("account_recyclerView_invite").contains("13900000008"));
        // Exactly one open invitation (state "0") from this admin on the server.
        assertEquals(1, store.invitations(id, false, "0").size());

        app.clickText("lanhe01");
        app.type("name_edit", "张三丰").click("sure");
        app.until(() -> rowTexts("account_recyclerView").contains("张三丰"));
        // The edit reaches the server, on the company's only sub-account.
        assertEquals("张三丰", subAccounts().get(0).get("accountFullName").getAsString());

        // clickText within the first row returns whether a 删除账号 text was found there and clicked.
        assertTrue(app.clickText(app.rows("account_recyclerView").get(0), "删除账号"));
        // settle lets the confirm dialog appear before its sure button is looked up.
        app.settle(300).click("sure");
        app.until(() -> rowTexts("account_recyclerView").isEmpty());
        assertTrue(subAccounts().isEmpty());
    }

    @Test
    public void theSubAccountLimitCountsOpenInvitationsAndOffersMore() {
        store.claimTrial(id);
        // Four sub-accounts created directly on the server, so they are listed without any
        // invitation.
        for (int i = 1; i <= 4; i++) {
            store.addSubAccount(id, company, "1370000000" + i, "员工" + i, "", "pw");
        }
        store.register("青山会计", "qingshan", "13900000008", "pw1234", "");
        // A phone that belongs to another company becomes an open invitation rather than a fifth
        // sub-account, which is why the list shows four rows.
        store.addSubAccount(id, company, "13900000008", "李四", "", "pw");
        logIn();
        openManage();
        app.until(() -> count("account_recyclerView") == 4);

        // four sub-accounts and an open invitation fill the team edition's five
        add("王五", "13700000009");
        // 4 sub-accounts + 1 open invitation = 5 places used, so the add is refused and the server
        // still has four.
        app.until(() -> app.texts().contains("当前拥有子账号数已经达到套餐上限！"));
        assertEquals(4, subAccounts().size());

        // the invitation is accepted: the list is full, adding offers more sub-accounts instead
        store.answerInvitation(store.invitations(id, false, "0").get(0).getAsJsonObject().get("id").getAsInt(), "1");
        // The list is left and reopened so the screen loads the accepted account as its fifth row.
        app.back();
        app.click("layout_account_manage").await(AccountManageActivity.class);
        app.until(() -> count("account_recyclerView") == 5);
        // With five rows the title button shows the limit dialog instead of the add dialog, and
        // its buy action opens the product list.
        app.click("title_right");
        assertTrue(app.texts().contains("已达到版本上限！"));
        app.clickText("立即购买子账号");
        app.await(AccountUpdateProductListActivity.class);
    }

    @Test
    public void handsTheAdminRoleToAnotherPhone() {
        store.claimTrial(id);
        store.addSubAccount(id, company, "13700000003", "张三", "", "pw");
        logIn();
        Activity main = app.current;
        // The pick screen takes the phone of the account that is to become admin.
        app.click("tv_exchange").await(AccountExchangePickActivity.class);
        app.type("edit", "13700000003").click("tv_save");
        assertTrue(app.texts().contains("确定要把管理权限转换给用戶13700000003吗？"));
        app.click("sure");
        // Confirming closes the pick screen and returns to the activity kept in main.
        app.until(() -> app.current == main);
        // the two swapped: the former admin is the only sub-account
        assertEquals(1, subAccounts().size());
        // The one remaining sub-account is the former admin, matched by its server id.
        assertEquals(id, subAccounts().get(0).get("id").getAsInt());
        // the result hides the entry; back on the tab, the account is read again
        assertEquals(View.GONE, main.findViewById(id("tv_exchange")).getVisibility());
        app.until(() -> app.texts().contains("权限：子账号"));
    }

    @Test
    public void commissionAwardsCashOutInviteCodeAndBalance() {
        // The admin's invite code, passed as the last register argument for thirteen new companies
        // (i from 10 to 22).
        String code = store.account(id).get("inviteCode").getAsString();
        for (int i = 10; i < 23; i++) {
            store.register("客户" + i, "kehu" + i, "135000000" + i, "pw", code);
        }
        logIn();
        // 13 x 30 bonus days; a free edition has no days left, so 390 - 365 can be paid out
        app.click("layout_account_yongjin").await(AccountExchangeMoneyAccountsActivity.class);
        app.until(() -> app.texts().contains("390天"));
        // 390 - 365 = 25 payable days, and 25 × 0.5 元 = 12.5 元 is the payout shown.
        assertTrue(app.texts().containsAll(Arrays.asList("0天", "25天", "0.5元/天", "12.5元")));

        app.click("layout_record").await(AccountAwardRecordActivity.class);
        // One award row per referred registration: 13.
        app.until(() -> count("account_recyclerView") == 13);
        assertEquals("390天", ((TextView) app.view("tv_day")).getText().toString());
        app.back();

        app.click("tv_charge").await(AccountExchangeMoneyActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("25天", "12.5元")));
        // Fills the payout form and confirms.
        app.click("layout1").type("ed_acount_name", "王五").type("ed_acount_value", "wang@example.com").click("exchange");
        app.until(() -> "操作成功".equals(app.toast()));
        // Paying out 25 days leaves 390 - 25 = 365 on the server.
        assertEquals("365", store.account(id).get("bonusDays").getAsString());

        app.click("tv_send").await(AccountSendInviteCodeActivity.class);
        assertTrue(app.texts().contains(code));
        app.click("send");
        // The last outgoing intent is a chooser; the intent inside its EXTRA_INTENT carries the
        // share text with the code.
        Intent share = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("使用邀请码“" + code + "”"));
        app.back();
        // Two backs: from the invite screen to the commission screen, then to the tab.
        app.back();

        app.click("layout_account_yue").await(AccountBalanceActivity.class);
        app.click("tv_give");
        // tv_give only shows a not-open toast and opens nothing.
        assertEquals("该功能还未开放！", app.toast());
        app.clickText("消费记录");
        // 消费记录 opens the pay-record screen with the int extra type set to 0.
        assertEquals(0, app.await(AccountPayRecordActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void editsTheCompanyAndInvoiceProfileWithTheProvincePicker() {
        logIn();
        app.openDrawer("drawer_layout");
        app.click("layout_manager");
        app.await(AccountManageProfressionActivity.class);
        // Waiting for the member count 0 means the profile has loaded before the edition texts are
        // checked.
        app.until(() -> "0".equals(((TextView) app.view("tv_account_member_num")).getText().toString()));
        assertTrue(app.texts().containsAll(Arrays.asList("蓝河审计", "普通版", "长期")));

        app.click("layout_modify_data").await(AccountModifyDataActivity.class);
        app.type("ed_company_name", "蓝河会计师事务所").type("ed_taitou", "蓝河会计师事务所有限公司")
                .type("ed_nashui_num", "91330106MA27XK0001").type("ed_address", "文三路1号")
                .type("ed_receive_people", "王五").type("ed_phone", "13800000009");
        app.click("layout_eare");
        app.until(() -> app.texts().contains("城市选择"));
        // Province, city and district wheels, in that order; the field then shows the three
        // joined.
        pick("湖南省", "长沙市", "岳麓区");
        assertEquals("湖南省长沙市岳麓区", ((TextView) app.view("ed_eare")).getText().toString());
        app.click("add");
        app.until(() -> "修改成功".equals(app.toast()));

        JsonObject account = store.account(id);
        assertEquals("蓝河会计师事务所", account.get("accountFullName").getAsString());
        // City and district are stored on the account, while province and the invoice fields go on
        // the company profile.
        assertEquals("长沙市", account.get("cityCode").getAsString());
        assertEquals("岳麓区", account.get("areaCode").getAsString());
        JsonObject profile = store.company(company);
        assertEquals("湖南省", profile.get("provinceCode").getAsString());
        assertEquals("蓝河会计师事务所有限公司", profile.get("invoiceTitle").getAsString());
        assertEquals("91330106MA27XK0001", profile.get("taxpayer").getAsString());
        assertEquals("文三路1号", profile.get("address").getAsString());
        assertEquals("王五", profile.get("recUserName").getAsString());
        assertEquals("13800000009", profile.get("recPhone").getAsString());
    }

    // ---- steps ----

    /** Logs the admin in and opens the "me" tab. */
    private void logIn() {
        // Logging in passes through InitDataActivity before the main screen, and both are awaited
        // in that order.
        app.logIn("13800000007", "pw1234");
        app.await(InitDataActivity.class);
        app.await(Main_New_Activity.class);
        app.click("layout_myself");
        // The company name is read from the server at call time, so the wait also matches after
        // the company has been renamed.
        app.until(() -> app.texts().contains("公司名：" + store.account(id).get("accountFullName").getAsString()));
    }

    private void openManage() {
        app.click("layout_account_safe").await(AccountSafeActivity.class);
        app.click("layout_account_manage").await(AccountManageActivity.class);
        // tv_num stays empty until the sub-account limit has loaded.
        app.until(() -> !((TextView) app.view("tv_num")).getText().toString().isEmpty());
    }

    /** The add dialog of the sub-account list, filled and confirmed. */
    private void add(String name, String phone) {
        app.click("title_right");
        // Every add uses pw9 in verify_edit; all three fields are filled before sure.
        app.type("name_edit", name).type("phone_edit", phone).type("verify_edit", "pw9").click("sure");
    }

    /** Turns the picker's wheels to these entries, as a user does, and confirms. */
    private void pick(String... entries) {
        List<NumberPicker> wheels = new ArrayList<>();
        // Collects the shown wheels under the first window root in layout order, so entries[i]
        // goes to the i-th wheel.
        wheels(app.roots().get(0), wheels);
        for (int i = 0; i < entries.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // indexOf gives -1 when the wheel lacks the entry.
            int value = Arrays.asList(wheel.getDisplayedValues()).indexOf(entries[i]);
            wheel.setValue(value);
            // as the wheel does when turned: its listener (if any) hears of it
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
            }
        }
        app.clickText("确定");
    }

    private static void wheels(View v, List<NumberPicker> found) {
        // A shown NumberPicker is added and not searched inside; any other ViewGroup, shown or
        // not, is searched.
        if (v instanceof NumberPicker && v.isShown()) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** The number of the list's rows, shown or not. */
    private int count(String list) {
        return ((RecyclerView) app.view(list)).getAdapter().getItemCount();
    }

    /** The texts shown in the list's rows. */
    private List<String> rowTexts(String list) {
        List<String> texts = new ArrayList<>();
        for (View row : app.rows(list)) {
            collect(row, texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // EditText is a TextView too, so shown input fields are collected; hidden views are not.
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name with no id resource.
        return AppDriver.app().getResources().getIdentifier(name, "id", AppDriver.app().getPackageName());
    }

    // ---- the server's side ----

    private String password() {
        // The password as the server stores it, read fresh on each call.
        return store.account(id).get("password").getAsString();
    }

    /** The company's sub-accounts on the server. */
    private List<JsonObject> subAccounts() {
        List<JsonObject> subs = new ArrayList<>();
        store.companyAccounts(company).forEach(a -> {
            // accountType "0" marks a sub-account; entries with any other type are skipped.
            if (a.getAsJsonObject().get("accountType").getAsString().equals("0")) {
                subs.add(a.getAsJsonObject());
            }
        });
        return subs;
    }
}
