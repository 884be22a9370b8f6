/*
 * Drives the app under Robolectric against the rule's archive server. Each test seeds tasks
 * through the server's HTTP endpoints with task(user, company, stage) and logs in through the UI.
 * It then checks the task list's rows with expectRows and the stored tasks with tasks(...) or
 * task(id). The UI helpers and the server helpers share only the archive rule and the AppDriver.
 * Server-side seeding must happen before logIn, except where a test seeds and then refreshes the
 * list.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On the tasks tab: year tasks by stage, search and pull to refresh; a customer and a year
 * task made; a task deleted with a reason, renamed, moved back and paid from the swipe menu; and the
 * free edition's quota of two tasks. The admin 蓝河审计 is account 1 of company 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class TaskListTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/tasklist"));

    @Before
    public void anAdmin() {
        // Runs before each test, so every test starts with this account. The sub-account added
        // later is the one that task(2, ...) creates tasks for.
        archive.server.store().register("蓝河审计", "lanhe", "13800000001", "pw1234", "");
    }

    @Test
    public void listsTasksByStageSearchesAndRefreshes() throws Exception {
        // Stage numbers match the tabs: 1 is tv_ready_to (shown first after login), 2 is
        // tv_ready_report, 3 is tv_ready_money and 4 is tv_finished, as the clicks below check.
        task(1, "华东机械", 1);
        task(1, "江南纺织", 1);
        task(1, "北方钢铁", 2);
        task(1, "西部电力", 3);
        task(1, "南方航运", 4);
        logIn("13800000001", "pw1234");
        // Rows come newest first, so the second task created is on top.
        expectRows("江南纺织", "华东机械");
        app.click("tv_ready_report");
        expectRows("北方钢铁");
        app.click("tv_ready_money");
        expectRows("西部电力");
        app.click("tv_finished");
        expectRows("南方航运");
        app.click("tv_ready_to");
        expectRows("江南纺织", "华东机械");

        // The search narrows the current tab to the matching company; typing an empty string
        // brings the whole tab back.
        app.type("search_input", "华东");
        expectRows("华东机械");
        app.type("search_input", "");
        expectRows("江南纺织", "华东机械");

        // another phone of the company adds a task; the user pulls the list down
        task(1, "东海船舶", 1);
        ((SwipeToLoadLayout) app.view("swipeToLoadLayout")).setRefreshing(true);
        expectRows("东海船舶", "江南纺织", "华东机械");
    }

    @Test
    public void makesACustomerThenAnotherYearForIt() throws Exception {
        logIn("13800000001", "pw1234");
        app.click("task_add");
        app.until(() -> app.texts().contains("客户列表"));
        // Creating a customer also makes its first year task and returns to the list, which then
        // has one row.
        app.click("tv_create").type("edit", "华东机械").click("sure");
        expectRows("华东机械");

        app.click("task_add");
        app.until(() -> app.texts().contains("客户列表"));
        // Picking an existing customer adds another year task for it, so the same name appears
        // twice.
        app.clickText("华东机械");
        expectRows("华东机械", "华东机械");
        // The pair "0", "1" reads every task of company 1 from the server; both new tasks are
        // still at stage 1.
        JSONArray tasks = tasks("0", "1");
        assertEquals(2, tasks.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("华东机械", tasks.getJSONObject(i).getString("companyName"));
            assertEquals(1, tasks.getJSONObject(i).getInt("status"));
        }
    }

    @Test
    public void adminDeletesWithAReasonMovesBackAndConfirmsPayment() throws Exception {
        // These get ids 1, 2 and 3, which task(2) and task(3) below rely on.
        task(1, "华东机械", 1);
        task(1, "北方钢铁", 2);
        task(1, "西部电力", 3);
        logIn("13800000001", "pw1234");
        expectRows("华东机械");
        // task_reduce is the row's delete button. It is shown for the admin, while the sub-account
        // test checks that it is GONE.
        row("华东机械").findViewById(R.id.task_reduce).performClick();
        // Confirming with an empty reason is refused with a toast and deletes nothing; only the
        // second try, with a reason, removes the task.
        app.settle(300).click("sure");
        assertEquals("请输入删除原因！", app.toast());
        app.type("edit", "重复创建").click("sure");
        expectRows();
        // The server keeps the other two, newest first.
        assertEquals(Arrays.asList("西部电力", "北方钢铁"), names(tasks("0", "1")));

        app.click("tv_ready_report");
        expectRows("北方钢铁");
        // Moving back lowers status 2 to 1, so the row leaves this tab and shows up again under
        // tv_ready_to.
        menu("北方钢铁", "退回到上一个状态");
        expectRows();
        assertEquals(1, task(2).getInt("status"));
        app.click("tv_ready_to");
        expectRows("北方钢铁");

        app.click("tv_ready_money");
        expectRows("西部电力");
        // Payment asks for confirmation first. After sure, the status becomes 4 and getMoneyTime
        // is filled.
        menu("西部电力", "确认收款");
        assertTrue(app.texts().contains("确认已经完成收款？"));
        app.click("sure");
        expectRows();
        assertEquals(4, task(3).getInt("status"));
        assertFalse(task(3).getString("getMoneyTime").isEmpty());
        app.click("tv_finished");
        expectRows("西部电力");
    }

    @Test
    public void subAccountSeesItsOwnTasksRenamesAndConfirmsPayment() throws Exception {
        archive.post("/archive/user/updateAdminToBetaType.do", "id", "1");   // the team trial allows a sub-account
        archive.post("/archive/user/addSubAccount.do", "inviteUserId", "1", "accountCompanyId", "1", "userPhone", "13800000002",
                "accountFullName", "王小明", "account", "", "password", "pw5678");
        // The first two tasks belong to the sub-account and get ids 1 and 2. The admin's task is
        // not in the sub-account's list.
        task(2, "华东机械", 1);
        task(2, "江南纺织", 3);
        task(1, "北方钢铁", 1);
        logIn("13800000002", "pw5678");
        // the trial's reminder; the user closes it
        app.until(() -> app.texts().contains("温馨提示"));
        // The reminder dialog is closed with back so that the list below can be checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        expectRows("华东机械");
        assertEquals(View.GONE, row("华东机械").findViewById(R.id.task_reduce).getVisibility());

        // The rename goes to the server, so companyName changes there as well as in the row.
        menu("华东机械", "重命名");
        app.type("edit", "华东机械集团").click("sure");
        expectRows("华东机械集团");
        assertEquals("华东机械集团", task(1).getString("companyName"));

        app.click("tv_ready_money");
        expectRows("江南纺织");
        menu("江南纺织", "确认收款");
        app.click("sure");
        expectRows();
        assertEquals(4, task(2).getInt("status"));
    }

    @Test
    public void theFreeEditionMakesNoThirdTask() throws Exception {
        // One of the two tasks is finished, yet the third is still refused, so the quota counts
        // tasks of every stage.
        task(1, "华东机械", 1);
        task(1, "江南纺织", 4);
        logIn("13800000001", "pw1234");
        app.click("task_add");
        // Instead of the customer list, task_add shows the limit notice.
        app.until(() -> app.texts().contains("已达到免费版本上限！"));
        assertFalse(app.texts().contains("客户列表"));
        app.click("tv_know");
        // tv_know opens the upgrade product list, and the server still holds two tasks.
        app.await(AccountUpdateProductListActivity.class);
        assertEquals(2, tasks("0", "1").length());
    }

    // ---- steps ----

    private void logIn(String phone, String password) {
        // Waiting for the main activity lets the following steps find the task list.
        app.logIn(phone, password);
        app.await(Main_New_Activity.class);
    }

    /** The row of the task list that shows the company. */
    private View row(String company) {
        // Matches the exact company text and returns the first such row that app.rows gives.
        for (View row : app.rows("swipe_target")) {
            if (((TextView) row.findViewById(R.id.tv_task_company)).getText().toString().equals(company)) {
                return row;
            }
        }
        throw new AssertionError("no row " + company);
    }

    /** Swipes the company's row open (only where its menu is enabled) and taps the menu item. */
    private void menu(String company, String item) {
        SwipeRecyclerView list = (SwipeRecyclerView) app.view("swipe_target");
        View row = row(company);
        // Checks that the menu is enabled at the row's adapter position, so a row without a menu
        // fails here rather than at the click.
        assertTrue(list.isSwipeItemMenuEnabled(list.getChildAdapterPosition(row)));
        // clickText reports whether the item was found in the row.
        assertTrue(app.clickText(row, item));
        // Gives the dialog or the list reload time to start before the next step.
        app.settle(300);
    }

    /** Waits until the task list shows these companies, in this order. */
    private void expectRows(String... companies) {
        // The whole list is compared in order, so calling with no companies waits for an empty
        // tab.
        app.until(() -> {
            List<String> shown = new ArrayList<>();
            for (View row : app.rows("swipe_target")) {
                shown.add(((TextView) row.findViewById(R.id.tv_task_company)).getText().toString());
            }
            return shown.equals(Arrays.asList(companies));
        });
    }

    // ---- the server's side ----

    /** A task the account's phone made (ids count from 1), moved on to the stage. */
    private void task(int userId, String company, int stage) throws Exception {
        archive.post("/archive/task/saveYearTask.do", "userId", String.valueOf(userId), "companyName", company, "expectReportTime", "");
        // New tasks start at stage 1; a higher stage is set with a separate update.
        if (stage > 1) {
            // The newest task is first in the listing, so index 0 is the one just saved.
            int id = tasks("0", "1").getJSONObject(0).getInt("id");
            archive.post("/archive/task/updateTask.do", "taskId", String.valueOf(id), "userId", String.valueOf(userId),
                    "status", String.valueOf(stage));
        }
    }

    /**
     * Returns the resultObj array of the envelope.
     */
    private JSONArray tasks(String createrId, String accountCompanyId) throws Exception {
        return archive.post("/archive/task/getArchYearTaskByStatus.do", "createrId", createrId, "accountCompanyId", accountCompanyId)
                .getJSONArray("resultObj");
    }

    /**
     * Linear search by id over the company's tasks; throws AssertionError if the id is absent.
     */
    private JSONObject task(int id) throws Exception {
        JSONArray all = tasks("0", "1");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no task " + id);
    }

    /**
     * Keeps the server's order, which is newest first.
     */
    private static List<String> names(JSONArray tasks) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tasks.length(); i++) {
            names.add(tasks.getJSONObject(i).getString("companyName"));
        }
        return names;
    }
}
