// Stand-in for the app's archive backend (the real server is not available): the statistics of a
// company - workload per person and work record per task - from its tasks and file records, and
// the company's sub-accounts (the staff picker; also the account management list). A person takes
// part in a task when they made it or added records to it.
package standin.archive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class StatApi {

    static void addRoutes(ArchiveServer server, final TaskStore tasks) {
        final Store store = server.store();

        // per person: the tasks made in the period they took part in, the files they added in it
        server.route("/archive/sta/findArchPersonWorkloads.do", r -> {
            String accountCompanyId = r.param("accountCompanyId");
            if (accountCompanyId.isEmpty() || accountCompanyId.equals("0")) {
                return Api.fail("参数错误");
            }
            String createrId = r.param("createrId");
            String begin = r.param("beginTime");
            String end = r.param("endTime");
            JsonArray result = new JsonArray();
            synchronized (tasks.lock()) {
                for (JsonElement element : store.companyAccounts(accountCompanyId)) {
                    JsonObject account = element.getAsJsonObject();
                    int id = account.get("id").getAsInt();
                    if (!createrId.isEmpty() && !createrId.equals("0") && !createrId.equals(String.valueOf(id))) {
                        continue;
                    }
                    long taskCount = 0;
                    for (TaskStore.Task task : tasks.companyTasks(accountCompanyId)) {
                        if (TaskStore.within(TaskStore.format(task.createTime), begin, end) && tasks.people(task).contains(id)) {
                            taskCount++;
                        }
                    }
                    long fileNum = 0;
                    for (JsonObject file : store.fileRecords()) {
                        if (Store.text(file, "type").equals("1") && Store.text(file, "uid").equals(String.valueOf(id))
                                && accountCompanyId.equals(Store.text(file, "accountCompanyId"))
                                && TaskStore.within(Store.text(file, "time"), begin, end)) {
                            fileNum++;
                        }
                    }
                    JsonObject member = new JsonObject();
                    member.addProperty("userId", id);
                    member.addProperty("account_fullname", Store.text(account, "accountFullName"));
                    member.addProperty("taskCount", taskCount);
                    member.addProperty("fileNum", fileNum);
                    result.add(member);
                }
            }
            return Api.ok("查询成功", result);
        });

        // one row per task (of the person createrId / named userName, unless createrId is "0"),
        // filtered by the day of its creation, report or payment; then the totals
        server.route("/archive/sta/findArchPersonWorkDetail.do", r -> {
            String accountCompanyId = r.param("accountCompanyId");
            if (accountCompanyId.isEmpty() || accountCompanyId.equals("0")) {
                return Api.fail("参数错误");
            }
            String createrId = r.param("createrId");
            int person = createrId.isEmpty() || createrId.equals("0") ? 0 : UserApi.parseId(createrId);
            String userName = r.param("userName");
            JsonArray result = new JsonArray();
            long completed = 0;
            long incomplete = 0;
            synchronized (tasks.lock()) {
                for (TaskStore.Task task : tasks.companyTasks(accountCompanyId)) {
                    Set<Integer> people = tasks.people(task);
                    List<String> names = new ArrayList<>();
                    for (int id : people) {
                        JsonObject account = store.account(id);
                        if (account != null) {
                            names.add(Store.text(account, "accountFullName"));
                        }
                    }
                    if ((person != 0 && !people.contains(person)) || (!userName.isEmpty() && !names.contains(userName))
                            || !TaskStore.within(TaskStore.format(task.createTime), r.param("beginTime"), r.param("endTime"))
                            || !TaskStore.within(task.realReportTime, r.param("realReport_beginTime"), r.param("realReport_endTime"))
                            || !TaskStore.within(task.getMoneyTime, r.param("getMoney_beginTime"), r.param("getMoney_endTime"))) {
                        continue;
                    }
                    long fileNum = 0;
                    for (JsonObject file : tasks.taskFiles(task)) {
                        if (Store.text(file, "type").equals("1")
                                && (person == 0 || Store.text(file, "uid").equals(String.valueOf(person)))) {
                            fileNum++;
                        }
                    }
                    JsonObject creator = store.account(task.createrId);
                    JsonObject row = new JsonObject();
                    row.addProperty("id", String.valueOf(task.id));
                    row.addProperty("task_name", task.companyName);
                    row.addProperty("fileNum", String.valueOf(fileNum));
                    row.addProperty("create_time", String.valueOf(task.createTime));
                    row.addProperty("expectReport_time", task.expectReportTime);
                    row.addProperty("realReport_time", task.realReportTime);
                    row.addProperty("getMoney_time", task.getMoneyTime);
                    row.addProperty("userId", String.valueOf(task.createrId));
                    row.addProperty("account_fullname", creator == null ? "" : Store.text(creator, "accountFullName"));
                    row.addProperty("teamUserNames", String.join("、", names));
                    result.add(row);
                    if (task.status == TaskStore.STATUS_FINISHED) {
                        completed++;
                    } else {
                        incomplete++;
                    }
                }
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("complatedCount", completed);
            totals.addProperty("incomplateCount", incomplete);
            result.add(totals);
            return Api.ok("查询成功", result);
        });

        // the company's sub-accounts; both callers URL-decode accountFullName
        server.route("/archive/user/getUserByUnderAdmin.do", r -> {
            String accountCompanyId = r.param("accountCompanyId");
            if (accountCompanyId.isEmpty()) {
                return Api.fail("参数错误");
            }
            JsonArray result = new JsonArray();
            for (JsonElement element : store.companyAccounts(accountCompanyId)) {
                JsonObject account = element.getAsJsonObject();
                if (Store.text(account, "accountType").equals("0")) {
                    try {
                        account.addProperty("accountFullName", URLEncoder.encode(Store.text(account, "accountFullName"), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                    result.add(account);
                }
            }
            return Api.ok("查询成功", result);
        });
    }
}
