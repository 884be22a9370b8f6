package com.renrevik.doc.classification.docclassification;

import org.junit.rules.ExternalResource;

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

    @Override
    protected void after() {
        System.clearProperty("archive.server");
        try {
            server.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
