package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.OcrResultActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.TaskDetailActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.NewTaskShowPictureAdapter;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J20-J22: the edit-mode tools for a folder's files (NewTaskShowPictureFragment): encrypt a file to
 * ".me" and decrypt it (the preview pager, another app), a PDF of images, and the text of an image
 * (OcrResultActivity; tesseract behind the OCR stand-in), against the stand-in server.
 * Task 1 (星光商贸) holds the leaf folder 凭证 (lanhe_1) with files made on this phone earlier.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptPdfOcrTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/tools"));
    private final List<FileInfo> records = new ArrayList<>();
    private int userId;
    private String company;

    @Before
    public void aTaskWithAFolder() throws Exception {
        // as on a phone, the storage root (served by the FileProvider) holds the Pictures folder
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        userId = archive.server.store().register("蓝河", "lanhe", "13800000007", "pw1234", "").get("id").getAsInt();
        company = archive.server.store().account(userId).get("accountCompanyId").getAsString();
        archive.post("/archive/task/saveYearTask.do", "companyName", "星光商贸", "expectReportTime", "", "userId", "" + userId);
        record("lanhe_1", "1", "1/", "凭证", 0);
    }

    @Test
    public void j20EncryptsAPictureAndDecryptsItFromThePreviewAndFromAnotherApp() throws Exception {
        byte[] photo = picture();
        file("f1", "发票", write("a.jpg", photo));
        openFolder();
        app.clickText("编辑").clickText("发票").click("tv_encode");
        app.view("toggle_delete").performClick();      // 加密后删除原文件
        password("123456");
        app.until(() -> grid().size() == 2);
        FileInfo encoded = made(".me");
        assertTrue(encoded.getName().startsWith("lanhe_发票_"));
        assertTrue(onServer().contains(encoded.getName()));
        assertFalse(new File(DocApplication.pathOther, "a.jpg").exists());

        tile(encoded).performClick();
        app.await(ShowImageListActivity.class);
        app.click("iv_play");       // only the encrypted page has a play button
        int sent = app.external.size();
        password("654321");
        app.until(() -> "口令错误，解密失败！".equals(app.toast()));
        assertTrue(app.texts().contains("输入解密口令"));
        assertEquals(sent, app.external.size());
        password("123456");
        app.until(() -> app.external.size() == sent + 1);
        assertArrayEquals(photo, opened(app.external.get(sent)));

        // a file manager opens the .me file through its own FileProvider (the user had turned the main tip off)
        SharedPreferenceUtil.setSharedPreference(AppDriver.app(), "main_tis", "1");
        Uri shared = Uri.parse("content://com.example.filemanager.provider/root" + encoded.getMobilePath());
        app.open(new Intent(Intent.ACTION_VIEW, shared).setClass(AppDriver.app(), Main_New_Activity.class));
        password("123456");
        app.until(() -> app.external.size() == sent + 2);
        assertEquals("解密成功，这一个jpg文件！", app.toast());
        assertArrayEquals(photo, opened(app.external.get(sent + 1)));
    }

    @Test
    public void j21MakesAPdfOfTwoImages() throws Exception {
        file("f1", "发票", write("a.jpg", picture()));
        file("f2", "合同", write("b.jpg", picture()));
        openFolder();
        app.clickText("编辑").click("full_take").click("tv_pdf");
        app.until(() -> grid().size() == 3);
        FileInfo pdf = made(".pdf");
        assertTrue(onServer().contains(pdf.getName()));
        String content = new String(Files.readAllBytes(new File(pdf.getMobilePath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(content);
        int pages = 0;
        while (page.find()) {
            pages++;
        }
        assertEquals(2, pages);
    }

    @Test
    public void j22ReadsTheWordsOfAnImageAndSavesThemAsAText() throws Exception {
        file("f1", "告示", write("a.png", words("OPEN DAILY", "CLOSED SUNDAY")));
        openFolder();
        app.clickText("编辑").clickText("告示").click("tv_ocr");
        app.await(OcrResultActivity.class);
        String read = "OPEN DAILY\nCLOSED SUNDAY\n";
        assertEquals(read, ((TextView) app.view("tv_result")).getText().toString());
        app.click("image");
        app.await(ShowImageActivity.class);
        assertTrue(((ImageView) app.view("image")).getDrawable() != null);
        app.back();
        app.click("tv_send");
        assertEquals(read, app.external.get(app.external.size() - 1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        app.click("tv_save");
        app.until(() -> "保存成功，返回文件列表即可看见Txt文件!".equals(app.toast()));
        app.click("tv_cancel");
        app.until(() -> grid().size() == 2);
        FileInfo text = made(".txt");
        assertTrue(text.getName().startsWith("lanhe_告示_"));
        assertTrue(onServer().contains(text.getName()));
        assertEquals(read, new String(Files.readAllBytes(new File(text.getMobilePath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreadableImageOrOneWithoutTextEndsInTheAppsOwnMessage() throws Exception {
        file("f1", "损坏", write("a.png", "not an image".getBytes()));
        file("f2", "空白", write("b.png", words()));
        openFolder();
        app.clickText("编辑").clickText("损坏").click("tv_ocr");
        app.until(() -> app.toast() != null && app.toast().startsWith("识别失败！"));
        assertFalse(app.texts().contains("正在识别..."));

        app.clickText("编辑").clickText("空白").click("tv_ocr");
        app.await(OcrResultActivity.class);
        app.click("tv_save");
        assertEquals("OCR识别结果为空！", app.toast());
        app.click("tv_cancel");
        app.settle(500);
        assertEquals(2, grid().size());
    }

    /** A record as the app sends it, in task 1. */
    private FileInfo record(String fid, String pid, String pathAddress, String name, int type) {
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
    private void file(String id, String label, File local) {
        record("lanhe_" + id, "lanhe_1", "1/lanhe_1/", "lanhe_" + label + "_" + id, 1).setMobilePath(local.getPath());
    }

    /** Stores the records, logs in (first download), and opens task 1 and its folder 凭证. */
    private void openFolder() throws Exception {
        archive.post("/archive/archive/createManyFile.do", "userId", "" + userId, "fileitems", GSonUtil.createGSon().toJson(records));
        app.launch().settle(1500).click("btn_enter").await(LoginActivity.class);
        app.type("num_edit", "13800000007").type("verify_edit", "pw1234").click("login_btn");
        app.await(Main_New_Activity.class);
        app.clickText("星光商贸");
        app.await(TaskDetailActivity.class);
        app.clickText("凭证");
        app.await(NewTaskPickActivity.class);
        app.settle(500);
    }

    /** Types the password into the shown password popup; the sixth digit ends the entry. */
    private void password(String digits) {
        ((EditText) ((ViewGroup) app.view("password_view")).getChildAt(0)).setText(digits);
        app.settle(300);
    }

    /** The folder's record (in the phone's database) whose local file has this ending. */
    private static FileInfo made(String ending) {
        for (FileInfo file : DocApplication.dbManager.queryUserListByPid("lanhe_1")) {
            if (file.getMobilePath().endsWith(ending)) {
                return file;
            }
        }
        throw new AssertionError("no " + ending + " record");
    }

    /** The grid's tile of the record. */
    private View tile(FileInfo file) {
        SwipeRecyclerView grid = (SwipeRecyclerView) app.view("task_detail_recyclerView");
        List<FileInfo> shown = ((NewTaskShowPictureAdapter) grid.getOriginAdapter()).getItemInfos();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getFid().equals(file.getFid())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + file.getName());
    }

    /** The labels the grid shows, in order. */
    private List<String> grid() {
        List<String> labels = new ArrayList<>();
        for (View tile : app.rows("task_detail_recyclerView")) {
            labels.add(((TextView) tile.findViewById(R.id.file_name)).getText().toString());
        }
        return labels;
    }

    /** The names of the server's records in 凭证. */
    private List<String> onServer() {
        List<String> names = new ArrayList<>();
        for (JsonElement file : archive.server.store().filesByPid("lanhe_1", company)) {
            names.add(file.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The bytes that the viewer reads through the intent's Uri. */
    private static byte[] opened(Intent viewer) throws Exception {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        try (InputStream in = AppDriver.app().getContentResolver().openInputStream(viewer.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File write(String name, byte[] data) throws Exception {
        File file = new File(DocApplication.pathOther, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A PNG with the lines in large black letters on white. */
    private static byte[] words(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(800, 120 + 120 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 150 + 120 * i, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
