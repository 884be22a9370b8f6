package com.renrevik.doc.classification.docclassification.ui;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.TaskDetailActivity;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A registered company with task 1 (星光商贸) and its folder 凭证, for the folder-contents tests:
 * records are made as the app sends them, and openFolder logs in and opens 凭证 as a user does.
 */
class FolderFixture {

    final List<FileInfo> records = new ArrayList<>();
    final int userId;
    final String company;
    private final ArchiveServerRule archive;
    private final AppDriver app;
    private final String phone;

    FolderFixture(ArchiveServerRule archive, AppDriver app, String phone) throws Exception {
        this.archive = archive;
        this.app = app;
        this.phone = phone;
        userId = archive.server.store().register("蓝河", "lanhe", phone, "pw1234", "").get("id").getAsInt();
        company = archive.server.store().account(userId).get("accountCompanyId").getAsString();
        archive.post("/archive/task/saveYearTask.do", "companyName", "星光商贸", "expectReportTime", "", "userId", "" + userId);
        record("lanhe_1", "1", "1/", "凭证", 0);
    }

    /** A record as the app sends it (FileInfo works out the name's pinyin), in task 1. */
    FileInfo record(String fid, String pid, String pathAddress, String name, int type) {
        FileInfo file = new FileInfo();
        file.setFid(fid);
        file.setPid(pid);
        file.setPathAddress(pathAddress);
        file.setName(name);
        file.setType(type);
        file.setIsFoot("1");
        file.setId(1L);
        file.setTaskCompanyId("1");
        file.setAccountCompanyId(company);
        file.setUid(userId);
        records.add(file);
        return file;
    }

    /** A file of 凭证 made on this phone earlier, named account_label_id as the app names them. */
    void file(String id, String label, File local) {
        record("lanhe_" + id, "lanhe_1", "1/lanhe_1/", "lanhe_" + label + "_" + id, 1).setMobilePath(local.getPath());
    }

    /** Stores the records, logs in (first download), and opens task 1 and its folder 凭证. */
    void openFolder() throws Exception {
        archive.post("/archive/archive/createManyFile.do", "userId", "" + userId, "fileitems", GSonUtil.createGSon().toJson(records));
        app.logIn(phone, "pw1234");
        app.await(Main_New_Activity.class);
        app.clickText("星光商贸");
        app.await(TaskDetailActivity.class);
        app.clickText("凭证");
        app.await(NewTaskPickActivity.class);
        app.settle(500);
    }

    static File write(String name, byte[] data) throws Exception {
        File file = new File(DocApplication.pathOther, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
