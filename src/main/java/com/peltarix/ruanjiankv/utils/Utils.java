/*
 * Static helpers for text and files: reading an asset as UTF-8, cutting text between markers, and
 * opening a file in another app through the FileProvider.
 */
package com.peltarix.ruanjiankv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * 读取assets中的文本文件; returns "" when it cannot be read.
     */
    public static String getAssetsFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the bytes actually read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Decodes after all the bytes are in, so a multi-byte character split across two
            // 1024-byte reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 截取start与其后第一个end之间的文本; "" when either is missing.
     */
    public static String JieQu(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The search for end begins after start, so end must come later: JieQu("a[b]c", "[", "]")
        // gives from = 1 + 1 = 2, to = 3, and returns "b".
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }

    public static String JieQu(Context context, String text, String start, String end) {
        return JieQu(text, start, end);
    }

    /**
     * 截取marker之前的文本; the whole text when marker is missing.
     */
    public static String JieQuStart(String text, String marker) {
        int index = text.indexOf(marker);
        // Example: JieQuStart("app.apk", ".") gives "app".
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * 截取marker之后的文本; the whole text when marker is missing.
     */
    public static String JieQuEnd(String text, String marker) {
        int index = text.indexOf(marker);
        // Example: JieQuEnd("app.apk", ".") gives "apk"; only the first marker counts.
        return index < 0 ? text : text.substring(index + marker.length());
    }

    /**
     * 打开文件: ACTION_VIEW of its FileProvider URI, typed by its extension.
     */
    public static void openFileNew(Context context, String path) {
        File file = new File(path);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for the provider with this authority.
        Uri uri = FileProvider.getUriForFile(context, "com.peltarix.ruanjiankv.fileprovider", file);
        String name = file.getName();
        // With no dot, lastIndexOf returns -1 and the whole name is taken; "App.APK" yields "apk".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content URI; NEW_TASK allows the start
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
