/*
 * Drives a folder's file page through Robolectric with native graphics, so JPEGs really encode and
 * decode. Before each test, aTaskWithFolders registers the Media provider, builds the account
 * through FolderFixture and adds the folder chain lanhe_2..lanhe_5. Each test then seeds files,
 * media rows or camera bytes, opens lanhe_1 through the UI and acts on the page. It checks three
 * stores that must agree: the grid labels, the server's records by pid, and the local database
 * rows by pid. ShotCamera and Media replace the phone's camera and media store, and the helpers
 * read the grid and pick the copy or move target.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.NewCameraActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageListActivity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A folder's files (NewTaskShowPictureFragment) - the grid and its preview, photos from the
 * built-in camera and the system camera app, attachments, and edit mode - against the stand-in server.
 * Task 1 (星光商贸) holds the leaf folder 凭证 (lanhe_1) and the chain 底稿 / 年报 / 附注 / 其他 (lanhe_2..5),
 * whose last folder is deep enough to take copies and moves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderContentsTest {

    /**
     * A new rule for each test instance; its server store is where FolderFixture registers the
     * account and where onServer reads records back.
     */
    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    /**
     * The one driver shared by the fixture and the helpers, so every click and wait goes through
     * the same app state.
     */
    private final AppDriver app = new AppDriver(new File("target/screens/folder"));
    /**
     * Built anew in aTaskWithFolders, so records from one test never reach the next.
     */
    private FolderFixture folder;

    /** The phone's camera: Robolectric's, except that a shot hands over the JPEG bytes the test gives it. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Static because Robolectric, not the test, creates the shadow. The test sets jpeg before
         * a shot, and the field keeps its value across shots and tests in the same JVM.
         */
        static byte[] jpeg;
        /**
         * The Camera the app last asked to focus; shoot passes it to shadowOf to fire the pending
         * auto-focus callback by hand.
         */
        static Camera focusing;
        /**
         * Robolectric injects the Camera this shadow belongs to.
         */
        @RealObject
        Camera camera;

        /**
         * Records the camera first, then delegates, so the shadow still holds the callback that
         * invokeAutoFocusCallback fires.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            focusing = camera;
            super.autoFocus(callback);
        }

        /**
         * Calls only the JPEG callback, synchronously and with the test's bytes; the shutter and
         * raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    /** The phone's media store (Robolectric has none): rows inserted through the resolver; a scan gives the file's Uri. */
    public static class Media extends ContentProvider {
        /**
         * Every inserted row from every table, in insertion order; the table key that insert adds
         * keeps them apart.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri table, ContentValues values) {
            // Tags the row with its table Uri, which changes the caller's ContentValues, so query
            // can tell image rows from video rows.
            values.put("table", table.toString());
            rows.add(values);
            // Returns the table Uri itself, not a Uri for the row.
            return table;
        }

        @Override
        public Cursor query(Uri table, String[] projection, String selection, String[] args, String order) {
            // The columns are exactly the projection, and a column a row lacks comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // Selection, arguments and sort order are ignored, so rows come back in insertion
                // order. For example, with g.jpg and v.mp4 inserted, an images query yields only
                // the g.jpg row.
                if (table.toString().equals(row.get("table"))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void aTaskWithFolders() throws Exception {
        // Registered before the fixture exists, so every MediaStore query the app makes during the
        // test reaches Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        folder = new FolderFixture(archive, app, "13800000006");
        // Each record's pid is the previous fid, and its path is the parent's path plus the
        // parent's fid. Folders use type 0, while FolderFixture.file uses 1.
        folder.record("lanhe_2", "1", "1/", "底稿", 0);
        folder.record("lanhe_3", "lanhe_2", "1/lanhe_2/", "年报", 0);
        folder.record("lanhe_4", "lanhe_3", "1/lanhe_2/lanhe_3/", "附注", 0);
        folder.record("lanhe_5", "lanhe_4", "1/lanhe_2/lanhe_3/lanhe_4/", "其他", 0);
    }

    @Test
    public void theGridIsInPinyinOrderAndThePreviewShowsImagesAndOpensOtherFiles() throws Exception {
        // Seeded in the order 租赁, 报表, 合同, whose pinyin starts are zu, bao and he, so the expected
        // order bao, he, zu proves the grid sorts.
        folder.file("f1", "租赁", FolderFixture.write("a.jpg", jpeg(320, 240)));
        folder.file("f2", "报表", FolderFixture.write("b.jpg", jpeg(200, 100)));
        folder.file("f3", "合同", FolderFixture.write("c.pdf", "%PDF-1.4".getBytes()));
        folder.openFolder();
        assertEquals(Arrays.asList("报表", "合同", "租赁"), grid());

        // The first tile is 报表. Its preview page is found by the info text starting with the
        // record's full name, not by the child's index.
        app.rows("task_detail_recyclerView").get(0).performClick();
        app.await(ShowImageListActivity.class);
        ViewPager pager = (ViewPager) app.view("preview_pager");
        ImageView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.info)).getText().toString().startsWith("lanhe_报表")) {
                photo = pager.getChildAt(i).findViewById(R.id.preview_image);
            }
        }
        // Copied into a final local for the lambda; until polls until the image has loaded into a
        // BitmapDrawable.
        ImageView shown = photo;
        app.until(() -> shown.getDrawable() instanceof BitmapDrawable);

        app.click("iv_play");       // the next page holds the PDF
        // The viewer must carry the PDF type and a read grant, and its Uri must open through the
        // resolver to the seeded bytes, whose first byte is '%'.
        Intent viewer = sent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals('%', AppDriver.app().getContentResolver().openInputStream(viewer.getData()).read());
    }

    @Test
    @Config(shadows = ShotCamera.class)
    public void shotsAreCroppedKeptOrRetakenAndTheSavedOnesBecomeRecords() throws Exception {
        folder.openFolder();
        // Set before the camera opens; all three shots in this test return the same 400x300 JPEG.
        ShotCamera.jpeg = jpeg(400, 300);
        app.click("tv_take");
        NewCameraActivity camera = app.await(NewCameraActivity.class);
        shoot(camera);
        app.click("tv_save");       // crop (the corners on the image's own), then save
        app.until(() -> !camera.findViewById(R.id.crop_layout).isShown());
        app.click("success");
        // The second shot is thrown away with tv_repick, and the third is kept through tv_back and
        // success, so two of the three shots should become records.
        shoot(camera);
        app.click("tv_repick");
        shoot(camera);
        app.click("tv_back").click("success");
        // Waits for the capture view to come back, so sure is pressed from the live camera screen.
        app.until(() -> camera.findViewById(R.id.capture).isShown());
        app.click("sure");

        // Two tiles, two server records and two local rows under lanhe_1 show that the discarded
        // shot never became a record.
        app.until(() -> grid().size() == 2);
        assertEquals(2, onServer("lanhe_1").size());
        List<String> sizes = new ArrayList<>();
        for (FileInfo shot : DocApplication.dbManager.queryUserListByPid("lanhe_1")) {
            sizes.add(size(shot.getMobilePath()));
        }
        // Sorted as strings for a fixed order. 400x300 less 10% is 360x270, and that less 10%
        // again is 324x243.
        Collections.sort(sizes);
        // the "compress_percent" setting (10 by default) takes 10% off each side at each compression
        assertEquals(Arrays.asList("324x243", "360x270"), sizes);
    }

    @Test
    public void withTheCameraSettingTheSystemCameraAppTakesTheShot() throws Exception {
        // With this setting, NewCameraActivity hands the shot to another app through
        // ACTION_IMAGE_CAPTURE instead of its own preview.
        SharedPreferenceUtil.setSharedPreference(AppDriver.app(), "camera", "1");
        folder.openFolder();
        app.click("tv_take");
        NewCameraActivity camera = app.await(NewCameraActivity.class);
        Intent capture = sent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera app: it writes a JPEG to the EXTRA_OUTPUT path and answers
        // RESULT_OK with no data, since the shot lives in that file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(400, 300));
        }
        app.answer(Activity.RESULT_OK, null);
        // The returned shot goes through the same crop screen as one from the built-in camera.
        app.until(() -> camera.findViewById(R.id.crop_layout).isShown());
        app.click("tv_back").click("success");
        app.until(() -> camera.findViewById(R.id.capture).isShown());
        app.click("sure");

        app.until(() -> grid().size() == 1);
        assertEquals(1, onServer("lanhe_1").size());
    }

    @Test
    public void theFreeEditionTakesNoPhotoPastItsFileQuota() throws Exception {
        for (int i = 0; i < 100; i++) {
            // The hundred type 1 records sit in lanhe_5, not in the opened lanhe_1, yet tv_take is
            // still refused. The limit therefore counts files beyond the open folder.
            folder.record("lanhe_q" + i, "lanhe_5", "1/lanhe_2/lanhe_3/lanhe_4/lanhe_5/", "lanhe_旧_q" + i, 1);
        }
        folder.openFolder();
        app.click("tv_take");
        app.until(() -> app.texts().contains("已达到免费版本上限！"));
        // Gives a camera screen time to open if one were going to; the page must still be the
        // folder page.
        app.settle(500);
        assertTrue(app.current instanceof NewTaskPickActivity);
    }

    @Test
    public void galleryPicksAndOtherFilesBecomeRecords() throws Exception {
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FolderFixture.write("g.jpg", jpeg(1280, 960)));
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FolderFixture.write("v.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        File document = FolderFixture.write("d.docx", "PK".getBytes());
        folder.openFolder();
        app.clickText("编辑").click("append_dix").clickText("添加图片/视频");
        Activity gallery = app.await(PictureSelectorActivity.class);
        // Waits for a video label, so both media rows have loaded before anything is picked.
        app.until(() -> app.texts().contains("视频"));
        ArrayList<View> labels = new ArrayList<>();
        gallery.getWindow().getDecorView().findViewsWithText(labels, "视频", View.FIND_VIEWS_WITH_TEXT);
        // The picker's grid is reached two parents above a tile's label; positions 0 and 1 select
        // both seeded items.
        GridView grid = (GridView) labels.get(0).getParent().getParent();
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // The button text must read exactly (2/18), so this click also checks that two items were
        // picked.
        app.clickText("已完成(2/18)");
        app.until(() -> grid().size() == 2);

        app.clickText("编辑").click("append_dix").clickText("添加其他文件");
        assertEquals(Intent.ACTION_GET_CONTENT, sent().getAction());
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));     // as a file manager does
        app.until(() -> grid().size() == 3);

        assertEquals(3, onServer("lanhe_1").size());
        List<String> kept = new ArrayList<>();
        for (FileInfo file : DocApplication.dbManager.queryUserListByPid("lanhe_1")) {
            String name = new File(file.getMobilePath()).getName();
            // Only files the app rewrote carry the compress_ prefix, so the image is checked by
            // its size and the others by their unchanged names.
            kept.add(name.startsWith("compress_") ? size(file.getMobilePath()) : name);
        }
        // 640 less 10% is 576 and 480 less 10% is 432. Digits sort before letters, so 576x432
        // comes first.
        Collections.sort(kept);
        // the image is recompressed to fit 640x480, less 10% for the setting; the others stay as picked
        assertEquals(Arrays.asList("576x432", "d.docx", "v.mp4"), kept);
    }

    @Test
    public void editModeRenamesCopiesMovesSharesAndDeletes() throws Exception {
        folder.file("f1", "租赁", FolderFixture.write("a.jpg", jpeg(320, 240)));
        folder.file("f2", "报表", FolderFixture.write("b.jpg", jpeg(200, 100)));
        folder.file("f3", "合同", FolderFixture.write("c.pdf", "%PDF-1.4".getBytes()));
        folder.openFolder();
        // The rename is typed into the edit field and confirmed with sure. The grid shows the new
        // label, and the server name keeps its lanhe_ prefix and _f3 suffix.
        app.clickText("编辑").clickText("合同").click("rename").type("edit", "协议").click("sure");
        app.until(() -> grid().contains("协议"));

        app.clickText("编辑").clickText("报表").click("copy");
        pickTarget();
        app.until(() -> "复制成功！".equals(app.toast()));
        app.clickText("编辑").clickText("租赁").click("move");
        pickTarget();
        app.until(() -> "移动成功！".equals(app.toast()));
        // The copy leaves 报表 in place and the move takes 租赁 away, so 报表 (bao) and 协议 (xie) remain
        // in pinyin order.
        app.until(() -> grid().equals(Arrays.asList("报表", "协议")));
        // The server list is in code-point order, not pinyin order: 协 (U+534F) sorts before 报
        // (U+62A5).
        assertEquals(Arrays.asList("lanhe_协议_f3", "lanhe_报表_f2"), onServer("lanhe_1"));
        // lanhe_5 now holds the copy of 报表 and the moved 租赁, both on the server and in the local
        // database.
        assertEquals(2, onServer("lanhe_5").size());
        assertEquals(2, DocApplication.dbManager.queryUserListByPid("lanhe_5").size());

        app.clickText("编辑").clickText("报表");
        app.click("tv_share");
        // Sharing goes through a chooser, so the ACTION_SEND intent is found inside the sent
        // intent's EXTRA_INTENT.
        Intent send = sent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must open to a file the same length as b.jpg as FolderFixture.write
        // stored it.
        assertEquals(new File(DocApplication.pathOther, "b.jpg").length(), AppDriver.app().getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        app.clickText("编辑").click("full_take");
        // The button's label changes once everything is selected, which proves select-all took
        // effect before delete.
        assertEquals("取消全选", ((TextView) app.view("full_take")).getText().toString());
        app.click("delete").clickText("确认");
        app.until(() -> grid().isEmpty());
        assertTrue(onServer("lanhe_1").isEmpty());
        assertTrue(DocApplication.dbManager.queryUserListByPid("lanhe_1").isEmpty());
    }

    /** The labels the grid shows, in order. */
    private List<String> grid() {
        List<String> labels = new ArrayList<>();
        for (View tile : app.rows("task_detail_recyclerView")) {
            labels.add(((TextView) tile.findViewById(R.id.file_name)).getText().toString());
        }
        return labels;
    }

    /** Opens 底稿 / 年报 / 附注 on the copy-move page and confirms 其他 as the target. */
    private void pickTarget() {
        // Waits until the latest dialog has closed, so the clicks land on the folder-picking page.
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (String name : new String[]{"底稿", "年报", "附注", "其他", "确认"}) {
            app.clickText(name);
        }
    }

    /** Focuses and shoots once the camera is ready, then waits for the crop screen. */
    private void shoot(Activity camera) {
        app.until(() -> camera.findViewById(R.id.capture).isShown());
        app.click("capture");
        // The capture click only starts auto-focus. The test completes it with success, and this
        // must follow the click so that focusing is set.
        shadowOf(ShotCamera.focusing).invokeAutoFocusCallback(true, ShotCamera.focusing);
        app.until(() -> camera.findViewById(R.id.crop_layout).isShown());
    }

    /** The last intent that the app sent to another app. */
    private Intent sent() {
        // An empty list throws IndexOutOfBoundsException, which fails the test.
        return app.external.get(app.external.size() - 1);
    }

    /** The names of the server's records under the folder, sorted. */
    private List<String> onServer(String pid) {
        List<String> names = new ArrayList<>();
        // Limited to the pid and the fixture's company. Sorting then gives code-point order, so
        // the lists compare without depending on server order.
        for (JsonElement file : archive.server.store().filesByPid(pid, folder.company)) {
            names.add(file.getAsJsonObject().get("name").getAsString());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Writes the file's path to DATA and its byte length to DATE_ADDED in the given Media table.
     */
    private static void insert(Uri table, File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.length());
        AppDriver.app().getContentResolver().insert(table, row);
    }

    /** The image's width x height. */
    private static String size(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without building pixels; input that
        // fails to decode leaves them at -1.
        options.inJustDecodeBounds = true;
        byte[] data = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options.outWidth + "x" + options.outHeight;
    }

    private static byte[] jpeg(int width, int height) {
        // A solid-colour bitmap JPEG-encoded at quality 90; the size helper reads the same width
        // and height back.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
