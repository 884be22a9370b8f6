/*
 * Checks EncodeUtil on files in a temporary folder. A file encoded and decoded under one key comes
 * back byte for byte, and decoding under another key clears the decode flag and writes nothing.
 * Names that runEncode did not produce are not taken for encoded ones. The key is static state set
 * by setPrivateKey, so each test sets it before encoding, and getDecodeFlag reports on the latest
 * run_decode_file call.
 */
package com.example.cmaketest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodeUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptsAndDecryptsBackByteForByte() throws Exception {
        byte[] original = new byte[50_000];
        // A fixed seed gives the same 50,000 random bytes on every run, so a failure repeats
        // exactly.
        new Random(7).nextBytes(original);
        File src = tmp.newFile("photo.jpg");
        Files.write(src.toPath(), original);

        EncodeUtil.setPrivateKey("123456");
        String name = EncodeUtil.runEncode("jpg");
        File me = new File(tmp.getRoot(), name + ".me");
        assertTrue(EncodeUtil.run_encode_file(src.getPath(), me.getPath(), 0));
        // ISO-8859-1 maps each byte to one char, so this search looks for the first 64 plain bytes
        // as a raw byte run inside the encoded file.
        assertFalse(new String(Files.readAllBytes(me.toPath()), "ISO-8859-1")
                .contains(new String(original, 0, 64, "ISO-8859-1")));

        assertTrue(EncodeUtil.isEncodeStr(name));
        assertEquals("jpg", EncodeUtil.runDecode(name));
        File back = new File(tmp.getRoot(), "back.jpg");
        EncodeUtil.run_decode_file(me.getPath(), back.getPath(), 0);
        assertTrue(EncodeUtil.getDecodeFlag());
        assertArrayEquals(original, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void wrongPasswordWritesNothingAndClearsTheFlag() throws Exception {
        File src = tmp.newFile("a.txt");
        Files.write(src.toPath(), "secret text".getBytes("UTF-8"));
        EncodeUtil.setPrivateKey("111111");
        File me = new File(tmp.getRoot(), EncodeUtil.runEncode("txt") + ".me");
        assertTrue(EncodeUtil.run_encode_file(src.getPath(), me.getPath(), 0));
        File ok = new File(tmp.getRoot(), "ok.txt");
        EncodeUtil.run_decode_file(me.getPath(), ok.getPath(), 0);
        assertTrue(EncodeUtil.getDecodeFlag());

        // The file was encoded under 111111 and shown to decode, so the failure below comes from
        // the changed key alone.
        EncodeUtil.setPrivateKey("222222");
        File out = new File(tmp.getRoot(), "out.txt");
        EncodeUtil.run_decode_file(me.getPath(), out.getPath(), 0);
        assertFalse(EncodeUtil.getDecodeFlag());
        assertFalse(out.exists());
    }

    @Test
    public void plainNamesAreNotTakenForEncodedOnes() {
        assertFalse(EncodeUtil.isEncodeStr("IMG_2024"));
        assertFalse(EncodeUtil.isEncodeStr("abc"));
        assertEquals("", EncodeUtil.runDecode("report"));
    }
}
