// Stand-in for the app's archive backend (the real server is not available): the year tasks of
// the account companies, kept in memory beside the Store, whose lock guards them too (the counts
// read the Store's file records). A year task is one customer company's audit of one year; it
// moves through the stages 1 待整理, 2 待出报表, 3 待收款, 4 已完成. Each task has its own
// customer-company record (companyId = the files' taskCompanyId), so that the task-detail screen,
// which asks for a task's folders by taskCompanyId alone, gets that task's folders; the customer
// list offers the companies' names.
package standin.archive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class TaskStore {

    static final int STATUS_FINISHED = 4;

    private final Store store;
    private final List<Task> tasks = new ArrayList<>();
    private int nextTaskId = 1;
    private int nextCompanyId = 1;

    static class Task {
        int id;
        int status;
        int companyId;
        String companyName;
        String accountCompanyId;
        int createrId;
        long createTime;
        String expectReportTime = "";
        String realReportTime = "";
        String getMoneyTime = "";
        boolean deleted;
        String deleteReason;
        int deleteUserId;
        long deleteTime;
    }

    TaskStore(Store store) {
        this.store = store;
    }

    /** The account, refused when unknown. */
    JsonObject user(String userId) {
        JsonObject user = store.account(UserApi.parseId(userId));
        if (user == null) {
            throw new Api.Refusal("用户不存在");
        }
        return user;
    }

    // ---- tasks ----

    /** A new task in stage 1 for the user's company, under a new customer-company record. */
    void saveYearTask(String companyName, String expectReportTime, String userId) {
        if (companyName.trim().isEmpty()) {
            throw new Api.Refusal("客户名称不能为空");
        }
        synchronized (store) {
            JsonObject user = user(userId);
            Task task = new Task();
            task.id = nextTaskId++;
            task.status = 1;
            task.companyId = nextCompanyId++;
            task.companyName = companyName.trim();
            task.accountCompanyId = Store.text(user, "accountCompanyId");
            task.createrId = user.get("id").getAsInt();
            task.createTime = System.currentTimeMillis();
            task.expectReportTime = expectReportTime;
            tasks.add(task);
        }
    }

    /**
     * The tasks of the company (createrId "0") or those the account made (accountCompanyId "0"),
     * newest first, as the app's TaskInfo with their counts: taskCount the sub-task folders,
     * fileTotalNum the files, doingNum the files not yet sent to a PC.
     */
    JsonArray yearTasks(String createrId, String accountCompanyId) {
        boolean company = createrId.isEmpty() || createrId.equals("0");
        if (company && (accountCompanyId.isEmpty() || accountCompanyId.equals("0"))) {
            throw new Api.Refusal("参数错误");
        }
        JsonArray result = new JsonArray();
        synchronized (store) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.get(i);
                if (task.deleted || (company ? !task.accountCompanyId.equals(accountCompanyId)
                        : !String.valueOf(task.createrId).equals(createrId))) {
                    continue;
                }
                int subTasks = 0;
                int files = 0;
                int unsynced = 0;
                for (JsonObject file : taskFiles(task)) {
                    String type = Store.text(file, "type");
                    if (type.equals("0") && Store.text(file, "pid").equals(String.valueOf(task.id))) {
                        subTasks++;
                    } else if (type.equals("1")) {
                        files++;
                        if (!Store.text(file, "isSync").equals("1")) {
                            unsynced++;
                        }
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("id", task.id);
                info.addProperty("status", task.status);
                info.addProperty("companyName", task.companyName);
                info.addProperty("companyId", String.valueOf(task.companyId));
                info.addProperty("createTime", format(task.createTime));
                info.addProperty("expectReportTime", task.expectReportTime);
                info.addProperty("realReportTime", task.realReportTime);
                info.addProperty("getMoneyTime", task.getMoneyTime);
                info.addProperty("taskCount", String.valueOf(subTasks));
                info.addProperty("fileTotalNum", String.valueOf(files));
                info.addProperty("doingNum", String.valueOf(unsynced));
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Marks the task deleted with the reason (sent URL-encoded by the app) and deletes its file
     * records.
     */
    void deleteTask(String taskId, String userId, String reason) {
        String text;
        try {
            text = URLDecoder.decode(reason, "UTF-8").trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            text = reason.trim();
        }
        if (text.isEmpty()) {
            throw new Api.Refusal("请输入删除原因");
        }
        synchronized (store) {
            JsonObject user = user(userId);
            Task task = task(taskId, user);
            task.deleted = true;
            task.deleteReason = text;
            task.deleteUserId = user.get("id").getAsInt();
            task.deleteTime = System.currentTimeMillis();
            store.fileRecords().removeAll(taskFiles(task));
        }
    }

    /**
     * Renames the task's customer company and / or sets its stage. Stage 2 takes
     * expectReportTime, 3 realReportTime, 4 getMoneyTime (when sent); going back to an earlier
     * stage clears the dates of the later ones.
     */
    void updateTask(String taskId, String userId, String companyName, String status, String expectReportTime,
                    String realReportTime, String getMoneyTime) {
        int newStatus = 0;
        if (!status.isEmpty()) {
            newStatus = UserApi.parseId(status);
            if (newStatus < 1 || newStatus > STATUS_FINISHED) {
                throw new Api.Refusal("任务状态错误");
            }
        }
        synchronized (store) {
            Task task = task(taskId, user(userId));
            if (!companyName.trim().isEmpty()) {
                task.companyName = companyName.trim();
            }
            if (newStatus == 0) {
                return;
            }
            task.status = newStatus;
            if (newStatus == 2 && !expectReportTime.isEmpty()) {
                task.expectReportTime = expectReportTime;
            } else if (newStatus == 3 && !realReportTime.isEmpty()) {
                task.realReportTime = realReportTime;
            } else if (newStatus == STATUS_FINISHED && !getMoneyTime.isEmpty()) {
                task.getMoneyTime = getMoneyTime;
            }
            if (newStatus < 2) {
                task.expectReportTime = "";
            }
            if (newStatus < 3) {
                task.realReportTime = "";
            }
            if (newStatus < STATUS_FINISHED) {
                task.getMoneyTime = "";
            }
        }
    }

    /** The customer-company names of the company's tasks (of createrId's tasks unless "0"), once each. */
    JsonArray companyNames(String accountCompanyId, String createrId) {
        Set<String> names = new LinkedHashSet<>();
        synchronized (store) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.get(i);
                if (!task.deleted && task.accountCompanyId.equals(accountCompanyId)
                        && (createrId.isEmpty() || createrId.equals("0") || createrId.equals(String.valueOf(task.createrId)))) {
                    names.add(task.companyName);
                }
            }
        }
        JsonArray result = new JsonArray();
        for (String name : names) {
            JsonObject company = new JsonObject();
            company.addProperty("companyName", name);
            result.add(company);
        }
        return result;
    }

    /** The company's tasks (not deleted). */
    int taskCount(String accountCompanyId) {
        synchronized (store) {
            int count = 0;
            for (Task task : tasks) {
                if (!task.deleted && task.accountCompanyId.equals(accountCompanyId)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The company's files (records of type 1). */
    int fileCount(String accountCompanyId) {
        synchronized (store) {
            int count = 0;
            for (JsonObject file : store.fileRecords()) {
                if (Store.text(file, "type").equals("1") && accountCompanyId.equals(Store.text(file, "accountCompanyId"))) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The people working on the task: its creator and whoever added records to it. */
    JsonArray taskUsers(String taskId, String userId) {
        JsonArray result = new JsonArray();
        synchronized (store) {
            Task task = task(taskId, user(userId));
            for (int id : people(task)) {
                JsonObject account = store.account(id);
                if (account != null) {
                    JsonObject person = new JsonObject();
                    person.addProperty("id", id);
                    person.addProperty("accountFullName", Store.text(account, "accountFullName"));
                    result.add(person);
                }
            }
        }
        return result;
    }

    // ---- for the statistics (callers hold the store's lock) ----

    Object lock() {
        return store;
    }

    /** The company's tasks that are not deleted, newest first. */
    List<Task> companyTasks(String accountCompanyId) {
        List<Task> result = new ArrayList<>();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            if (!task.deleted && task.accountCompanyId.equals(accountCompanyId)) {
                result.add(task);
            }
        }
        return result;
    }

    /** The task's records. */
    List<JsonObject> taskFiles(Task task) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject file : store.fileRecords()) {
            if (Store.text(file, "taskId").equals(String.valueOf(task.id))) {
                result.add(file);
            }
        }
        return result;
    }

    /** The ids of the task's creator and of the owners of its records, creator first. */
    Set<Integer> people(Task task) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(task.createrId);
        for (JsonObject file : taskFiles(task)) {
            ids.add(UserApi.parseId(Store.text(file, "uid")));
        }
        return ids;
    }

    /** The task with this id in the user's company, refused otherwise. */
    private Task task(String taskId, JsonObject user) {
        for (Task task : tasks) {
            if (!task.deleted && String.valueOf(task.id).equals(taskId)
                    && task.accountCompanyId.equals(Store.text(user, "accountCompanyId"))) {
                return task;
            }
        }
        throw new Api.Refusal("任务不存在");
    }

    // ---- times: the app sends and shows "yyyy-MM-dd HH:mm:ss" ----

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** The day ("yyyy-MM-dd") of a time the app sent, "" when it is not one. */
    static String day(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time.trim()));
        } catch (ParseException e) {
            return "";
        }
    }

    /** Whether the time's day lies from the day of begin to the day of end; an empty range holds every time. */
    static boolean within(String time, String begin, String end) {
        if (begin.isEmpty() && end.isEmpty()) {
            return true;
        }
        String d = day(time);
        return !d.isEmpty() && (begin.isEmpty() || d.compareTo(day(begin)) >= 0)
                && (end.isEmpty() || d.compareTo(day(end)) <= 0);
    }
}
