// Stand-in for com.baidu.ocr.sdk.OCR (Baidu OCR SDK, not served by any registry).
// Reads text locally with the tesseract command (Debian's tesseract-ocr, with tesseract-ocr-chi-sim for
// Chinese) instead of Baidu's cloud service. Results are delivered on the Android main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OCR {

    private static final String TESSERACT = "tesseract";
    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** There is no licence server: a token is reported at once. */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken());
            }
        });
    }

    /** Runs tesseract on the image on a background thread; each non-empty output line is one word. */
    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GeneralResult result = recognize(params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (final OCRError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        }, "ocr").start();
    }

    private GeneralResult recognize(GeneralBasicParams params) throws OCRError {
        File image = params.getImageFile();
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found: " + image);
        }
        List<String> langs = run(TESSERACT, "--list-langs");
        List<String> command = new ArrayList<>();
        command.add(TESSERACT);
        command.add(image.getAbsolutePath());
        command.add("stdout");
        command.add("-l");
        command.add(langs.contains("chi_sim") ? "chi_sim+eng" : "eng");
        if (params.isDetectDirection() && langs.contains("osd")) {
            // automatic page segmentation with orientation and script detection
            command.add("--psm");
            command.add("1");
        }
        List<WordSimple> words = new ArrayList<>();
        for (String line : run(command.toArray(new String[0]))) {
            if (!line.trim().isEmpty()) {
                words.add(new WordSimple(line.trim()));
            }
        }
        return new GeneralResult(words);
    }

    /** Runs the command and returns its standard output lines; a start failure or non-zero exit is an OCRError. */
    private List<String> run(String... command) throws OCRError {
        File errFile = null;
        try {
            errFile = File.createTempFile("ocr", ".err");
            ProcessBuilder builder = new ProcessBuilder(command).redirectError(errFile);
            // one thread: tesseract's OpenMP threads spin and slow it down by minutes on a busy machine
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            List<String> lines = readLines(process.getInputStream());
            int exit = process.waitFor();
            if (exit != 0) {
                throw new OCRError(command[0] + " exited with " + exit + ": " + readLines(new FileInputStream(errFile)));
            }
            return lines;
        } catch (IOException e) {
            throw new OCRError("cannot run " + command[0] + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OCRError("interrupted", e);
        } finally {
            if (errFile != null) {
                errFile.delete();
            }
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
