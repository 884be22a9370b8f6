/*
 * Tests sending a sub-task's unsynced files to a PC receiver over TCP. The setup logs in, creates
 * a task, confirms the template's sub-task, then adds two files that it posts to the server and
 * stores in the local database. One test uploads from the task detail page and checks the bytes
 * and paths written on the PC, the sync flag in the local database and the server's count of
 * synced files. The other first tries a port with nothing listening, then retries from the
 * template page to the real receiver. tap and enter wait until their view exists before acting,
 * because screens and dialogs appear asynchronously.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.TaskDetailActivity;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.pc.PcReceiver;

/** A sub-task's unsynced files go to the PC program (stand-in) over TCP and become synced. */
@RunWith(RobolectricTestRunner.class)
public class PcUploadTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();
    /**
     * The folder where the PC receiver writes what it receives; a new one is made for each test.
     */
    @Rule
    public TemporaryFolder pcRoot = new TemporaryFolder();

    private final AppDriver app = new AppDriver(new File("target/screens/pc-upload"));
    /**
     * The file records as the server returned them, in the order they were added; the tests look
     * them up by fid.
     */
    private final List<FileInfo> files = new ArrayList<>();
    private PcReceiver pc;

    /** Logs in, makes a task and a sub-task from the template (the finished-pick page), and keeps two files in two of its folders. */
    @Before
    public void subTaskWithTwoUnsyncedFiles() throws Exception {
        archive.server.store().register("蓝河审计事务所", "lanhe", "13800000008", "pw1234", "");
        app.launch().settle(1500);
        tap("btn_enter");
        enter("num_edit", "13800000008");
        enter("verify_edit", "pw1234");
        tap("login_btn");
        // Waits until the main screen is current after the login.
        app.until(() -> app.current instanceof Main_New_Activity);
        tap("task_add");
        tap("tv_create");
        enter("edit", "华东机械有限公司");
        tap("sure");
        openTask();
        tap("title_rightimg_layout");
        // The template page loads its folders from the server, so the test waits until a template
        // folder name is shown.
        app.until(() -> app.current instanceof NewTaskPickActivity && app.texts().contains("永久档案"));
        tap("tv_sure");
        tap("sure");
        // The sub-task exists once this toast is shown, and the files below can then be placed in
        // its folders.
        app.until(() -> "建立新任务成功！".equals(app.toast()));
        // Two files in two different folders; their bytes begin like a PNG file and a PDF file.
        addFile("营业执照及公司章程", "营业执照", ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3});
        addFile("货币资金", "银行对账单", ".pdf", "%PDF-1.4 bank statement\n".getBytes());
    }

    @After
    public void stopPc() throws Exception {
        // pc stays null when a test fails before starting a receiver.
        if (pc != null) {
            pc.stop();
        }
    }

    @Test
    public void theTaskDetailUploadSendsTheFolderAndMarksItsFilesSynced() throws Exception {
        pc = new PcReceiver(pcRoot.getRoot());
        pc.start(0);
        // Two backs return to the task list, and openTask opens the task again, so the page loads
        // with the two new files counted.
        app.settle(500).back();
        app.settle(500).back();
        openTask();
        app.until(() -> "2".equals(unsyncedShown()));
        // clickText returns whether the text was found inside the first row, so the assert fails
        // if the upload button is missing.
        assertTrue(app.clickText(app.rows("swipe_target").get(0), "上传文件"));
        connect(pc.getPort());
        app.until(() -> app.texts().contains("文件数量："));
        assertTrue(app.texts().contains("华东机械有限公司"));
        // The confirmation dialog names the company and the number of files, two.
        assertTrue(app.texts().contains("2个"));
        tap("sure");
        // the list is loaded again when the server has the files as synced
        app.until(() -> "0".equals(unsyncedShown()));

        // each file under the company and the sub-task's folders, byte for byte
        assertEquals(2, pc.received().size());
        for (FileInfo file : files) {
            File local = new File(file.getMobilePath());
            // The PC writes each file under its folder path and name, with the extension of the
            // local file. For a local file ending in ".png", the received file is that path plus
            // name plus ".png".
            File received = new File(pcRoot.getRoot(), file.getPathChinessAdress() + file.getName()
                    + local.getName().substring(local.getName().lastIndexOf('.')));
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(received.toPath()));
            // The local database record of each file must now be marked synced (1).
            assertEquals(1, DocApplication.dbManager.queryUserListByFid(file.getFid()).get(0).getIsSync());
        }
        // Asks the server for the company's records and counts files (type 1) marked synced. Both
        // files must be there.
        JSONArray onServer = archive.post("/archive/archive/getAllFile.do", "createrId", "0", "accountCompanyId",
                files.get(0).getAccountCompanyId(), "taskCompanyId", "0").getJSONArray("resultObj");
        int synced = 0;
        for (int i = 0; i < onServer.length(); i++) {
            JSONObject record = onServer.getJSONObject(i);
            synced += record.getInt("type") == 1 && record.getInt("isSync") == 1 ? 1 : 0;
        }
        assertEquals(2, synced);
    }

    @Test
    public void aRefusedConnectionShowsTheAppsMessageAndARetryFromTheFinishedPickPageSendsTheSubTask() throws Exception {
        // The free port's socket is closed at once, so nothing listens on it and the connection is
        // refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The test is still on the finished-pick page left by the setup, and uploads from there.
        tap("tv_upload");
        connect(closedPort);
        app.until(() -> "连接PC服务端失败!!!".equals(app.toast()));
        // After the failure the connection dialog is gone, and the file is still unsynced.
        assertFalse(app.texts().contains("连接电脑"));
        assertEquals(0, DocApplication.dbManager.queryUserListByFid(files.get(0).getFid()).get(0).getIsSync());

        // the right port: the files of both folders of the sub-task go
        pc = new PcReceiver(pcRoot.getRoot());
        pc.start(0);
        tap("tv_upload");
        connect(pc.getPort());
        // The retry shows the same confirmation dialog, and confirming it sends both of the
        // sub-task's files.
        app.until(() -> app.texts().contains("文件数量："));
        tap("sure");
        app.until(() -> "上传成功".equals(app.toast()));
        assertEquals(2, pc.received().size());
        for (FileInfo file : files) {
            assertEquals(1, DocApplication.dbManager.queryUserListByFid(file.getFid()).get(0).getIsSync());
        }
    }

    /** From the task list to the task's page. */
    private void openTask() {
        // The new task must show in the list before its name is clicked.
        app.until(() -> app.current instanceof Main_New_Activity && app.texts().contains("华东机械有限公司"));
        app.clickText("华东机械有限公司");
        app.until(() -> app.current instanceof TaskDetailActivity);
    }

    /** The unsynced count that the task page shows on its first folder. */
    private String unsyncedShown() {
        // Returns null until the list has rows. The until checks then compare null with "2" or "0"
        // and keep waiting.
        List<View> rows = app.rows("swipe_target");
        return rows.isEmpty() ? null : ((TextView) rows.get(0).findViewById(R.id.file_doing_count)).getText().toString();
    }

    /** Intranet in the PC dialog, then the PC's address, and connect. */
    private void connect(int port) {
        // Picks the intranet option, which asks for an address and a port.
        tap("tv_int");
        enter("edit", "127.0.0.1");
        enter("edit2", String.valueOf(port));
        tap("sure");
    }

    /**
     * Waits until the view exists, so taps made right after a screen or dialog opens do not fail.
     */
    private void tap(String id) {
        app.until(() -> shown(id));
        app.click(id);
    }

    private void enter(String id, String text) {
        app.until(() -> shown(id));
        app.type(id, text);
    }

    /**
     * app.view throws an AssertionError when the id is not found, and that is read here as not
     * shown.
     */
    private boolean shown(String id) {
        try {
            return app.view(id) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * A local file in the folder, sent and stored as the app's attachment page does (NewTaskShowPictureFragment
     * saveLocalFile: archive/createManyFile.do, then the server's record into FILE_INFO).
     */
    private void addFile(String folderName, String label, String extension, byte[] bytes) throws Exception {
        // Looks through every record for the folder with this name. When several share the name,
        // the last one in the list wins.
        FileInfo parent = null;
        for (FileInfo folder : DocApplication.dbManager.queryUserList()) {
            parent = folder.getName().equals(folderName) ? folder : parent;
        }
        // The file's name and fid end in the number of files added so far, so the two files get
        // different names.
        String name = "2026121710000" + files.size();
        FileInfo file = new FileInfo();
        file.setName("lanhe_" + label + "_" + name);
        file.setFid("lanhe_" + name);
        file.setType(1);
        file.setUid(DocApplication.accountInfo.getId());
        file.setId(Long.valueOf(parent.getTaskId()));
        file.setTaskId(parent.getTaskId());
        file.setTaskName(parent.getTaskName());
        file.setSubTaskId(parent.getSubTaskId());
        file.setTaskCompanyId(parent.getTaskCompanyId());
        file.setAccountCompanyId(parent.getAccountCompanyId());
        file.setPid(parent.getFid());
        file.setPname(parent.getName());
        file.setlPid(parent.getPid());
        // Both paths extend the parent folder's path with the folder itself and a trailing slash.
        // The upload test adds the file name to the Chinese path to find the file on the PC.
        file.setPathAddress(parent.getPathAddress() + parent.getFid() + "/");
        file.setPathChinessAdress(parent.getPathChinessAdress() + parent.getName() + "/");
        file.setPath("http://files.example//" + file.getFid() + extension);
        // The bytes are written to the app's DCIM cache path, which is what the upload reads.
        file.setMobilePath(DocApplication.pathDcimCache + file.getFid() + extension);
        Files.write(new File(file.getMobilePath()).toPath(), bytes);
        file.setFileSize(bytes.length);
        // The record is posted as a one-element JSON array. The server's saved version is read
        // back, kept in files, and inserted into the local database.
        JSONArray saved = archive.post("/archive/archive/createManyFile.do", "userId", String.valueOf(file.getUid()),
                "fileitems", GSonUtil.createGSon().toJson(Collections.singletonList(file))).getJSONArray("resultObj");
        files.add(GSonUtil.createGSon().fromJson(saved.getString(0), FileInfo.class));
        DocApplication.dbManager.insertUser(files.get(files.size() - 1));
    }
}
