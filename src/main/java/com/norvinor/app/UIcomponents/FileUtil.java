package com.norvinor.app.UIcomponents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the profile picture: the camera's output Uri, temporary files for the crop, and the
 * file path behind a picked gallery image.
 */
public class FileUtil {
    private final Context context;

    private FileUtil(Context context) {
        this.context = context;
    }

    public static FileUtil getInstance(Context context) {
        return new FileUtil(context);
    }

    /**
     * A content Uri, served by the app's FileProvider, for a new photo file in the app's external
     * Pictures folder. The file itself is left for the camera to write.
     */
    public Uri createImageUri() {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp() + ".jpg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    /**
     * Creates a new empty .jpg file in dir, creating dir first when it is missing.
     */
    public File createImageTempFile(File dir) throws IOException {
        dir.mkdirs();
        return File.createTempFile("IMG_" + timeStamp() + "_", ".jpg", dir);
    }

    /**
     * The file path behind a file or media Uri, or null when the Uri has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(projection[0]);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (IllegalArgumentException e) {
            // the provider has no file path column
        }
        return null;
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }
}
