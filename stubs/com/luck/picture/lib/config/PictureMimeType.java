// Stand-in for com.luck.picture.lib (PictureSelector v2.2.x, support-library build; not served):
// media kinds and mime types worked out from file names.
package com.luck.picture.lib.config;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PictureMimeType {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/avi");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("wmv", "video/x-ms-wmv");
        TYPES.put("flv", "video/x-flv");
        TYPES.put("mpg", "video/mpeg");
        TYPES.put("mpeg", "video/mpeg");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("amr", "audio/amr");
        TYPES.put("aac", "audio/aac");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("flac", "audio/flac");
    }

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** 1 image, 2 video, 3 audio by the mime prefix; 0 for any other type. */
    public static int isPictureType(String mimeType) {
        if (mimeType == null) {
            return 0;
        }
        String type = mimeType.toLowerCase(Locale.US);
        if (type.startsWith("image/")) {
            return ofImage();
        } else if (type.startsWith("video/")) {
            return ofVideo();
        } else if (type.startsWith("audio/")) {
            return ofAudio();
        }
        return 0;
    }

    /** Mime type by the file's extension; "application/octet-stream" when unknown. */
    public static String fileToType(File file) {
        String type = null;
        if (file != null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                type = TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isImageGif(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image/gif");
    }
}
