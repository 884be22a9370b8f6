package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes a PDF of images: first a QR code of the app name and account (createQrcode, written to
 * pathOther/doc_qrcode.png), then one A4 page per image with that QR code in the bottom right corner
 * (createPdf, written to pathOther/<fileName>.pdf).
 */
public class Pdfutils {

    private static final String TAG = "Pdfutils";
    private static final String QRCODE_NAME = "doc_qrcode.png";
    // A4 in PostScript points (1/72 inch)
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 36;
    private static final int QRCODE_SIZE = 72;
    private static final int QRCODE_PIXELS = 300;

    public interface QrcodeCallBack {
        void isQrcodeSuccess(boolean isSuccess);
    }

    public interface PdfResultCallBack {
        void isSuccess(boolean isSuccess);
    }

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public Pdfutils(Context context) {
        this.context = context;
    }

    /**
     * Writes the QR code image; the callback runs at once on the calling thread.
     */
    public void createQrcode(QrcodeCallBack callBack) {
        String content = context.getString(R.string.app_name) + ":" + DocApplication.accountInfo.getAccount();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        FileOutputStream fos = null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_PIXELS, QRCODE_PIXELS, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            fos = new FileOutputStream(new File(DocApplication.pathOther + QRCODE_NAME));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bitmap.recycle();
            callBack.isQrcodeSuccess(true);
        } catch (WriterException | IOException e) {
            Log.d(TAG, "createQrcode failed: " + e.getMessage());
            callBack.isQrcodeSuccess(false);
        } finally {
            close(fos);
        }
    }

    /**
     * Builds the PDF on a worker thread from each FileInfo's mobilePath; the callback runs on the main
     * thread.
     */
    public void createPdf(final String fileName, final List<FileInfo> images, final PdfResultCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSuccess = writePdf(new File(DocApplication.pathOther + fileName + ".pdf"), images);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.isSuccess(isSuccess);
                    }
                });
            }
        }).start();
    }

    private boolean writePdf(File pdfFile, List<FileInfo> images) {
        Bitmap qrcode = BitmapFactory.decodeFile(DocApplication.pathOther + QRCODE_NAME);
        PdfDocument document = new PdfDocument();
        FileOutputStream fos = null;
        try {
            // images go above the QR code row
            Rect area = new Rect(MARGIN, MARGIN, PAGE_WIDTH - MARGIN, PAGE_HEIGHT - MARGIN - QRCODE_SIZE - 8);
            for (int i = 0; i < images.size(); i++) {
                Bitmap bitmap = decodeForPage(images.get(i).getMobilePath(), area.width() * 2, area.height() * 2);
                if (bitmap == null) {
                    Log.d(TAG, "cannot decode " + images.get(i).getMobilePath());
                    return false;
                }
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.drawColor(Color.WHITE);
                float scale = Math.min((float) area.width() / bitmap.getWidth(), (float) area.height() / bitmap.getHeight());
                int w = Math.round(bitmap.getWidth() * scale);
                int h = Math.round(bitmap.getHeight() * scale);
                int left = area.left + (area.width() - w) / 2;
                int top = area.top + (area.height() - h) / 2;
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
                bitmap.recycle();
                if (qrcode != null) {
                    canvas.drawBitmap(qrcode, null, new Rect(PAGE_WIDTH - MARGIN - QRCODE_SIZE, PAGE_HEIGHT - MARGIN - QRCODE_SIZE,
                            PAGE_WIDTH - MARGIN, PAGE_HEIGHT - MARGIN), null);
                }
                document.finishPage(page);
            }
            fos = new FileOutputStream(pdfFile);
            document.writeTo(fos);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "createPdf failed: " + e.getMessage());
            return false;
        } finally {
            document.close();
            close(fos);
            if (qrcode != null) {
                qrcode.recycle();
            }
        }
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least maxWidth x maxHeight
     * when it is larger.
     */
    private Bitmap decodeForPage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void close(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
