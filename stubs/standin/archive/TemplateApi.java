// Stand-in for the app's archive backend (the real server is not available): the archive template,
// the folder tree of an audit file from which the app makes a sub-task's folders. The app puts the
// template's folders at depths 1 to 3 under the sub-task's own folder (so a task's tree is at most
// 4 levels deep) and lets only depth-3 folders (isFoot "1") hold files. Nodes are sent in tree
// order, each folder followed by its sub-folders, with the fields of the app's FileInfo that
// NewTaskPickFragment / NewTaskPickAdapter read: id (becomes the folder's templateId), fid, pid,
// name, depth, isFoot, pathAddress (the ancestors' fids, from the root "0"), remark. The folders a
// company added to its template on the PC client follow, marked isAdd "1" (Store).
package standin.archive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class TemplateApi {

    /** "depth name" or "depth name|remark", in tree order. */
    private static final String[] TEMPLATE = {
            "1 永久档案",
            "2 被审计单位基本情况",
            "3 营业执照及公司章程|营业执照、公司章程及其修正案",
            "3 组织结构及股权结构|组织结构图、股东名册及持股比例",
            "3 重要合同及协议|长期借款、租赁、担保等重要合同",
            "2 业务约定",
            "3 审计业务约定书",
            "3 前后任注册会计师沟通",
            "1 当期档案",
            "2 业务承接与计划",
            "3 业务承接评价",
            "3 总体审计策略及具体审计计划",
            "3 重要性水平",
            "2 风险评估",
            "3 了解被审计单位及其环境",
            "3 了解内部控制",
            "2 资产类",
            "3 货币资金|库存现金盘点表、银行对账单及银行询证函",
            "3 应收账款|账龄分析表、询证函及替代程序",
            "3 存货|存货监盘记录及计价测试",
            "3 固定资产|固定资产明细表及折旧测算",
            "2 负债类",
            "3 短期借款",
            "3 应付账款",
            "3 应交税费",
            "2 所有者权益类",
            "3 实收资本",
            "3 未分配利润",
            "2 损益类",
            "3 营业收入|收入截止测试",
            "3 营业成本",
            "3 期间费用",
            "1 完成阶段",
            "2 审计总结",
            "3 审计差异汇总表",
            "3 管理层声明书",
            "2 审计报告",
            "3 审计报告及已审财务报表",
            "3 管理建议书",
    };

    static void addRoutes(ArchiveServer server) {
        final JsonArray template = tree();

        // the template every company starts from, then the folders the company added on its PC
        // client (isAdd "1"), which the app puts under their parents; ids go on from the template's
        final Store store = server.store();
        server.route("/archive/template/getAllTemplateList.do", r -> {
            JsonArray nodes = template.deepCopy();
            for (JsonElement added : store.addedTemplateFolders(r.param("accountCompanyId"))) {
                added.getAsJsonObject().addProperty("id", nodes.size() + 1);
                nodes.add(added);
            }
            return Api.ok("查询成功", nodes);
        });
    }

    private static JsonArray tree() {
        JsonArray nodes = new JsonArray();
        // fids of the open ancestors: ancestors.get(d) is the parent of a node at depth d + 1
        List<String> ancestors = new ArrayList<>();
        ancestors.add("0");
        for (int i = 0; i < TEMPLATE.length; i++) {
            String line = TEMPLATE[i];
            int depth = Integer.parseInt(line.substring(0, 1));
            String[] parts = line.substring(2).split("\\|");
            int next = i + 1 < TEMPLATE.length ? Integer.parseInt(TEMPLATE[i + 1].substring(0, 1)) : 0;
            while (ancestors.size() > depth) {
                ancestors.remove(ancestors.size() - 1);
            }
            JsonObject node = new JsonObject();
            node.addProperty("id", i + 1);
            node.addProperty("fid", "T" + (i + 1));
            node.addProperty("pid", ancestors.get(depth - 1));
            node.addProperty("name", parts[0]);
            node.addProperty("depth", depth);
            node.addProperty("isFoot", next > depth ? "0" : "1");
            node.addProperty("pathAddress", String.join("/", ancestors) + "/");
            node.addProperty("remark", parts.length > 1 ? parts[1] : "");
            nodes.add(node);
            ancestors.add("T" + (i + 1));
        }
        return nodes;
    }
}
