package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The work queue and the work records on the statistics tab, for a company of two: the admin
 * 蓝河审计 (id 1) and the sub-account 王小明 (id 2), whose phones made the tasks and files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class StatisticsTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/statistics"));
    private int files;

    @Before
    public void twoPeopleAtWorkThenTheAdminOpensStatistics() throws Exception {
        post("/archive/user/register.do", "accountFullName", "蓝河审计", "account", "lanhe", "userPhone", "13800000001",
                "password", "pw1234", "invitedCode", "");
        post("/archive/user/updateAdminToBetaType.do", "id", "1");   // the team trial allows a sub-account
        post("/archive/user/addSubAccount.do", "inviteUserId", "1", "accountCompanyId", "1", "userPhone", "13800000002",
                "accountFullName", "王小明", "account", "", "password", "pw5678");
        // tasks 1-3; 1 is reported in March 2025, 3 paid in April 2025
        for (String[] task : new String[][]{{"1", "华东机械"}, {"2", "江南纺织"}, {"1", "北方钢铁"}}) {
            post("/archive/task/saveYearTask.do", "userId", task[0], "companyName", task[1], "expectReportTime", "");
        }
        post("/archive/task/updateTask.do", "taskId", "1", "userId", "1", "status", "3", "realReportTime", "2025-03-10 10:00:00");
        post("/archive/task/updateTask.do", "taskId", "3", "userId", "1", "status", "4", "getMoneyTime", "2025-04-02 09:00:00");
        file(1, 1, now());
        file(1, 1, now());
        file(2, 2, now());
        file(2, 2, "2020-05-01 10:00:00");

        app.logIn("13800000001", "pw1234");
        app.await(Main_New_Activity.class);
        // the trial's renewal reminder comes up; the user closes it
        for (int i = 0; i < 200 && !app.texts().contains("温馨提示"); i++) {
            app.settle(50);
        }
        ShadowDialog.getLatestDialog().onBackPressed();
        app.click("layout_form");
    }

    @Test
    public void workQueue() throws Exception {
        expect(0, "蓝河审计 2 2", "王小明 1 2");
        search("王");
        expect(0, "王小明 1 2");
        search("");
        // 王小明's phone saves another file; showing the tab again reloads it
        file(2, 2, now());
        app.click("layout_main").click("layout_form");
        expect(0, "蓝河审计 2 2", "王小明 1 3");

        assertTrue(app.clickText(list(0), "蓝河审计"));
        expect(1, "1/1", "北方钢铁 蓝河审计 0", "华东机械 蓝河审计 2");
        assertEquals("蓝河审计", text(app.view("tv_right_sarch")));
        // the first keystroke on the record page searches
        search("华东");
        expect(1, "1/1", "华东机械 蓝河审计 2");
    }

    @Test
    public void aFileOutsideThePeriodIsNotCounted() {
        app.click("right_sel_layout").clickText("最近一个月");
        assertEquals("最近一个月", text(app.view("tv_right_sarch")));
        expect(0, "蓝河审计 2 2", "王小明 1 1");
    }

    @Test
    public void workRecords() {
        app.click("work_record_layout");
        expect(1, "1/2", "北方钢铁 蓝河审计 0", "江南纺织 王小明 2", "华东机械 蓝河审计 2");
        search("江南");
        expect(1, "1/2", "江南纺织 王小明 2");
        search("");

        app.click("right_sel_layout").clickText("王小明");
        expect(1, "0/1", "江南纺织 王小明 2");
        app.click("right_sel_layout").clickText("全部");
        expect(1, "1/2", "北方钢铁 蓝河审计 0", "江南纺织 王小明 2", "华东机械 蓝河审计 2");

        app.click("select_time_layout").clickText("出报告时间");
        app.click("select_time2_layout");
        pickDates(2025, 3, 1, 2025, 4, 30);
        assertEquals("2025-03-01  至  2025-04-30", text(app.view("tv_time")));
        expect(1, "0/1", "华东机械 蓝河审计 2");
        app.click("select_time_layout").clickText("收款时间");
        expect(1, "1/0", "北方钢铁 蓝河审计 0");
    }

    private void post(String path, String... namesAndValues) throws Exception {
        JSONObject answer = archive.post(path, namesAndValues);
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    /** A file record saved by user uid's phone into task taskId. */
    private void file(int uid, int taskId, String time) throws Exception {
        JSONObject file = new JSONObject().put("type", 1).put("uid", uid).put("taskId", String.valueOf(taskId))
                .put("fid", "f" + ++files).put("pid", String.valueOf(taskId)).put("name", "f" + files)
                .put("time", time).put("accountCompanyId", "1");
        post("/archive/archive/createManyFile.do", "userId", String.valueOf(uid), "fileitems", "[" + file + "]");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The statistics tab's view (the tasks tab has a search box and the screen a pager of the same ids). */
    private View tab() {
        return (View) app.view("work_queue_layout").getParent().getParent();
    }

    private void search(String text) {
        ((EditText) tab().findViewById(id("search_input"))).setText(text);
        app.settle(50);
    }

    /** The list of page 0 (work queue) or 1 (work records) of the statistics tab. */
    private ViewGroup list(int page) {
        ViewPager pager = (ViewPager) tab().findViewById(id("fragment_viewpager"));
        return (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id("task_recyclerView"));
    }

    /**
     * Waits for the page to show these rows: "name tasks files" on the queue; on the records the
     * totals "finished/unfinished", then "company members files" a row.
     */
    private void expect(int page, String... rows) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 200 && !seen.equals(Arrays.asList(rows)); i++) {
            app.settle(50);
            seen.clear();
            if (page == 1) {
                seen.add(text(app.view("tv_finished_num")) + "/" + text(app.view("tv_doing_num")));
            }
            ViewGroup list = list(page);
            for (int r = 0; r < list.getChildCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (String field : page == 0 ? new String[]{"tv_name", "tv_work_num", "tv_file_num"}
                        : new String[]{"tv_company", "members", "tv_file_num"}) {
                    row.append(row.length() == 0 ? "" : " ").append(text(list.getChildAt(r).findViewById(id(field))));
                }
                seen.add(row.toString());
            }
        }
        assertEquals(Arrays.asList(rows), seen);
    }

    /** Sets the start and end dates (year, month, day each) on the date-range picker and confirms. */
    private void pickDates(int... dates) {
        List<NumberPicker> columns = new ArrayList<>();
        pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        // year, month, day, hour, minute, second of the start, then of the end
        for (int i = 0; i < 6; i++) {
            columns.get(i < 3 ? i : i + 3).setValue(dates[i]);
        }
        app.clickText("确定");
    }

    private static void pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static int id(String name) {
        return AppDriver.app().getResources().getIdentifier(name, "id", AppDriver.app().getPackageName());
    }
}
