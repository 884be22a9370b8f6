/*
 * Exercises the folder screen's edit tools end to end. Each test seeds files into one folder
 * through FolderFixture, opens it, picks files in edit mode and runs encrypt, PDF or OCR, then
 * checks the new local record, its file on disk and its name among the server's records. Native
 * graphics mode lets the helpers draw and compress real JPEG and PNG bytes, so decoding, PDF
 * writing and recognition work on actual images. Outgoing intents are read from app.external, and
 * their Uris are opened through the ContentResolver to compare the bytes a viewer would get.
 */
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
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.ui.activity.OcrResultActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageListActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.NewTaskShowPictureAdapter;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The edit-mode tools for a folder's files (NewTaskShowPictureFragment): encrypt a file to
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
    /**
     * Rebuilt for each test; its company field scopes the lookup in onServer.
     */
    private FolderFixture folder;

    @Before
    public void aTaskWithAFolder() throws Exception {
        folder = new FolderFixture(archive, app, "13800000007");
    }

    @Test
    public void encryptsAPictureAndDecryptsItFromThePreviewAndFromAnotherApp() throws Exception {
        byte[] photo = picture();
        folder.file("f1", "发票", FolderFixture.write("a.jpg", photo));
        folder.openFolder();
        app.clickText("编辑").clickText("发票").click("tv_encode");
        // Turned on before the password is entered, which is why a.jpg is gone from
        // DocApplication.pathOther afterwards.
        app.view("toggle_delete").performClick();      // 加密后删除原文件
        password("123456");
        // Two tiles: the original record and the new .me one.
        app.until(() -> grid().size() == 2);
        FileInfo encoded = made(".me");
        // The encrypted name is lanhe_, then the original name, then an underscore and more.
        assertTrue(encoded.getName().startsWith("lanhe_发票_"));
        assertTrue(onServer().contains(encoded.getName()));
        assertFalse(new File(DocApplication.pathOther, "a.jpg").exists());

        tile(encoded).performClick();
        app.await(ShowImageListActivity.class);
        app.click("iv_play");       // only the encrypted page has a play button
        // The count of intents sent so far; a wrong password must add none.
        int sent = app.external.size();
        password("654321");
        app.until(() -> "口令错误，解密失败！".equals(app.toast()));
        // After the failure the password popup is shown again for another try.
        assertTrue(app.texts().contains("输入解密口令"));
        assertEquals(sent, app.external.size());
        password("123456");
        app.until(() -> app.external.size() == sent + 1);
        // Decrypting must give back exactly the picture's bytes.
        assertArrayEquals(photo, opened(app.external.get(sent)));

        // a file manager opens the .me file through its own FileProvider (the user had turned the main tip off)
        SharedPreferenceUtil.setSharedPreference(AppDriver.app(), "main_tis", "1");
        // A content Uri under another app's authority whose path ends with the .me file's local
        // path.
        Uri shared = Uri.parse("content://com.example.filemanager.provider/root" + encoded.getMobilePath());
        // Sent as a VIEW intent aimed at the main screen, the way another app would send it.
        app.open(new Intent(Intent.ACTION_VIEW, shared).setClass(AppDriver.app(), Main_New_Activity.class));
        password("123456");
        app.until(() -> app.external.size() == sent + 2);
        assertEquals("解密成功，这一个jpg文件！", app.toast());
        assertArrayEquals(photo, opened(app.external.get(sent + 1)));
    }

    @Test
    public void makesAPdfOfTwoImages() throws Exception {
        folder.file("f1", "发票", FolderFixture.write("a.jpg", picture()));
        folder.file("f2", "合同", FolderFixture.write("b.jpg", picture()));
        folder.openFolder();
        // full_take selects the folder's files before tv_pdf, and the grid then has three tiles.
        app.clickText("编辑").click("full_take").click("tv_pdf");
        app.until(() -> grid().size() == 3);
        FileInfo pdf = made(".pdf");
        assertTrue(onServer().contains(pdf.getName()));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        String content = new String(Files.readAllBytes(new File(pdf.getMobilePath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        // \b keeps /Type /Pages, the page-tree node, from counting; two page objects means one per
        // image.
        Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(content);
        int pages = 0;
        while (page.find()) {
            pages++;
        }
        assertEquals(2, pages);
    }

    @Test
    public void readsTheWordsOfAnImageAndSavesThemAsAText() throws Exception {
        folder.file("f1", "告示", FolderFixture.write("a.png", words("OPEN DAILY", "CLOSED SUNDAY")));
        folder.openFolder();
        app.clickText("编辑").clickText("告示").click("tv_ocr");
        app.await(OcrResultActivity.class);
        // Every recognised line ends with a newline, including the last one.
        String read = "OPEN DAILY\nCLOSED SUNDAY\n";
        assertEquals(read, ((TextView) app.view("tv_result")).getText().toString());
        app.click("image");
        app.await(ShowImageActivity.class);
        assertTrue(((ImageView) app.view("image")).getDrawable() != null);
        app.back();
        app.click("tv_send");
        // Sharing wraps the text in a chooser, and the inner intent's text is exactly the result.
        assertEquals(read, app.external.get(app.external.size() - 1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        app.click("tv_save");
        app.until(() -> "保存成功，返回文件列表即可看见Txt文件!".equals(app.toast()));
        app.click("tv_cancel");
        // Two tiles once back: the picture and the saved .txt.
        app.until(() -> grid().size() == 2);
        FileInfo text = made(".txt");
        assertTrue(text.getName().startsWith("lanhe_告示_"));
        assertTrue(onServer().contains(text.getName()));
        // The file is UTF-8 and holds the same text as shown.
        assertEquals(read, new String(Files.readAllBytes(new File(text.getMobilePath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreadableImageOrOneWithoutTextEndsInTheAppsOwnMessage() throws Exception {
        // Bytes that no image decoder can read; words() with no lines gives a blank white 800×120
        // PNG.
        folder.file("f1", "损坏", FolderFixture.write("a.png", "not an image".getBytes()));
        folder.file("f2", "空白", FolderFixture.write("b.png", words()));
        folder.openFolder();
        app.clickText("编辑").clickText("损坏").click("tv_ocr");
        // Unreadable input ends in a toast starting with 识别失败！, and the progress text is gone.
        app.until(() -> app.toast() != null && app.toast().startsWith("识别失败！"));
        assertFalse(app.texts().contains("正在识别..."));

        app.clickText("编辑").clickText("空白").click("tv_ocr");
        app.await(OcrResultActivity.class);
        app.click("tv_save");
        // A blank image still opens the result screen, but an empty result is not saved.
        assertEquals("OCR识别结果为空！", app.toast());
        app.click("tv_cancel");
        app.settle(500);
        // Still two tiles, so no .txt was made.
        assertEquals(2, grid().size());
    }

    /** Types the password into the shown password popup; the sixth digit ends the entry. */
    private void password(String digits) {
        ((EditText) ((ViewGroup) app.view("password_view")).getChildAt(0)).setText(digits);
        // settle gives the popup time to act on the sixth digit.
        app.settle(300);
    }

    /** The folder's record (in the phone's database) whose local file has this ending. */
    private static FileInfo made(String ending) {
        // Returns the first local record under the folder's pid whose path has the ending; if none
        // matches, the test fails with an AssertionError.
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
            // Matches by fid and returns the child at the same index, taking child i as the tile
            // of item i.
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
            // Each tile's label is its file_name view, found by R.id.
            labels.add(((TextView) tile.findViewById(R.id.file_name)).getText().toString());
        }
        return labels;
    }

    /** The names of the server's records in 凭证. */
    private List<String> onServer() {
        List<String> names = new ArrayList<>();
        // Server records with pid lanhe_1 in the fixture's company.
        for (JsonElement file : archive.server.store().filesByPid("lanhe_1", folder.company)) {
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
            // read returns -1 at the end and, with a non-empty buffer, never 0, so the loop stops
            // only at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] picture() {
        // A 320×240 solid-colour JPEG at quality 90; encryption and decryption must round-trip
        // these bytes.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A PNG with the lines in large black letters on white. */
    private static byte[] words(String... lines) {
        // The height is 120 plus 120 per line: two lines give 360 px with baselines at 150 and
        // 270, and no lines give a blank 800×120 image.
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
