// Stand-in for the app's archive backend (the real server is not available): the product tiers,
// orders and their records, invoice requests, commission (bonus days: award records, the price of
// a day, pay-out requests), and uploaded files (bank-transfer vouchers), served at "/" + file name.
// Nothing here pays: WeChat and Alipay orders get the order data their SDKs take and stay unpaid
// (the merchant ids and keys are placeholders, like the app's WeChat app id); a bank transfer
// makes an order pending confirmation, which nothing gives.
package standin.archive;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PayApi {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_MCH_ID = "YOUR_WECHAT_MCH_ID";
    private static final String WECHAT_API_KEY = "YOUR_WECHAT_API_KEY";
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    /** The merchant key that signs Alipay order strings, made on first use. */
    private static PrivateKey alipayKey;

    static void addRoutes(ArchiveServer server) {
        final Store store = server.store();

        server.route("/archive/getConfig/getProductList.do", r -> Api.ok("查询成功", Products.list()));

        server.route("/archive/getConfig/getPriceConf.do", r -> Api.ok("查询成功", new JsonPrimitive(Store.PRICE_PER_DAY)));

        server.route("/archive/yongJin/searchYongJinList.do", r ->
                Api.ok("查询成功", store.awards(UserApi.parseId(r.param("userId")))));

        server.route("/archive/yongJin/saveYJConvert.do", r -> {
            store.requestCashOut(UserApi.parseId(r.param("userId")), r.param("companyId"), r.param("exchangeDays"),
                    r.param("exchangeType"), r.param("exchangeMoney"), r.param("receiver"), r.param("receiveAccountNo"),
                    r.param("receiverBank"));
            return Api.ok("提交成功，等待处理", null);
        });

        server.route("/archive/appOrder/createWechartPay.do", r ->
                Api.ok("下单成功", weChatPayment(order(store, r, Store.Order.WECHAT))));

        server.route("/archive/appOrder/createAliPay.do", r ->
                Api.ok("下单成功", new JsonPrimitive(alipayOrderString(order(store, r, Store.Order.ALIPAY)))));

        server.route("/archive/appOrder/createBankPay", r -> {
            store.createBankOrder(UserApi.parseId(r.param("userId")), r.param("productId"), r.param("orderType"),
                    r.param("prodVersion"), r.param("priceType"), r.param("orderSubAccountCount"), r.param("orderCount"),
                    r.param("pathURL"));
            return Api.ok("提交成功，等待确认到账", null);
        });

        server.route("/archive/order/searchOrderList.do", r ->
                Api.ok("查询成功", store.orderRecords(UserApi.parseId(r.param("userId")))));

        server.route("/archive/bill/saveBill.do", r -> {
            store.requestInvoice(r.param("orderId"), UserApi.parseId(r.param("userId")), r.param("companyId"),
                    r.param("phone"), r.param("isInvoice"), r.param("invoiceTitle"), r.param("taxpayer"),
                    r.param("address"));
            return Api.ok("提交成功", null);
        });

        // VolleyUtil's upload: multipart/form-data, one "file" part per file, filename = the name to serve
        server.route("/archive/file/upload.do", r -> {
            storeUploads(store, r);
            return Api.ok("上传成功", null);
        });
    }

    private static Store.Order order(Store store, Request r, String payType) {
        return store.createOrder(UserApi.parseId(r.param("userId")), r.param("productId"), r.param("orderType"),
                r.param("prodVersion"), r.param("priceType"), r.param("orderSubAccountCount"), r.param("orderCount"),
                payType);
    }

    /** What goes with the order, e.g. "团队专业版账号续费". */
    private static String subject(Store.Order order) {
        String edition = order.prodVersion.equals("PV") ? "个人专业版" : "团队专业版";
        return edition + (order.orderType.equals("1") ? "账号升级" : order.orderType.equals("2") ? "账号续费" : "增加子账号");
    }

    /** The fields of the WeChat SDK's PayReq, signed the WeChat way (MD5 with the API key). */
    private static JsonObject weChatPayment(Store.Order order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WECHAT_APP_ID);
        fields.put("partnerid", WECHAT_MCH_ID);
        // The prepay id is made from the order id here, whereas in WeChat Pay it is the id that
        // WeChat's unified-order call returns, so WeChat would not recognise this one.
        fields.put("prepayid", "wx" + order.id);
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(order.createTime / 1000));
        fields.put("package", "Sign=WXPay");
        String sign;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((join(fields, false) + "&key=" + WECHAT_API_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            sign = hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("tradeNo", order.id);
        payment.addProperty("partnerid", fields.get("partnerid"));
        payment.addProperty("prepayid", fields.get("prepayid"));
        payment.addProperty("noncestr", fields.get("noncestr"));
        payment.addProperty("timestamp", fields.get("timestamp"));
        payment.addProperty("packageStr", fields.get("package"));
        payment.addProperty("sign", sign);
        return payment;
    }

    /** The signed order string that Alipay's PayTask.payV2 takes (alipay.trade.app.pay, RSA2). */
    private static String alipayOrderString(Store.Order order) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.id);
        biz.addProperty("total_amount", order.payfee.toPlainString());
        biz.addProperty("subject", subject(order));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", ALIPAY_APP_ID);
        fields.put("method", "alipay.trade.app.pay");
        fields.put("charset", "utf-8");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(order.createTime)));
        fields.put("version", "1.0");
        fields.put("biz_content", biz.toString());
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(alipayKey());
            signature.update(join(fields, false).getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signature.sign());
            return join(fields, true) + "&sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new RSA key is generated in each run, so its signatures match no public key registered
     * with Alipay; Alipay checks the sign against the merchant's registered public key.
     */
    private static synchronized PrivateKey alipayKey() throws GeneralSecurityException {
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair().getPrivate();
        }
        return alipayKey;
    }

    /** key=value pairs in key order joined by "&", the values URL-encoded or not. */
    private static String join(Map<String, String> fields, boolean encode) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(field.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(field.getValue(), "UTF-8") : field.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /** Stores the body's "file" parts under their file names. */
    private static void storeUploads(Store store, Request r) {
        String type = r.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || at < 0) {
            throw new Api.Refusal("没有上传文件");
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] body = r.body;
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CR LF before it
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int stored = 0;
        while (start >= 0) {
            int headers = start + delimiter.length - 2;
            if (headers + 2 > body.length || body[headers] == '-' && body[headers + 1] == '-') {
                break;      // the closing delimiter
            }
            headers += 2;   // CR LF
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int end = content < 0 ? -1 : indexOf(body, delimiter, content + 4);
            if (end < 0) {
                throw new Api.Refusal("上传的数据不完整");
            }
            String head = new String(body, headers, content - headers, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(head);
            Matcher filename = PART_FILENAME.matcher(head);
            if (name.find() && name.group(1).equals("file") && filename.find()) {
                store.storeUpload(filename.group(1), Arrays.copyOfRange(body, content + 4, end));
                stored++;
            }
            start = end + 2;
        }
        if (stored == 0) {
            throw new Api.Refusal("没有上传文件");
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
