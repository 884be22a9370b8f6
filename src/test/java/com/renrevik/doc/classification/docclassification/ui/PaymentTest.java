/*
 * Tests the pay flows of the account pages after logging in as a newly registered admin: the
 * product tiers and their price lists, the order screens with their totals, each way of paying,
 * the pay record list and an invoice request. Orders are checked on the server side through Store,
 * keyed by the company id that anAdmin takes from the registration. payByWeChat confirms an order
 * screen, taps WeChat, and waits until the store holds the expected number of orders. assertOrder
 * then checks one order's fields. Because no payment app completes a payment, every order made
 * here stays at status "0"; only the bank order, submitted with a voucher, reaches status "1".
 */
package com.renrevik.doc.classification.docclassification.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.renrevik.doc.classification.docclassification.AppDriver;
import com.renrevik.doc.classification.docclassification.ArchiveServerRule;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountAddActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayBankActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayBasicActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayBillActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayRecordActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountXuFeiActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.archive.Store;

/**
 * The product tiers and the order screens (upgrade, more sub-accounts, renewal); paying by
 * WeChat or Alipay (their real SDKs: with no payment app here they fail and nothing is paid) or by
 * bank transfer with vouchers; the pay records and an invoice request; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Rule
    public ArchiveServerRule archive = new ArchiveServerRule();

    private final AppDriver app = new AppDriver(new File("target/screens/payment"));
    /**
     * store, id and company are set in anAdmin from the registration response; company is the key
     * for the order list.
     */
    private Store store;
    private int id;
    private String company;

    @Before
    public void anAdmin() {
        store = archive.server.store();
        JsonObject admin = store.register("蓝河审计", "lanhe", "13800000007", "pw1234", "");
        id = admin.get("id").getAsInt();
        company = admin.get("accountCompanyId").getAsString();
    }

    @Test
    public void theTiersLeadToUpgradeMoreSubAccountsAndRenewalOrders() {
        logIn();
        app.click("layout_account_product").await(AccountUpdateProductListActivity.class);
        // The tier screen fills its prices from the server, so the test waits until every price is
        // shown.
        app.until(() -> app.texts().containsAll(Arrays.asList("30元/月", "300元/年", "100元/月", "1000元/年", "1元/天")));

        app.click("iv_buy_basic").await(AccountPayBasicActivity.class);
        app.click("layout_product").clickText("个人专业版");
        app.click("layout_time").clickText("年").click("layout_num").clickText("2");
        // Picking the personal professional edition for two years: 300 a year times 2 gives 600.0.
        assertEquals("600.0元", text("tv_complete_price"));
        payByWeChat("add", 1);
        // An upgrade order has orderType "1". Two years means orderCount 2, priceType "year" and
        // no sub-accounts.
        assertOrder(0, "1", "PV", "year", 2, 0, "600.00");

        // with the team trial (five days left) the company can buy sub-accounts and renew
        store.claimTrial(id);
        back();
        back();
        back();
        app.click("layout_main").click("layout_myself");
        app.until(() -> app.texts().contains("团队专业版"));
        app.click("layout_account_product").await(AccountUpdateProductListActivity.class);
        app.click("iv_buy_add_account").await(AccountAddActivity.class);
        // A sub-account costs 1 per day for the 5 days left, so each one is 5.0.
        assertTrue(app.texts().containsAll(Arrays.asList("5天", "5.0元/个")));
        app.click("layout_add").clickText("3");
        // Three sub-accounts at 5.0 each give 15.0.
        assertEquals("15.0元", text("tv_add_account_total"));
        payByWeChat("add", 2);
        // A sub-account order has orderType "3": priceType "day", a count of 5 days and 3
        // sub-accounts, total 15.00.
        assertOrder(1, "3", "TV", "day", 5, 3, "15.00");

        back();
        back();
        back();
        app.click("layout_account_xufei").await(AccountXuFeiActivity.class);
        app.until(() -> "团队专业版".equals(text("tv_base_product")));
        app.click("layout_time").clickText("年").click("layout_num_z").clickText("2");
        // a year of the edition and of two sub-accounts: 1000 + 365 x 2 x 1
        assertEquals("1730.0元", text("tv_result_price"));
        payByWeChat("tv_save", 3);
        // A renewal has orderType "2": one year of the team edition and two sub-accounts, for
        // 1730.00.
        assertOrder(2, "2", "TV", "year", 1, 2, "1730.00");
    }

    @Test
    public void anUpgradeOrderStaysUnpaidByEachWayOfPaying() throws Exception {
        logIn();
        app.click("layout_account_product").await(AccountUpdateProductListActivity.class);
        app.click("iv_buy_basic").await(AccountPayBasicActivity.class);
        payByWeChat("add", 1);
        // WeChat got the order, but is not installed: nothing comes back and the order stays unpaid
        assertEquals(order(0).get("id").getAsString(), SharedPreferenceUtil.getSahrePreference(app.current, "oid"));

        // Alipay also fails with no app to pay in, yet the server has already made a second order,
        // with payType "2".
        app.click("iv_zhufubao");
        app.until(() -> "支付失败".equals(app.toast()));
        assertEquals(2, store.orders(company).size());
        assertEquals("2", order(1).get("payType").getAsString());

        // a photo of the transfer slip in the phone's pictures
        ContentValues row = new ContentValues();
        // A row is added to the media store, and its file path is read back so the JPEG can be
        // written where the gallery looks. mkdirs is needed because that folder may not exist yet.
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "voucher.jpg");
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri photo = AppDriver.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        byte[] voucher = jpeg();
        try (Cursor saved = AppDriver.app().getContentResolver().query(photo, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            saved.moveToFirst();
            File file = new File(saved.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), voucher);
        }
        app.click("iv_bank");
        app.await(AccountPayBankActivity.class);
        app.click("tv_upload").click("camera_local");
        PictureSelectorActivity gallery = app.await(PictureSelectorActivity.class);
        // The gallery loads its pictures in the background, so the test waits until its grid holds
        // the single voucher.
        app.until(() -> grid(gallery.getWindow().getDecorView()).getCount() == 1);
        grid(gallery.getWindow().getDecorView()).performItemClick(null, 0, 0);
        // The done button's label counts the pictures picked out of the limit of three.
        app.clickText("已完成(1/3)");
        // The voucher upload must be confirmed before add submits the bank order.
        app.until(() -> "附件上传成功".equals(app.toast()));
        app.click("add");
        app.until(() -> "提交成功！".equals(app.toast()));

        // the bank order waits for the transfer to be confirmed, its voucher served at its URL
        JsonObject transfer = order(2);
        assertEquals("3", transfer.get("payType").getAsString());
        assertEquals("1", transfer.get("status").getAsString());
        String url = transfer.getAsJsonArray("vouchers").get(0).getAsString();
        // The voucher URL carries the account name as its prefix.
        assertTrue(url, url.startsWith("http://oss-bucket.example/lanhe_"));
        // substring from the last '/' keeps the slash: a URL ending in "/lanhe_x.jpg" is looked up
        // as "/lanhe_x.jpg".
        assertArrayEquals(voucher, store.storedFile(url.substring(url.lastIndexOf('/'))));
        // The three orders come from the same order screen, one per way of paying, so each has the
        // same fee.
        for (int i = 0; i < 3; i++) {
            assertEquals("100.00", order(i).get("payfee").getAsString());
        }
        // Neither the WeChat order nor the Alipay order was paid, and the account's freeType is
        // still 0.
        assertEquals("0", order(0).get("status").getAsString());
        assertEquals("0", order(1).get("status").getAsString());
        assertEquals(0, store.account(id).get("freeType").getAsInt());
    }

    @Test
    public void renewsFromTheExpiryReminder() {
        // The trial is claimed before login, so the main screen shows the expiry reminder.
        store.claimTrial(id);
        logIn();
        app.until(() -> app.texts().contains("你的账号使用天数剩余5天，请及时续费，以免影响账号正常使用。你也可以通过邀请好友使用软件来免费获得额外的使用天数。"));
        app.clickText("续费");
        app.await(AccountXuFeiActivity.class);
        // The renewal screen opens with one month of the team edition selected, 100.0.
        app.until(() -> "100.0元".equals(text("tv_result_price")));
        payByWeChat("tv_save", 1);
        // A renewal from the reminder: orderType "2", one month, no sub-accounts, 100.00.
        assertOrder(0, "2", "TV", "month", 1, 0, "100.00");
    }

    @Test
    public void theOrderListAndAnInvoiceRequest() throws Exception {
        // The voucher file is stored first, so the bank order's URL refers to a file the store
        // holds.
        store.storeUpload("lanhe_v.png", new byte[]{1});
        store.createBankOrder(id, "2", "1", "PV", "month", "0", "1", "http://oss-bucket.example/lanhe_v.png");
        // An unpaid WeChat order is created through the app's own endpoint; it must not show in
        // the pay records.
        archive.post("/archive/appOrder/createWechartPay.do", "userId", String.valueOf(id), "productId", "3",
                "orderType", "1", "prodVersion", "TV", "priceType", "year", "orderSubAccountCount", "0", "orderCount", "1");
        logIn();
        // the unpaid WeChat order is no record; the pending transfer is, its invoice not issued
        app.click("layout_account_bill").await(AccountPayRecordActivity.class);
        // Only the pending bank order counts as a record, so the list must settle on one row.
        app.until(() -> app.rows("account_recyclerView").size() == 1);
        assertTrue(app.texts().containsAll(Arrays.asList("选择申请的订单", "账号升级", "30.00", "未开")));

        app.clickText("账号升级");
        app.await(AccountPayBillActivity.class);
        assertEquals("30.00", text("tv_money"));
        // The phone here has ten digits, so the app refuses the request with a toast; the
        // eleven-digit number below is accepted.
        app.type("ed_taitou", "蓝河审计有限公司").type("ed_nashui_num", "91330106MA27XK0001")
                .type("ed_address", "杭州市文三路1号").type("ed_receiver", "王五").type("ed_phone", "1380000000");
        app.click("add");
        assertEquals("请输入正确的手机号码！", app.toast());
        app.type("ed_phone", "13800000009").click("add");
        app.until(() -> "提交成功！".equals(app.toast()));

        // The invoice request is stored on the bank order, which is the first order in the list,
        // and isInvoice "0" means not issued yet.
        JsonObject invoice = order(0).getAsJsonObject("invoice");
        assertEquals("蓝河审计有限公司", invoice.get("invoiceTitle").getAsString());
        assertEquals("91330106MA27XK0001", invoice.get("taxpayer").getAsString());
        assertEquals("杭州市文三路1号", invoice.get("address").getAsString());
        assertEquals("13800000009", invoice.get("phone").getAsString());
        assertEquals("0", invoice.get("isInvoice").getAsString());
    }

    // ---- steps ----

    /** Logs the admin in and opens the "me" tab. */
    private void logIn() {
        // Logs in through AppDriver's own helper rather than typing into the login screen.
        app.logIn("13800000007", "pw1234");
        app.await(Main_New_Activity.class);
        // The me tab shows the company name once the account data has loaded.
        app.click("layout_myself");
        app.until(() -> app.texts().contains("公司名：蓝河审计"));
    }

    /** Confirms the order screen's order with this button and pays by WeChat; the server then holds this many orders. */
    private void payByWeChat(String confirm, int orders) {
        app.click(confirm).await(AccountPayActivity.class);
        app.click("iv_weixin");
        // The payment fails in the app, but the server creates the order first, so the number of
        // orders shows that the tap went through.
        app.until(() -> store.orders(company).size() == orders);
    }

    private void assertOrder(int index, String type, String edition, String priceType, int count, int subAccounts,
                             String fee) {
        JsonObject order = order(index);
        assertEquals(type, order.get("orderType").getAsString());
        assertEquals(edition, order.get("prodVersion").getAsString());
        assertEquals(priceType, order.get("priceType").getAsString());
        assertEquals(count, order.get("orderCount").getAsInt());
        assertEquals(subAccounts, order.get("orderSubAccountCount").getAsInt());
        assertEquals(fee, order.get("payfee").getAsString());
        // Every order checked here is expected to be unpaid, at status "0".
        assertEquals("0", order.get("status").getAsString());
    }

    private JsonObject order(int index) {
        // Index i is the i-th order in the list the store returns for the company.
        return store.orders(company).get(index).getAsJsonObject();
    }

    private String text(String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first GridView; returns null when there is none.
     * The loop condition stops at once for a view that is not a ViewGroup.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] jpeg() {
        // A 400×300 bitmap of one colour, compressed to JPEG at quality 90, is used as the
        // voucher.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void back() {
        // Sends a key down and a key up for the back key, as a hardware button does, then settles
        // 300 ms.
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settle(300);
    }
}
