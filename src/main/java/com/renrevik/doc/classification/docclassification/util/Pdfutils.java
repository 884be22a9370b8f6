/*
 * createQrcode has to run before createPdf, because writePdf reads the QR code back from that PNG
 * under pathOther; when the PNG cannot be decoded, the pages are made without it. createPdf moves
 * the work to a new thread and posts the result through a Handler on the main looper. writePdf
 * draws every image onto its own page bitmap and keeps every page as JPEG bytes in memory. The
 * output file is opened only after all pages are encoded. writePages then emits the objects
 * through PdfWriter, which counts the bytes it writes to build the cross-reference table.
 */
package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Makes a PDF of images: first a QR code of the app name and account (createQrcode, written to
 * pathOther/doc_qrcode.png), then one A4 page per image with that QR code in the bottom right corner
 * (createPdf, written to pathOther/<fileName>.pdf). Each page is drawn on a bitmap and written as a
 * JPEG image filling the page, by a small PDF writer here.
 */
public class Pdfutils {

    private static final String TAG = "Pdfutils";
    /**
     * Fixed name, so each new QR code overwrites the previous one and createPdf uses the most
     * recent.
     */
    private static final String QRCODE_NAME = "doc_qrcode.png";
    // A4 in PostScript points (1/72 inch)
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 36;
    /**
     * One inch on the page. At PAGE_SCALE this is 144 page pixels.
     */
    private static final int QRCODE_SIZE = 72;
    /**
     * Side in pixels of the QR bitmap that is encoded and saved; on a page it is drawn into a
     * QRCODE_SIZE box.
     */
    private static final int QRCODE_PIXELS = 300;
    // pages are rendered at 2 pixels per point (144 dpi) and stored as JPEG
    private static final int PAGE_SCALE = 2;
    private static final int PAGE_QUALITY = 85;

    public interface QrcodeCallBack {
        void isQrcodeSuccess(boolean isSuccess);
    }

    public interface PdfResultCallBack {
        void isSuccess(boolean isSuccess);
    }

    private Context context;
    /**
     * Bound to the main looper, so createPdf's callback runs on the UI thread although the PDF is
     * built on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Pdfutils(Context context) {
        this.context = context;
    }

    /**
     * Writes the QR code image; the callback runs at once on the calling thread.
     */
    public void createQrcode(QrcodeCallBack callBack) {
        // The encoded text is the app name, a colon and the account, so accountInfo must be set
        // before this is called.
        String content = context.getString(R.string.app_name) + ":" + DocApplication.accountInfo.getAccount();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII characters in the app name or account be encoded; a margin of 1
        // module leaves a thin white border.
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
                    // Row-major fill: module (x, y) goes to index y*width + x, black when set and
                    // white otherwise.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            fos = new FileOutputStream(new File(DocApplication.pathOther + QRCODE_NAME));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Freed right after the PNG is written; only the file is used afterwards.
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
                // The path is pathOther + fileName + ".pdf", so fileName is passed without the
                // extension.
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
        // Null when createQrcode has not run or has failed; the pages are then drawn without a QR
        // code.
        Bitmap qrcode = BitmapFactory.decodeFile(DocApplication.pathOther + QRCODE_NAME);
        List<byte[]> pages = new ArrayList<>();
        try {
            // images go above the QR code row
            Rect area = new Rect(MARGIN, MARGIN, PAGE_WIDTH - MARGIN, PAGE_HEIGHT - MARGIN - QRCODE_SIZE - 8);
            for (int i = 0; i < images.size(); i++) {
                // The area runs from 36 to 559 across and from 36 to 726 down, so it is 523 x 690
                // points. Decoding aims at twice that, 1046 x 1380 pixels, to match PAGE_SCALE.
                Bitmap bitmap = decodeForPage(images.get(i).getMobilePath(), area.width() * 2, area.height() * 2);
                if (bitmap == null) {
                    Log.d(TAG, "cannot decode " + images.get(i).getMobilePath());
                    // One undecodable image aborts the whole PDF. The finally block still frees
                    // the QR bitmap.
                    return false;
                }
                // the page is drawn in points on a bitmap of PAGE_SCALE pixels per point
                Bitmap page = Bitmap.createBitmap(PAGE_WIDTH * PAGE_SCALE, PAGE_HEIGHT * PAGE_SCALE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(page);
                canvas.scale(PAGE_SCALE, PAGE_SCALE);
                canvas.drawColor(Color.WHITE);
                // Fit inside the area while keeping the aspect ratio. For a 2000x1500 bitmap:
                // min(523/2000, 690/1500) = min(0.2615, 0.46) = 0.2615, which gives w 523 and h
                // round(392.25) = 392.
                float scale = Math.min((float) area.width() / bitmap.getWidth(), (float) area.height() / bitmap.getHeight());
                int w = Math.round(bitmap.getWidth() * scale);
                int h = Math.round(bitmap.getHeight() * scale);
                int left = area.left + (area.width() - w) / 2;
                // The image is centred in the area. In the example left = 36 + 0 = 36 and top = 36
                // + (690 - 392)/2 = 185.
                int top = area.top + (area.height() - h) / 2;
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
                bitmap.recycle();
                if (qrcode != null) {
                    // The QR box spans (487, 734) to (559, 806) in points with y growing down.
                    // That is 8 points below the image area's bottom at 726.
                    canvas.drawBitmap(qrcode, null, new Rect(PAGE_WIDTH - MARGIN - QRCODE_SIZE, PAGE_HEIGHT - MARGIN - QRCODE_SIZE,
                            PAGE_WIDTH - MARGIN, PAGE_HEIGHT - MARGIN), null);
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, PAGE_QUALITY, jpeg);
                page.recycle();
                // Every page's JPEG stays in memory until all pages are drawn, so memory use grows
                // with the number of pages.
                pages.add(jpeg.toByteArray());
            }
        } finally {
            if (qrcode != null) {
                qrcode.recycle();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pdfFile);
            writePages(fos, pages);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "createPdf failed: " + e.getMessage());
            return false;
        } finally {
            close(fos);
        }
    }

