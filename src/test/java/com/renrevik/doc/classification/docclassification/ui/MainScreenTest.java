/*
 * Tests Main_New_Activity after a real login: the first-run tip, the four tabs, each drawer entry
 * with the screen or dialog it opens, the version check, the reminder for an edition about to run
 * out, and the dialog after a refused storage permission. anAdmin registers the admin before each
 * test and keeps the invite code that the invite screen must show. logIn reaches the main screen
 * from wherever the driver is. opens and drawer open one drawer entry and check what it leads to,
 * and back returns to the main screen and asserts that it is on top again.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountManageProfressionActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountSendInviteCodeActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountXuFeiActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.MemberAgreeActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.MessageLookActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.SettingActivity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The main screen's tabs, drawer, first-run tip, storage permission and the pro edition's expiry reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/main"));

    /**
     * Taken from the registration response in anAdmin; the invite screen must show this same code.
     */
    private String inviteCode;

    @Before
    public void anAdmin() {
        // register returns the new account as a JsonObject, and its "inviteCode" member is read as
        // a string.
        inviteCode = archive.server.store().register("蓝河审计", "lanhe", "13800000001", "pw1234", "")
                .get("inviteCode").getAsString();
    }

    @Test
    public void tabsSwitchPagesAndTheDrawerOpensWhatItNames() {
        logIn();
        // the first-run tip, not to be shown again
        app.until(() -> app.texts().contains("点击新建按钮即可创建任务，\n向左滑动任务可进行更多操作"));
        // Closing the tip must also record it: the "main_tis" preference becomes "1", so the tip
        // is not shown on the next start.
        app.click("toggle_layout").click("tv_tiss");
        assertFalse(app.texts().contains("我知道了"));
        assertEquals("1", SharedPreferenceUtil.getSahrePreference(app.current, "main_tis"));

        ViewPager pages = (ViewPager) app.view("fragment_viewpager");
        String[] tabs = {"layout_main", "layout_talk", "layout_form", "layout_myself"};
        // The tabs are clicked from last to first, so every click changes the page. Tab 0 is
        // already showing at the start, so clicking it first would prove nothing.
        for (int i = tabs.length - 1; i >= 0; i--) {
            app.click(tabs[i]);
            assertEquals(i, pages.getCurrentItem());
        }
        // After the loop, the texts of the talk page and the me page, with the registered company
        // name, are checked.
        assertTrue(app.texts().contains("会话功能暂无内容"));
        assertTrue(app.texts().contains("公司名：蓝河审计"));

        // A null text checks only the screen that opens. Each other call checks a text on that
        // screen, such as the invite code.
        opens("layout_manager", AccountManageProfressionActivity.class, null);
        opens("layout_invite", AccountSendInviteCodeActivity.class, inviteCode);
        opens("layout_use_detail", MessageLookActivity.class, "使用说明");
        opens("layout_submit_problem", MessageLookActivity.class, "提交问题");
        opens("layout_setting", SettingActivity.class, null);
        opens("layout_yinsi", MemberAgreeActivity.class, "您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息");

        // The style entry is not available yet: its dialog's confirm button only shows a toast.
        drawer("layout_stytle", "个性化定制").click("sure");
        assertEquals("该功能还没开放！", app.toast());
        // The PC client dialog's button copies the address to the system clipboard, which is read
        // back below.
        drawer("layout_pc", "关于PC客户端").click("tv_know");
        assertEquals("复制成功！", app.toast());
        ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("www.doc-archive.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each of these three entries opens an information dialog that tv_know simply closes, so
        // its title must be gone afterwards.
        for (String[] soon : new String[][]{{"layout_ocr", "关于OCR"}, {"layout_conversation", "关于会话"}, {"layout_share_clown", "关于云共享"}}) {
            drawer(soon[0], soon[1]).click("tv_know");
            assertFalse(app.texts().contains(soon[1]));
        }
        // Unlike the three before it, the encryption dialog's button opens a MessageLookActivity
        // page.
        drawer("layout_encrytion", "关于加密").click("tv_know");
        app.await(MessageLookActivity.class);
        assertTrue(app.texts().contains("文件加密"));
        back();

        openDrawer();
        // The drawer shows the package's versionCode as plain text, so it is compared with the
        // value the package manager reports.
        assertEquals(String.valueOf(versionCode()), ((TextView) app.view("tv_version")).getText().toString());
        app.click("tv_update");
        // The update check answers later, so the toast is polled for instead of read once.
        app.until(() -> "已是最新版本".equals(app.toast()));
    }

    @Test
    public void aProEditionIsRemindedOfItsDueDate() throws Exception {
        archive.post("/archive/user/updateAdminToBetaType.do", "id", "1");   // the 5-day team trial
        logIn();
        // The reminder names the five days left on the trial, and its confirm button leads to the
        // renewal screen.
        app.until(() -> app.texts().contains("你的账号使用天数剩余5天，请及时续费，以免影响账号正常使用。你也可以通过邀请好友使用软件来免费获得额外的使用天数。"));
        app.click("sure");
        app.await(AccountXuFeiActivity.class);
    }

    @Test
    public void aDeniedStoragePermissionOffersTheSettingsOrCloses() {
        // The login screen is reached before the permission is denied, so the denial is in place
        // before Main_New_Activity asks for it. logIn then skips its own launch, because the login
        // screen is already current.
        app.launch().settle(1500).click("btn_enter").await(LoginActivity.class);
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Main_New_Activity main = logIn();
        // The main screen asks for the permission some time after it opens, so the test waits for
        // the request before answering it.
        app.until(() -> shadowOf(main).getLastRequestedPermission() != null);
        // the user says no
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        app.settle(300);
        // After a refusal the app explains where to enable storage in the settings; cancel then
        // finishes the main screen.
        assertTrue(app.texts().contains("权限申请：在设置-应用-权限中开启存储空间权限，以正常使用文档归案的功能"));
        app.click("cancel");
        assertTrue(main.isFinishing());
    }

    /**
     * Launches and goes to the login screen only when that screen is not already current, logs in,
     * and returns the Main_New_Activity that opens.
     */
    private Main_New_Activity logIn() {
        if (!(app.current instanceof LoginActivity)) {
            app.launch().settle(1500).click("btn_enter").await(LoginActivity.class);
        }
        app.type("num_edit", "13800000001").type("verify_edit", "pw1234").click("login_btn");
        return app.await(Main_New_Activity.class);
    }

    /** Opens the drawer item and checks the screen it opens (and a text shown on it), then goes back. */
    private void opens(String item, Class<? extends Activity> screen, String text) {
        openDrawer();
        app.click(item).await(screen);
        // A null text means only the screen that opens is checked.
        if (text != null) {
            // The texts are joined into one string, so a sentence inside a longer paragraph still
            // matches. A plain contains on the list needs an exact element.
            assertTrue(String.join("\n", app.texts()).contains(text));
        }
        back();
    }

    /** Opens the drawer item and checks the dialog it shows by its title. */
    private AppDriver drawer(String item, String title) {
        openDrawer();
        app.click(item);
        // The title must be an exact text on screen, not part of a longer text.
        assertTrue(app.texts().contains(title));
        return app;
    }

    /** The user's swipe; the screen is then drawn once, which slides the drawer in (Robolectric draws no frames itself). */
    private void openDrawer() {
        app.openDrawer("drawer_layout").show();
    }

    private void back() {
        // Calls onBackPressed directly instead of sending a key event. The 300 ms settle lets the
        // page close before the assert that the main screen is on top.
        app.current.onBackPressed();
        app.settle(300);
        assertTrue(app.current instanceof Main_New_Activity);
    }

    private int versionCode() {
        try {
            // The app's own package is always installed, so the checked exception is only wrapped
            // to keep the signature plain.
            return AppDriver.app().getPackageManager().getPackageInfo(AppDriver.app().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
