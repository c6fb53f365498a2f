/*
 * Reads an asset as text, maps a file or content URI to a file path, and copies one file to
 * another, with the asset read and the file copy both going through one shared buffered copy loop.
 * Failures do not throw: they print a stack trace and come back as null or false.
 */
package com.nortara.tarotcard.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssetAsString(Context context, String fileName) {
        // Try-with-resources closes the asset stream on every path, including the error return.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding happens only after every byte is collected, so a multi-byte character split
            // across two buffer reads is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Where the user's profile picture is kept.
     */
    public static String getFacebookAvatarPath() {
        return new File(com.ihs.app.framework.b_2.b().getFilesDir(), "avatar.jpg").getPath();
    }

    /**
     * The file path behind a file or media content URI, or null when it has none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the media DATA column is asked for; a null cursor is allowed, because
            // try-with-resources skips closing a null resource.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Other schemes, an empty cursor and a failed query all end here with null.
        return null;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // The target is created or overwritten; if the copy fails partway, false is returned and
        // the partly written target is left in place.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, and only the bytes actually read are written, since
        // the last chunk is usually shorter than 8192.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
