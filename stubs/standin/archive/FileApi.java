// Stand-in for the app's archive backend (the real server is not available): the archive's file
// records (fields of the app's FileInfo): folders (type 0), files (type 1) and a task's archive
// folder (type 2), in a tree under each task - see Store.
package standin.archive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

class FileApi {

    static void addRoutes(ArchiveServer server) {
        final Store store = server.store();

        // an admin asks createrId "0" + its company (all the company's files), a sub-account its
        // own id + accountCompanyId "0"; taskCompanyId "0" = every customer company
        server.route("/archive/archive/getAllFile.do", r -> {
            String createrId = r.param("createrId");
            String accountCompanyId = r.param("accountCompanyId");
            if ((createrId.isEmpty() || createrId.equals("0")) && (accountCompanyId.isEmpty() || accountCompanyId.equals("0"))) {
                return Api.fail("参数错误");
            }
            return Api.ok("查询成功", store.files(createrId, accountCompanyId, r.param("taskCompanyId")));
        });

        // a task's top-level folders; createrId "0" (admin) = everyone's
        server.route("/archive/task/getAllSubTask.do", r -> {
            if (r.param("taskCompanyId").isEmpty()) {
                return Api.fail("参数错误");
            }
            return Api.ok("查询成功", store.subTasks(r.param("createrId"), r.param("taskCompanyId")));
        });

        server.route("/archive/archive/getAllFileByPid.do", r ->
                Api.ok("查询成功", store.filesByPid(r.param("pid"), companyOf(store, r))));

        server.route("/archive/archive/createManyFile.do", r -> {
            companyOf(store, r);
            return Api.ok("保存成功", store.createFiles(items(r)));
        });

        server.route("/archive/archive/updateManyFile.do", r -> {
            store.updateFiles(items(r), companyOf(store, r));
            return Api.ok("保存成功", null);
        });

        // fid = "'fid1','fid2'"
        server.route("/archive/archive/deleteManyFile.do", r -> {
            Set<String> fids = new HashSet<>();
            for (String fid : r.param("fid").split(",")) {
                fid = fid.trim().replace("'", "");
                if (!fid.isEmpty()) {
                    fids.add(fid);
                }
            }
            if (fids.isEmpty()) {
                return Api.fail("参数错误");
            }
            store.deleteFiles(fids, companyOf(store, r));
            return Api.ok("删除成功", null);
        });
    }

    /** The account company of the request's userId, refused for an unknown user. */
    private static String companyOf(Store store, Request r) {
        JsonObject user = store.account(UserApi.parseId(r.param("userId")));
        if (user == null) {
            throw new Api.Refusal("用户不存在");
        }
        return Store.text(user, "accountCompanyId");
    }

    /** The records in fileitems, a JSON array of FileInfo. */
    private static JsonArray items(Request r) {
        try {
            return new JsonParser().parse(r.param("fileitems")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Api.Refusal("参数错误");
        }
    }
}
