package app.navigation;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding, and the files the support mail attaches.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** UTF-8 URL encoding; null stays null. */
    public static String encode(String text) {
        if (text == null)
            return null;
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** UTF-8 URL decoding; null stays null, text that does not decode is returned as it is. */
    public static String decode(String text) {
        if (text == null)
            return null;
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Writes body to path (making its folder); null when it cannot be written. */
    public static File writeFile(Context context, String path, String body) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(body);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
        return file;
    }

    /** A content Uri for a file to attach, through the app's FileProvider ("<package>.fileprovider"). */
    public static Uri getFileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }
}
