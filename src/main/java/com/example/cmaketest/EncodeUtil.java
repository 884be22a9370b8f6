package com.example.cmaketest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of files into the app's ".me" files, in plain Java in place of the
 * native helper. The key set by setPrivateKey is used by the calls that follow it, and
 * getDecodeFlag reports the outcome of the last run_decode_file.
 *
 * File layout: salt(16) | iv(16) | check(16) | AES/CBC/PKCS5Padding ciphertext. PBKDF2 turns the
 * password and salt into 32 bytes: the first 16 are the AES key, the last 16 the check value that
 * detects a wrong password before anything is written.
 *
 * Encoded name: lower-case hex of nonce(8) | (UTF-8 extension XOR PBKDF2(password, nonce)). The
 * random nonce gives every encoded file its own name, so "<name>.me" files do not overwrite
 * each other.
 *
 * The int argument of the file calls is the cipher mode; 0 (AES, as above) is the only mode and
 * what every caller passes. Other values fail.
 */
public class EncodeUtil {

    private static final int SALT_LEN = 16;
    private static final int NONCE_LEN = 8;
    private static final int ITERATIONS = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String privateKey = "";
    private static volatile boolean decodeFlag = false;

    public static void setPrivateKey(String password) {
        privateKey = password == null ? "" : password;
    }

    /** Encodes an extension (without dot) into a file-name-safe hex string. */
    public static String runEncode(String ext) {
        byte[] plain = (ext == null ? "" : ext).getBytes(UTF_8);
        byte[] out = new byte[NONCE_LEN + plain.length];
        byte[] nonce = randomBytes(NONCE_LEN);
        System.arraycopy(nonce, 0, out, 0, NONCE_LEN);
        byte[] stream = keyStream(privateKey, nonce, plain.length);
        for (int i = 0; i < plain.length; i++) {
            out[NONCE_LEN + i] = (byte) (plain[i] ^ stream[i]);
        }
        return toHex(out);
    }

    /** Gives back the extension from a runEncode string, or "" if name is not one. */
    public static String runDecode(String name) {
        if (!isEncodeStr(name)) {
            return "";
        }
        byte[] data = fromHex(name);
        byte[] nonce = Arrays.copyOfRange(data, 0, NONCE_LEN);
        byte[] plain = Arrays.copyOfRange(data, NONCE_LEN, data.length);
        byte[] stream = keyStream(privateKey, nonce, plain.length);
        for (int i = 0; i < plain.length; i++) {
            plain[i] ^= stream[i];
        }
        return new String(plain, UTF_8);
    }

    public static boolean isEncodeStr(String str) {
        return str != null && str.length() >= NONCE_LEN * 2 && str.length() % 2 == 0
                && str.matches("[0-9a-f]+");
    }

    /** Encrypts src into dst; on failure dst is removed and false returned. */
    public static boolean run_encode_file(String src, String dst, int mode) {
        if (mode != 0) {
            return false;
        }
        String password = privateKey;
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] salt = randomBytes(SALT_LEN);
            byte[] iv = randomBytes(SALT_LEN);
            byte[] keys = derive(password, salt, 32);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(iv));
            out.write(salt);
            out.write(iv);
            out.write(keys, 16, 16);
            pump(cipher, in, out);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
            new File(dst).delete();
            return false;
        }
    }

    /**
     * Decrypts src into dst. A wrong password or a file that is not in this format writes nothing;
     * a failure while writing removes dst. The outcome is read with getDecodeFlag.
     */
    public static void run_decode_file(String src, String dst, int mode) {
        decodeFlag = false;
        if (mode != 0) {
            return;
        }
        String password = privateKey;
        try (InputStream in = new FileInputStream(src)) {
            byte[] head = new byte[SALT_LEN * 3];
            new DataInputStream(in).readFully(head);
            byte[] keys = derive(password, Arrays.copyOfRange(head, 0, SALT_LEN), 32);
            if (!MessageDigest.isEqual(Arrays.copyOfRange(keys, 16, 32), Arrays.copyOfRange(head, SALT_LEN * 2, SALT_LEN * 3))) {
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"),
                    new IvParameterSpec(head, SALT_LEN, SALT_LEN));
            try (OutputStream out = new FileOutputStream(dst)) {
                pump(cipher, in, out);
            } catch (IOException | GeneralSecurityException e) {
                new File(dst).delete();
                throw e;
            }
            decodeFlag = true;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean getDecodeFlag() {
        return decodeFlag;
    }

    private static void pump(Cipher cipher, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            byte[] part = cipher.update(buf, 0, n);
            if (part != null) {
                out.write(part);
            }
        }
        out.write(cipher.doFinal());
    }

    private static byte[] derive(String password, byte[] salt, int len) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, len * 8);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static byte[] keyStream(String password, byte[] nonce, int len) {
        if (len == 0) {
            return new byte[0];
        }
        try {
            return derive(password, nonce, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
