package com.quasario.consumer.maintools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image Uri picked from the gallery into the path of its file.
 */
public class RealPathUtil {

    /**
     * Gallery documents ("image:&lt;id&gt;") are looked up in the media store by id; other Uris as
     * below API 19.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri);
            String mediaId = id.contains(":") ? id.split(":")[1] : id;
            return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{mediaId});
        }
        return getRealPathFromURI_API11to18(context, uri);
    }

    /**
     * A file Uri is its own path; a content Uri is asked for its media store data column. Returns
     * null when the content provider does not know the file.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryPath(context, uri, null, null);
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
