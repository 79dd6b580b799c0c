package com.weltetia.cloud.jbox.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The kind of a file, from its name's extension: a MIME type to open it with, and a type code.
 */
public class FileType {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_DOC = 4;
    public static final int TYPE_XLS = 5;
    public static final int TYPE_PPT = 6;
    public static final int TYPE_PDF = 7;
    public static final int TYPE_TXT = 8;
    public static final int TYPE_ZIP = 9;
    public static final int TYPE_APK = 10;

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** "image/jpeg", "text/plain", ..., or any type when unknown. */
    public static String getMimeType(String name) {
        String ext = extension(name);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            if (ext.equals("txt")) {
                return "text/plain";
            } else if (ext.equals("apk")) {
                return "application/vnd.android.package-archive";
            }
            return "*/*";
        }
        return mime;
    }

    public static int getTypeInt(String name) {
        String ext = extension(name);
        if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return TYPE_PICTURE;
        } else if (ext.matches("mp3|wav|wma|aac|amr|flac|ogg|m4a")) {
            return TYPE_MUSIC;
        } else if (ext.matches("mp4|3gp|avi|rmvb|mkv|flv|mov|wmv")) {
            return TYPE_VIDEO;
        } else if (ext.matches("doc|docx")) {
            return TYPE_DOC;
        } else if (ext.matches("xls|xlsx")) {
            return TYPE_XLS;
        } else if (ext.matches("ppt|pptx")) {
            return TYPE_PPT;
        } else if (ext.equals("pdf")) {
            return TYPE_PDF;
        } else if (ext.equals("txt")) {
            return TYPE_TXT;
        } else if (ext.matches("zip|rar|7z")) {
            return TYPE_ZIP;
        } else if (ext.equals("apk")) {
            return TYPE_APK;
        }
        return TYPE_OTHER;
    }

    /** Documents: Word, Excel, PowerPoint, PDF and text files. */
    public static boolean isDocument(int type) {
        return type >= TYPE_DOC && type <= TYPE_TXT;
    }
}
