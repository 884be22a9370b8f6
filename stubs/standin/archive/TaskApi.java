// Stand-in for the app's archive backend (the real server is not available): year tasks (list,
// create, delete with a reason, rename / stage), the customer list, the people of a task and the
// free edition's quota figures; registers the template and the statistics, which read the same
// tasks (TaskStore).
package standin.archive;

import com.google.gson.JsonObject;

class TaskApi {

    static void addRoutes(ArchiveServer server) {
        final Store store = server.store();
        final TaskStore tasks = new TaskStore(store);

        // admin: createrId "0" + its company; sub-account: its id + accountCompanyId "0"
        server.route("/archive/task/getArchYearTaskByStatus.do", r ->
                Api.ok("查询成功", tasks.yearTasks(r.param("createrId"), r.param("accountCompanyId"))));

        server.route("/archive/task/saveYearTask.do", r -> {
            tasks.saveYearTask(r.param("companyName"), r.param("expectReportTime"), r.param("userId"));
            return Api.ok("创建成功", null);
        });

        server.route("/archive/task/deleteTask.do", r -> {
            tasks.deleteTask(r.param("taskId"), r.param("userId"), r.param("deleteReason"));
            return Api.ok("删除成功", null);
        });

        server.route("/archive/task/updateTask.do", r -> {
            tasks.updateTask(r.param("taskId"), r.param("userId"), r.param("companyName"), r.param("status"),
                    r.param("expectReportTime"), r.param("realReportTime"), r.param("getMoneyTime"));
            return Api.ok("修改成功", null);
        });

        server.route("/archive/taskCompany/searchTaskCompany.do", r ->
                Api.ok("查询成功", tasks.companyNames(r.param("accountCompanyId"), r.param("createrId"))));

        server.route("/archive/archive/getUserListByTaskId.do", r ->
                Api.ok("查询成功", tasks.taskUsers(r.param("taskId"), r.param("userId"))));

        // the company's task and file counts against the tiers' quotas
        server.route("/archive/getConfig/getCommonProdConfig", r -> {
            String accountCompanyId = r.param("accountCompanyId");
            if (accountCompanyId.isEmpty()) {
                return Api.fail("参数错误");
            }
            JsonObject config = new JsonObject();
            config.addProperty("existTaskCount", String.valueOf(tasks.taskCount(accountCompanyId)));
            config.addProperty("uploadFileCount", String.valueOf(tasks.fileCount(accountCompanyId)));
            config.add("productList", Products.list());
            return Api.ok("查询成功", config);
        });

        TemplateApi.addRoutes(server);
        StatApi.addRoutes(server, tasks);
    }
}
