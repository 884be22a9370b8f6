/*
 * Tests the older document screen, MainActivity, in one long scenario: it creates a company folder
 * and a label folder, takes photos into a folder, and views, renames, copies, moves and deletes
 * files, then switches to the grid and filters by time. At the end it sends two photos to a PC
 * receiver over TCP and compares the bytes. takePhotos feeds JPEG bytes straight to
 * CameraActivity's picture callback and keeps each set of bytes in shots, so the files the PC
 * receives can be checked byte for byte. Results are read from the app's database through filesIn
 * and polled with awaitEquals, because the screen does its work in the background.
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.CameraActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.MainActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.pc.PcReceiver;

/**
 * The older "my documents" screen (MainActivity): folders and label folders, photos saved into
 * them, an image shown, rename, copy, move, delete, grid, the time filter and two files sent to a PC.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentsTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/my-documents"));
    /**
     * Set once the screen is launched; takePhotos needs it to hand the camera's result back to
     * this activity.
     */
    private MainActivity main;
    /**
     * Photo name to the JPEG bytes given to the camera callback. takePhotos fills it, and the end
     * of the test compares it with what the PC received.
     */
    private final Map<String, byte[]> shots = new HashMap<>();

    @Test
    public void foldersPhotosAndFilesSentToAPc() throws Exception {
        // The screen's database work (AsyncTask) changes the shown list before it posts the refresh;
        // a layout pass in between is a RecyclerView crash. Run here at once, that race is left out.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher is given the activity name "MainActivity", and current is then cast to that
        // class.
        main = (MainActivity) app.launch("MainActivity").current;
        app.clickText("新建公司文件夹+").type("edit", "蓝河").click("sure");
        app.clickText("蓝河");
        // Opening the new company folder shows a page whose default label folders must be listed.
        assertTrue(shown("销售报表").texts().containsAll(Arrays.asList("合同", "发票", "财务报表")));
        // A folder created here sits beside the default label folders and is later used as a copy
        // and move target.
        app.clickText("新建文件夹+").click("add").type("edit", "审计报告").click("sure");
        app.clickText("审计报告");
        shown("审计报告");

        app.clickText("合同");
        takePhotos("合同一", "合同二");
        app.clickText("新建文件夹").click("bottom_sure");
        // filesIn sorts the names, so the expected list is in sorted order.
        awaitEquals(Arrays.asList("合同一", "合同二"), () -> filesIn("root/蓝河/合同/"));
        // Opening a saved photo must show a real bitmap, not an empty placeholder.
        app.clickText("合同一").await(ShowImageActivity.class);
        assertTrue(((ImageView) app.view("image")).getDrawable() instanceof BitmapDrawable);
        back();

        // The rename is reached through the "more" menu of the long-pressed file.
        longPress("合同一").click("more_file_layout").click("rename_layout");
        app.type("edit", "合同甲").click("sure");
        // The long press starts selection with this file, and the click on the second file adds
        // it, so the copy below takes both.
        longPress("合同甲");
        app.clickText("合同二").click("copy_file_layout");
        // Back leaves the folder so a target folder can be picked; the 1000 ms settle lets the
        // list load before the confirm button.
        back();
        app.clickText("发票").settle(1000).click("bottom_sure");
        awaitEquals(Arrays.asList("合同二", "合同甲"), () -> filesIn("root/蓝河/发票/"));
        // Only the second file is moved. The invoice folder keeps its copy of the renamed file,
        // and the contract folder keeps its originals.
        longPress("合同二").click("move_layout");
        back();
        app.clickText("审计报告").settle(1000).click("bottom_sure");
        awaitEquals(Arrays.asList("合同二"), () -> filesIn("root/蓝河/审计报告/"));
        assertEquals(Arrays.asList("合同甲"), filesIn("root/蓝河/发票/"));
        back();
        // Deleting the folder also removes its file records from the database, not only its row on
        // screen.
        longPress("审计报告").click("delet_layout").click("sure");
        awaitEquals(Collections.emptyList(), () -> filesIn("root/蓝河/审计报告/"));
        assertFalse(app.texts().contains("审计报告"));

        // the next photo goes to the folder that the last one was saved in
        takePhotos("合同三");
        app.clickText("上次保存的文件夹").click("bottom_sure");
        // The contract folder now holds the new photo beside its two originals. The names are
        // sorted by char code, and 三 (U+4E09) comes before 二 (U+4E8C) and 甲 (U+7532).
        awaitEquals(Arrays.asList("合同三", "合同二", "合同甲"), () -> filesIn("root/蓝河/合同/"));
        // Switching the view mode must replace the list layout manager with a GridLayoutManager.
        app.click("action_model_change");
        assertTrue(((RecyclerView) app.view("swipe_target")).getLayoutManager() instanceof GridLayoutManager);

        // The two dates picked span a range wide enough to hold every file made in this test.
        app.click("action_time");
        ((DatePicker) app.view("start_date")).updateDate(2000, 0, 1);
        ((DatePicker) app.view("end_date")).updateDate(2100, 0, 1);
        app.clickText("确定");
        // The action bar title changes once the filtered list is shown.
        awaitEquals("时间筛选列表结果", () -> String.valueOf(main.getSupportActionBar().getTitle()));
        // The filtered list shows the file names and also a folder path.
        assertTrue(app.texts().containsAll(Arrays.asList("合同甲", "合同二", "合同三", "root/蓝河/发票/")));

        // Port 0 lets the receiver take any free port, which is read back with getPort.
        PcReceiver pc = new PcReceiver(new File(AppDriver.app().getCacheDir(), "pc"));
        pc.start(0);
        longPress("合同二");
        app.clickText("合同三").click("sync_file_layout");
        // Only the address is entered first, so the app refuses to connect with an incomplete-form
        // toast.
        app.type("edit", "127.0.0.1").click("sure");
        awaitEquals("请把信息填写完整", app::toast);
        app.type("edit2", String.valueOf(pc.getPort())).click("sure");
        // The upload is asynchronous, so the test waits until both files have arrived.
        awaitEquals(2, () -> pc.received().size());
        awaitEquals("上传成功", app::toast);
        pc.stop();
        List<String> sent = new ArrayList<>();
        // The received files arrive with a .png name, but their bytes must be exactly the JPEG
        // handed to the camera callback.
        for (File file : pc.received()) {
            sent.add(file.getName());
            assertArrayEquals(shots.get(file.getName().replace(".png", "")), Files.readAllBytes(file.toPath()));
        }
        // The order of the names checks the order in which the receiver lists the files.
        assertEquals(Arrays.asList("合同二.png", "合同三.png"), sent);
    }

    /** Shoots the named photos with CameraActivity and confirms them; the result goes back to MainActivity. */
    private void takePhotos(String... names) throws Exception {
        app.click("photo_take");
        CameraActivity camera = app.await(CameraActivity.class);
        for (String name : names) {
            // Each photo is a small bitmap filled with a colour from its name's hash. OR-ing with
            // Color.BLACK forces the alpha byte to 0xFF, so the colour is opaque and the low 24
            // bits of the hash give the RGB.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLACK | name.hashCode());
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            shots.put(name, jpeg.toByteArray());
            // the shutter hands the JPEG to the camera's callback (Robolectric's Camera hands over no bytes)
            Field callback = CameraActivity.class.getDeclaredField("mPictureCallback");
            callback.setAccessible(true);
            ((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg.toByteArray(), Camera.open());
            // Every shot asks for a name in a dialog before the next one is taken.
            shown("设置图片名称").type("edit", name).click("sure");
        }
        // Confirming finishes the camera. Its result code and intent are then handed to
        // MainActivity through receiveResult, with the intent that started the camera.
        app.click("sure");
        shadowOf(main).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        app.settle(300);
    }

    private AppDriver shown(String text) {
        // Polls until the exact text is on screen and returns the driver, so further steps can be
        // chained.
        return app.until(() -> app.texts().contains(text));
    }

    private <T> void awaitEquals(T expected, Supplier<T> actual) {
        // expected.equals is called on each poll, so expected must not be null; actual is read
        // again every time.
        app.until(() -> expected.equals(actual.get()));
    }

    private AppDriver longPress(String name) {
        // Every row has both a file name view and a folder name view, and only the shown one
        // counts. In the condition, && binds tighter than ||, so each name is paired with its own
        // isShown check.
        for (View row : shown(name).rows("swipe_target")) {
            TextView file = row.findViewById(R.id.tvNamef);
            TextView folder = row.findViewById(R.id.tvName);
            if (name.equals(file.getText().toString()) && file.isShown() || name.equals(folder.getText().toString()) && folder.isShown()) {
                // held past the long-press time and let go, as a finger does
                long down = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
                // The finger stays down for 200 ms longer than the system's long-press timeout, so
                // the row sees a long press and not a tap.
                app.settle(ViewConfiguration.getLongPressTimeout() + 200);
                row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
                return app.settle(300);
            }
        }
        // Fails the test when no shown row has that name.
        throw new AssertionError("no row " + name);
    }

    private AppDriver back() {
        app.current.onBackPressed();
        // Calls onBackPressed and settles 1000 ms, long enough for the folder list to reload.
        return app.settle(1000);
    }

    /** The names of the files in the folder with the given path, e.g. "root/蓝河/合同/", as the database holds them. */
    private static List<String> filesIn(String path) {
        List<String> names = new ArrayList<>();
        // Reads every record from the database; type 1 keeps file records and leaves folders out.
        for (FileInfo f : DocApplication.dbManager.queryUserList()) {
            if (f.getType() == 1 && path.equals(f.getPathChinessAdress())) {
                names.add(f.getName());
            }
        }
        // Sorted, so comparisons do not depend on the order the database returns.
        Collections.sort(names);
        return names;
    }
}