    /**
     * Writes a PDF with one A4 page per JPEG, the image filling the page. Objects: 1 catalog, 2 page
     * tree, then per page: the page, its image and its content stream.
     */
    private void writePages(OutputStream out, List<byte[]> pages) throws IOException {
        PdfWriter pdf = new PdfWriter(out);
        pdf.text("%PDF-1.4\n");
        pdf.startObject(1);
        pdf.text("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Page objects are numbered 3, 6, 9 and so on; for two pages kids reads "3 0 R 6 0 R
            // ".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.startObject(2);
        pdf.text("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            int page = 3 + 3 * i;
            pdf.startObject(page);
            // /Im0 names the page's image inside its resources. The image is object page+1 and the
            // drawing stream is object page+2.
            pdf.text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 1) + " 0 R >> >> /Contents " + (page + 2) + " 0 R >>\nendobj\n");
            pdf.startObject(page + 1);
            // Width and height are the bitmap's 1190 x 1684 pixels. DCTDecode lets the JPEG bytes
            // go in unchanged, and /Length must equal their count.
            pdf.text("<< /Type /XObject /Subtype /Image /Width " + PAGE_WIDTH * PAGE_SCALE + " /Height " + PAGE_HEIGHT * PAGE_SCALE
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + pages.get(i).length + " >>\nstream\n");
            pdf.bytes(pages.get(i));
            pdf.text("\nendstream\nendobj\n");
            // cm scales the image's unit square to 595 x 842 points, so the image covers the whole
            // MediaBox.
            String draw = "q " + PAGE_WIDTH + " 0 0 " + PAGE_HEIGHT + " 0 0 cm /Im0 Do Q";
            pdf.startObject(page + 2);
            // draw is ASCII only, so its character count equals the byte count that /Length needs.
            pdf.text("<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream\nendobj\n");
        }
        // Object 1, the catalog, becomes the trailer's /Root.
        pdf.finish(1);
    }

    /** Writes PDF objects and keeps their offsets for the cross-reference table. */
    private static class PdfWriter {
        private final OutputStream out;
        /**
         * Index n-1 holds the byte offset of object n.
         */
        private final List<Long> offsets = new ArrayList<>();
        /**
         * Bytes handed to out so far, because an OutputStream reports no position.
         */
        private long written;

        PdfWriter(OutputStream out) {
            this.out = out;
        }

        void startObject(int number) throws IOException {
            // Pads with zeros so that index number-1 exists. Here objects are started in order 1,
            // 2, 3 and so on, so each call adds one entry.
            while (offsets.size() < number) {
                offsets.add(0L);
            }
            // The offset is taken before the "n 0 obj" header, which is where the xref entry must
            // point.
            offsets.set(number - 1, written);
            text(number + " 0 obj\n");
        }

        void text(String text) throws IOException {
            // The text written here is ASCII, one byte per character, so written stays exact.
            bytes(text.getBytes("US-ASCII"));
        }

        void bytes(byte[] data) throws IOException {
            out.write(data);
            written += data.length;
        }

        /** The cross-reference table and the trailer. */
        void finish(int root) throws IOException {
            // startxref must give the byte position of the xref keyword, which is the count
            // written before the table.
            long xref = written;
            // Entry 0 is the free-list head with generation 65535. /Size counts it too, so two
            // pages (8 objects) give 9.
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (long offset : offsets) {
                // Each entry is exactly 20 bytes: a ten-digit offset, space, 00000, space, n,
                // space and newline.
                table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root ").append(root)
                    .append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            text(table.toString());
        }
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least maxWidth x maxHeight
     * when it is larger.
     */
    private Bitmap decodeForPage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while both halved sides still reach their limits. For 4000x3000
        // against 1046x1380: 2000 and 1500 both pass, so the size becomes 2. Then 1000 < 1046
        // stops the loop, and the image decodes at 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Returns null when the file is missing or is not an image; writePdf treats that as a
        // failure.
        return BitmapFactory.decodeFile(path, options);
    }

    private void close(FileOutputStream fos) {
        if (fos != null) {
            try {
                // A failed close is only logged, so it does not change the caller's result.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
