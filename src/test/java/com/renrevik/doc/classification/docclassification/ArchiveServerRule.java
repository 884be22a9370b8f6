/*
 * Starts an archive server before each test and puts its URL in the archive.server system property
 * that the app reads. It stops the server after the test. Tests can also send form posts to the
 * server directly and get its JSON answer back.
 */
package com.renrevik.doc.classification.docclassification;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.archive.ArchiveServer;

/** Starts the stand-in archive server on a free port and points the app's archive.server setting at it. */
public class ArchiveServerRule extends ExternalResource {

    public ArchiveServer server;

    @Override
    protected void before() throws Throwable {
        server = new ArchiveServer();
        server.start(0);
        System.setProperty("archive.server", server.url());
    }

    /** Sends a form POST to the stand-in, as another device or the PC program would, and returns its answer. */
    public org.json.JSONObject post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come as name and value pairs, each URL-encoded as UTF-8 and joined with '&'.
        // For example, ("phone", "1 2") gives phone=1+2.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // With output enabled, HttpURLConnection sends the form as the body of a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws an IOException here for an error status, so a failed request
        // ends the test instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new org.json.JSONObject(body.toString("UTF-8"));
        }
    }

    @Override
    protected void after() {
        // The property is cleared before stop, so a later test does not see this URL even when
        // stop throws.
        System.clearProperty("archive.server");
        try {
            server.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
