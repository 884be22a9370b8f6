/*
 * Checks VolleyUtil against a local HttpServer on a free port. The server records each request in
 * seen as method, URI and body, and answers with answer as JSON. The archive.server property
 * points at this server, so URLs naming other hosts still arrive there. volley() resets the
 * callback fields, and await() idles the main looper until a callback lands or 10 s pass. The
 * tests cover a form POST, a GET with a refusal, a non-JSON answer and serverUrl's rewriting.
 */
package com.renrevik.doc.classification.docclassification.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/** VolleyUtil reads the archive server's envelope and sends every URL to the archive.server setting. */
@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {

    private HttpServer server;
    /**
     * These fields are volatile because the server thread writes seen and reads answer while the
     * test thread does the opposite.
     */
    private volatile String answer;
    private volatile String seen;
    private JSONObject json;
    private Boolean success;
    private String msg;
    private VolleyError error;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // Both parts are joined with a space, so a GET with an empty body ends in a trailing
            // space.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8");
            byte[] out = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length sent is the exact UTF-8 byte count of the answer.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("archive.server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // The property is cleared so that it cannot reach tests run afterwards.
        System.clearProperty("archive.server");
        server.stop(0);
    }

    private VolleyUtil volley() {
        success = null;
        error = null;
        return new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject j, boolean isSuccess, String m) {
                json = j;
                success = isSuccess;
                msg = m;
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                error = e;
            }
        });
    }

    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The loop ends on the first callback or after 10 s. The idle delivers responses that
        // Volley posts to the main thread.
        while (success == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsFormFieldsToTheSettingsServerAndHandsOverTheEnvelope() throws Exception {
        answer = "{\"success\":true,\"json\":\"\",\"resultObj\":{\"id\":3}}";
        // The URL names another host, yet the request reaches the local server because of the
        // setting.
        volley().getFromServiceByString(Collections.singletonMap("userPhone", "13800000000"),
                "http://doc-server.example/archive/user/checkPhone.do", null, activity, false, true);
        await();
        // The map is sent as a form-encoded POST body.
        assertTrue(seen, seen.startsWith("POST /archive/user/checkPhone.do userPhone=13800000000"));
        assertTrue(success);
        assertEquals(3, json.getJSONObject("resultObj").getInt("id"));
    }

    @Test
    public void aRefusalComesBackWithTheServersMessage() throws Exception {
        // A false success still arrives through onResponse, and msg carries the envelope's json
        // field.
        answer = "{\"success\":false,\"json\":\"密码错误\",\"resultObj\":null}";
        volley().getFromService("phoneNum=1&vertifyCode=2", "http://doc-server.example/archive/sms/checkSmsCode.do",
                null, activity, false, false);
        await();
        // The parameters are appended as the query string, and the body is empty.
        assertEquals("GET /archive/sms/checkSmsCode.do?phoneNum=1&vertifyCode=2 ", seen);
        assertFalse(success);
        assertEquals("密码错误", msg);
    }

    @Test
    public void anAnswerThatIsNoJsonIsAnError() throws Exception {
        answer = "<html>502</html>";
        volley().getFromService("a=1", "http://app-server.example/archive/x.do", null, activity, false, false);
        await();
        // onResponse is never called, so success stays null and only the error is set.
        assertNull(success);
        assertTrue(error instanceof ParseError);
    }

    @Test
    public void urlsStayAsWrittenWithoutTheSetting() {
        // With the setting present, scheme, host and port are replaced while the path and query
        // are kept.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/archive/a.do?x=1",
                VolleyUtil.serverUrl("http://docs-server.example/archive/a.do?x=1"));
        // Without the setting, the URL is returned unchanged.
        System.clearProperty("archive.server");
        assertEquals("http://docs-server.example/archive/a.do", VolleyUtil.serverUrl("http://docs-server.example/archive/a.do"));
    }
}
