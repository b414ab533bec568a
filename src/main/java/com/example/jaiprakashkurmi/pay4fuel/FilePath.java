/*
 * Turns the Uri of a picked image into a file-system path: file Uris give their path directly, and
 * content Uris are looked up in the media store's DATA column.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePath {

    // The file path of a picked image, or null where the Uri names no file on this device.
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // The finally closes the cursor whether or not a row was found, including when
                // getColumnIndexOrThrow throws because the DATA column is absent.
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
