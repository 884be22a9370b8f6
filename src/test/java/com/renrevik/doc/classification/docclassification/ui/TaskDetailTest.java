/*
 * Exercises the year-task detail screen against the archive server rule. Setup registers an admin,
 * saves the year task 华东机械 and reads back its ids. Tests seed folder records on the server through
 * createManyFile.do, log in so the app syncs them into DocApplication.dbManager, then drive
 * TaskDetailActivity or NewTaskPickActivity. Each result is asserted on both sides: the adapter's
 * rows and local records, and the server's records fetched by fid. UI step helpers and server
 * query helpers share the four fields that setup fills.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.TaskDetailActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.TaskDetailAdapter;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A year task's folder tree on TaskDetailActivity (browse, swipe menu, stage button) and a
 * sub-task made from the archive template (NewTaskPickActivity), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/taskdetail"));
    /**
     * The registration answer; its id is the uid and userId of every seeded record and request.
     */
    private JsonObject admin;
    /**
     * The admin's own company, sent as accountCompanyId on each record and query.
     */
    private String company;
    /**
     * The id and customer company of 华东机械, read back from the server because saveYearTask's answer
     * is not used.
     */
    private String taskId;
    private String taskCompanyId;

    @Before
    public void aYearTask() throws Exception {
        admin = archive.server.store().register("蓝河审计", "lanhe", "13800000006", "pw1234", "");
        company = admin.get("accountCompanyId").getAsString();
        archive.post("/archive/task/saveYearTask.do", "companyName", "华东机械", "expectReportTime", "",
                "userId", admin.get("id").getAsString());
        // task() looks the task up by company name, so it needs no id from the save call.
        taskId = String.valueOf(task().getInt("id"));
        taskCompanyId = task().getString("companyId");
    }

    @Test
    public void browsesTheTreeCachingWhatItFetches() throws Exception {
        logIn();
        seedTree();
        openTask();
        expectRows("首次取证");
        // Right after opening, only the top folder s1 is cached locally and a1 is not, so deeper
        // folders reach the local database only when their parent is expanded.
        assertEquals(1, DocApplication.dbManager.queryUserListByFid("s1").size());
        assertTrue(DocApplication.dbManager.queryUserListByFid("a1").isEmpty());

        app.clickText("首次取证");
        expectRows("首次取证", "永久档案");
        // Expanding 首次取证 caches a1 with pid s1.
        assertEquals("s1", DocApplication.dbManager.queryUserListByFid("a1").get(0).getPid());
        app.clickText("永久档案");
        expectRows("首次取证", "永久档案", "业务约定");

        app.clickText("首次取证");   // collapses
        expectRows("首次取证");
        // After the collapse, the cached b1 record keeps isOpenItSelf false.
        assertFalse(DocApplication.dbManager.queryUserListByFid("b1").get(0).getIsOpenItSelf());
    }

    @Test
    public void swipeMenuRenamesAddsAndDeletesFolders() throws Exception {
        // another customer's folder whose fid holds 永久档案's fid, with a folder inside
        archive.post("/archive/task/saveYearTask.do", "companyName", "西山纺织", "expectReportTime", "",
                "userId", admin.get("id").getAsString());
        // The second task's records are seeded in the same call as this task's and reuse the
        // folder name 永久档案. The deletes below must therefore stay within this task's tree; the
        // last two asserts check that d1 survives locally and on the server.
        String other = String.valueOf(task("西山纺织").getInt("id"));
        String otherCompany = task("西山纺织").getString("companyId");
        seedTree(record(other, otherCompany, 0, "xa1", "首次取证", ""), record(other, otherCompany, 0, "d1", "永久档案", "xa1/"));
        logIn();
        // d1 is already cached after login, before any task is opened.
        assertEquals(1, DocApplication.dbManager.queryUserListByFid("d1").size());
        openTask();
        app.clickText("首次取证");
        expectRows("首次取证", "永久档案");
        app.clickText("永久档案");
        expectRows("首次取证", "永久档案", "业务约定");
        app.clickText("业务约定");
        expectRows("首次取证", "永久档案", "业务约定", "审计业务约定书");

        menu("业务约定", "重命名");
        app.type("edit", "业务约定书类").click("sure");
        expectRows("首次取证", "永久档案", "业务约定书类", "审计业务约定书");
        // The rename is checked on the server by fid b1, not only in the list.
        assertEquals("业务约定书类", serverFiles().get("b1").getString("name"));

        menu("审计业务约定书", "新建文件夹");   // a depth-4 folder holds files only
        assertEquals("此类文件夹不能创建子任务！", app.toast());
        menu("业务约定书类", "新建文件夹");
        app.type("edit", "补充协议").click("sure");
        expectRows("首次取证", "永久档案", "业务约定书类", "补充协议", "审计业务约定书");
        // The new folder's fid is made by the app, so it is found locally by name and parent b1
        // and then looked up on the server by that fid.
        FileInfo added = DocApplication.dbManager.queryUserListByNameAndPid("补充协议", "b1").get(0);
        assertEquals("1", serverFiles().get(added.getFid()).getString("isFoot"));

        // Deleting 永久档案 removes its whole subtree: a1, b1, c1 and the added folder. The server
        // keeps only s1, and the local cache drops c1 and the added folder.
        menu("永久档案", "删除");
        app.click("sure");
        expectRows("首次取证");
        // serverFiles keeps the server's order, so its key list can be compared as a list.
        assertEquals(Arrays.asList("s1"), new ArrayList<>(serverFiles().keySet()));
        assertTrue(DocApplication.dbManager.queryUserListByFid("c1").isEmpty());
        assertTrue(DocApplication.dbManager.queryUserListByFid(added.getFid()).isEmpty());
        assertEquals(1, DocApplication.dbManager.queryUserListByFid("d1").size());
        assertTrue(serverFiles(otherCompany).containsKey("d1"));
    }

    @Test
    public void advancesTheStageWithThePickedDates() throws Exception {
        logIn();
        seedTree();
        TaskDetailActivity detail = openTask();
        expectRows("首次取证");
        // Captured once so the wait conditions below can poll the same view's text and visibility.
        TextView finish = (TextView) detail.findViewById(R.id.tv_finish);

        app.click("tv_finish");
        app.until(() -> app.texts().contains("是否已完成该客户本年度的审计取证？"));
        app.click("sure");
        pickDate(2030, 3, 15);
        app.until(() -> finish.getText().toString().equals("完成报告"));
        // The first stage moves the task to status 2, sets expectReportTime to the picked date,
        // and creates one type-2 folder whose name equals its taskName.
        assertEquals(2, task().getInt("status"));
        assertTrue(task().getString("expectReportTime").startsWith("2030-03-15"));
        assertTrue(app.texts().contains("留档文件"));
        JSONObject archived = archiveFolder();
        assertEquals(archived.getString("name"), archived.getString("taskName"));

        app.click("tv_finish");
        app.until(() -> app.texts().contains("是否已完成该客户本年度的审计报告？"));
        app.click("sure");
        pickDate(2030, 4, 20);
        app.until(() -> finish.getVisibility() == View.GONE);
        assertEquals(3, task().getInt("status"));
        assertTrue(task().getString("realReportTime").startsWith("2030-04-20"));
        // The second stage moves the task to status 3 and records realReportTime. archiveFolder
        // still finds exactly one type-2 folder with the same fid, so no second one is made.
        assertEquals(archived.getString("fid"), archiveFolder().getString("fid"));
    }

    @Test
    public void theStageWaitsOnlyForTheTasksOwnPhotosNotYetSentToThePc() throws Exception {
        // another customer's task holds a photo, in a folder whose fid holds this task's id
        archive.post("/archive/task/saveYearTask.do", "companyName", "西山纺织", "expectReportTime", "",
                "userId", admin.get("id").getAsString());
        String other = String.valueOf(task("西山纺织").getInt("id"));
        String otherCompany = task("西山纺织").getString("companyId");
        // The fid contains this task's id as a substring, but the folder and its unsent photo p0
        // belong to the other task.
        String folder = "lanhe_17" + taskId + "5";
        seedTree(record(other, otherCompany, 0, folder, "首次取证", ""),
                unsent(record(other, otherCompany, 1, "p0", "合同", folder + "/")));
        logIn();

        // The other task's own unsent photo blocks its stage: a toast appears, no confirm dialog
        // opens and the status stays 1.
        app.clickText("西山纺织");
        app.await(TaskDetailActivity.class);
        expectRows("首次取证");
        app.click("tv_finish");
        app.until(() -> "还有取证文件还没上传，请上传完毕再操作".equals(app.toast()));
        assertFalse(app.texts().contains("是否已完成该客户本年度的审计取证？"));
        assertEquals(1, task("西山纺织").getInt("status"));

        app.settle(500).back();
        // 华东机械 has no unsent photo of its own, so its confirm dialog appears even though a folder
        // fid contains its id.
        openTask();
        expectRows("首次取证");
        app.click("tv_finish");
        app.until(() -> app.texts().contains("是否已完成该客户本年度的审计取证？"));
    }

    @Test
    public void makesASubTaskFromTheTemplateInBatchesOf300() throws Exception {
        // the company's PC client added 270 folders under 审计报告 (T37, under 完成阶段 T33):
        // 309 template folders, sent in a batch of 300 (with the sub-task folder) and one of 9
        for (int i = 1; i <= 270; i++) {
            // Each added folder sits at depth 3 under T37 with isFoot "1" and is stored as a
            // company template folder on the server.
            JsonObject folder = new JsonObject();
            folder.addProperty("fid", "A" + i);
            folder.addProperty("pid", "T37");
            folder.addProperty("name", "底稿" + i);
            folder.addProperty("depth", 3);
            folder.addProperty("isFoot", "1");
            folder.addProperty("pathAddress", "0/T33/T37/");
            archive.server.store().addTemplateFolder(company, folder);
        }
        logIn();
        openTask();
        app.click("title_rightimg_layout");
        app.await(NewTaskPickActivity.class);
        app.until(() -> app.texts().contains("业务约定"));

        app.clickText("重要合同及协议");   // not wanted
        // This screen's list is task_detail_recyclerView, so the three-argument menu is used
        // instead of the swipe_target default.
        menu("task_detail_recyclerView", "业务约定", "重命名");
        app.type("edit", "业务约定书").click("sure");
        app.click("tv_sure");
        app.until(() -> app.texts().contains("确认"));
        app.click("sure");
        ViewPager pages = (ViewPager) app.view("fragment_viewpager");
        // Success is shown by the pager switching to page 1, followed by the toast.
        app.until(() -> pages.getCurrentItem() == 1);
        assertEquals("建立新任务成功！", app.toast());

        Map<String, JSONObject> made = serverFiles();
        // The sub-task folder plus 308 template folders: the 309 template folders minus the
        // deselected 重要合同及协议. The local cache holds 309 records as well.
        assertEquals(1 + 308, made.size());
        assertEquals(309, DocApplication.dbManager.queryUserList().size());
        List<String> names = new ArrayList<>();
        for (JSONObject record : made.values()) {
            names.add(record.getString("name"));
        }
        assertTrue(names.containsAll(Arrays.asList("业务约定书", "底稿1", "底稿270")));
        assertFalse(names.contains("重要合同及协议"));

        // back on the task, the pulled-down list shows the new sub-task
        app.settle(500).back();
        // The new sub-task row is named from the current short time plus "_lanhe", the admin's
        // account.
        expectRows(Utils.getCurrentShortTime() + "_lanhe");
    }

    // ---- steps ----

    private void logIn() {
        app.logIn("13800000006", "pw1234");
        app.await(Main_New_Activity.class);
        // Waiting for 华东机械 in the shown texts makes sure the task list has loaded before openTask
        // taps it.
        app.until(() -> app.texts().contains("华东机械"));
    }

    private TaskDetailActivity openTask() {
        app.clickText("华东机械");
        // Returns the opened activity so a test can look up its views directly.
        return app.await(TaskDetailActivity.class);
    }

    /** A sub-task made on another phone: 首次取证 > 永久档案 > 业务约定 > 审计业务约定书 (holds files), and more records. */
    private void seedTree(JsonObject... more) throws Exception {
        JsonArray tree = new JsonArray();
        tree.add(record(0, "s1", "首次取证", ""));
        tree.add(record(0, "a1", "永久档案", "s1/"));
        tree.add(record(0, "b1", "业务约定", "s1/a1/"));
        JsonObject foot = record(0, "c1", "审计业务约定书", "s1/a1/b1/");
        // Marks c1, the depth-4 folder, as one that holds files.
        foot.addProperty("isFoot", "1");
        tree.add(foot);
        for (JsonObject record : more) {
            tree.add(record);
        }
        // All records go in one request under the admin's id, and the answer must report success.
        assertTrue(archive.post("/archive/archive/createManyFile.do", "userId", admin.get("id").getAsString(),
                "fileitems", tree.toString()).getBoolean("success"));
    }

    private JsonObject record(int type, String fid, String name, String path) {
        // Shorthand for a record of 华东机械.
        return record(taskId, taskCompanyId, type, fid, name, path);
    }

    /** A record of a task's tree; path is the chain of its ancestors' fids below the task, each followed by "/". */
    private JsonObject record(String taskId, String taskCompanyId, int type, String fid, String name, String path) {
        // Prefixing the task id makes the last non-empty segment the parent. For taskId "1" and
        // path "s1/a1/", "1/s1/a1/" splits into [1, s1, a1], since split drops the trailing empty
        // string, so pid is a1. An empty path gives [1], so pid is the task id.
        String[] ancestors = (taskId + "/" + path).split("/");
        JsonObject record = new JsonObject();
        record.addProperty("type", type);
        record.addProperty("fid", fid);
        record.addProperty("pid", ancestors[ancestors.length - 1]);
        record.addProperty("name", name);
        record.addProperty("pathAddress", taskId + "/" + path);
        record.addProperty("taskId", taskId);
        record.addProperty("taskCompanyId", taskCompanyId);
        // accountCompanyId is the admin's company, while taskCompanyId is the task's customer
        // company.
        record.addProperty("accountCompanyId", company);
        record.addProperty("uid", admin.get("id").getAsInt());
        return record;
    }

    /** A photo taken on this phone, not yet sent to the PC, whose file is still there. */
    private static JsonObject unsent(JsonObject shot) throws Exception {
        // Writes a three-byte file in the app's files directory so that mobilePath points to an
        // existing file, with isSync set to 0.
        File photo = new File(AppDriver.app().getFilesDir(), "lanhe_" + shot.get("fid").getAsString() + ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shot.addProperty("isSync", 0);
        shot.addProperty("mobilePath", photo.getPath());
        return shot;
    }

    /** Waits until the task's tree lists these folders (by name), in this order. */
    private void expectRows(String... names) {
        app.until(() -> {
            List<String> shown = new ArrayList<>();
            // Names come from the adapter's item list rather than from laid-out views, so rows
            // scrolled off screen count too. until keeps retrying until the order matches exactly.
            for (FileInfo row : ((TaskDetailAdapter) ((SwipeRecyclerView) app.view("swipe_target")).getOriginAdapter()).getItemInfos()) {
                shown.add(row.getName());
            }
            return shown.equals(Arrays.asList(names));
        });
    }

    private void menu(String folder, String item) {
        menu("swipe_target", folder, item);
    }

    /** Taps the item of the swipe menu of the folder's row. */
    private void menu(String list, String folder, String item) {
        // Rows are matched by their file_name text. The item is clicked inside that row, and the
        // test then settles 300 ms for the dialog or toast. It fails with AssertionError if no row
        // shows the folder.
        for (View row : app.rows(list)) {
            if (((TextView) row.findViewById(R.id.file_name)).getText().toString().equals(folder)) {
                assertTrue(app.clickText(row, item));
                app.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + folder);
    }

    /** Turns the date picker's shown wheels (year, month, day) to the date and confirms it. */
    private void pickDate(int... date) {
        List<NumberPicker> wheels = new ArrayList<>();
        // Only the first root is searched, depth first, keeping shown pickers only, so indices 0
        // to 2 are the visible year, month and day wheels in layout order.
        wheels(app.roots().get(0), wheels);
        for (int i = 0; i < date.length; i++) {
            wheels.get(i).setValue(date[i]);
        }
        app.clickText("确定");
    }

    private static void wheels(View v, List<NumberPicker> found) {
        // A shown NumberPicker is collected without descending into its children. A hidden one is
        // neither collected nor descended into, since NumberPicker is itself a ViewGroup.
        if (v instanceof NumberPicker && v.isShown()) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    // ---- the server's side ----

    private JSONObject task() throws Exception {
        return task("华东机械");
    }

    private JSONObject task(String companyName) throws Exception {
        // Fetches the company's year tasks and returns the first whose companyName matches, or
        // fails with AssertionError.
        JSONArray tasks = archive.post("/archive/task/getArchYearTaskByStatus.do", "createrId", "0", "accountCompanyId", company)
                .getJSONArray("resultObj");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("companyName").equals(companyName)) {
                return tasks.getJSONObject(i);
            }
        }
        throw new AssertionError("no task " + companyName);
    }

    /** The task's records on the server, by fid. */
    private Map<String, JSONObject> serverFiles() throws Exception {
        return serverFiles(taskCompanyId);
    }

    private Map<String, JSONObject> serverFiles(String taskCompanyId) throws Exception {
        // Fetches the records filed under one customer company. The LinkedHashMap keeps the
        // server's order, and a repeated fid would keep only its last record.
        JSONArray all = archive.post("/archive/archive/getAllFile.do", "createrId", "0", "accountCompanyId", company,
                "taskCompanyId", taskCompanyId).getJSONArray("resultObj");
        Map<String, JSONObject> byFid = new LinkedHashMap<>();
        for (int i = 0; i < all.length(); i++) {
            byFid.put(all.getJSONObject(i).getString("fid"), all.getJSONObject(i));
        }
        return byFid;
    }

    /** The task's only archive folder (type 2) on the server. */
    private JSONObject archiveFolder() throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : serverFiles().values()) {
            if (record.getInt("type") == 2) {
                found.add(record);
            }
        }
        // Fails unless exactly one type-2 record exists, which lets the stage test show that the
        // second stage reuses the first one's folder.
        assertEquals(1, found.size());
        return found.get(0);
    }
}
