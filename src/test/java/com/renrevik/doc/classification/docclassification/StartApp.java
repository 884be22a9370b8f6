package com.renrevik.doc.classification.docclassification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.archive.ArchiveServer;
import standin.pc.PcReceiver;

/**
 * The start command (see README): starts the stand-in archive server (unless the archive.server
 * setting already names one) and the PC receiver stand-in, launches the app from its launcher under Robolectric (the
 * entry of the activity that the system property "launcher" names, such as MainActivity; the first by default), lets the
 * delayed work run, then carries out the steps of the system property "steps", printing each
 * screen and writing its screenshot to target/screens/. Steps, separated by ';':
 * click:ID, type:ID=TEXT, sms:ID=PHONE (types the code that the stand-in's SMS gateway printed for
 * that phone), wait:MILLIS, show. Every step but typing shows the screen it ends on.
 * Surefire's default patterns do not match this class, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ArchiveServer server = null;
        if (System.getProperty("archive.server", "").isEmpty()) {
            server = new ArchiveServer();
            server.start(Integer.getInteger("port", 0));
            System.setProperty("archive.server", server.url());
        }
        System.out.println("archive server: " + System.getProperty("archive.server"));
        PcReceiver pc = new PcReceiver(new File("target/pc-received"));
        pc.start(Integer.getInteger("pcPort", 0));
        System.out.println("PC receiver at 127.0.0.1:" + pc.getPort() + " -> target/pc-received");
        AppDriver app = new AppDriver(new File("target/screens"));
        String launcher = System.getProperty("launcher");
        app.launch(launcher).show();
        app.settle(1500).show();
        String steps = System.getProperty("steps", launcher == null ? "click:btn_enter" : "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("click:")) {
                app.click(arg);
            } else if (step.startsWith("type:")) {
                app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                continue;
            } else if (step.startsWith("sms:") && server != null) {
                app.type(arg.substring(0, arg.indexOf('=')), server.lastSmsCode(arg.substring(arg.indexOf('=') + 1)));
                continue;
            } else if (step.startsWith("wait:")) {
                app.settle(Long.parseLong(arg));
            }
            app.settle(500).show();
        }
    }
}
