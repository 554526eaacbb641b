package com.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.my.city.app.Print;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reads picked or captured images: their file path, and bitmaps scaled down to a requested size.
 */
public class ImageUtils {

    /**
     * Decodes the image at the path, sampled down toward width x height. The name is that of the
     * media object; the type and the flag are kept for the media's own conversion when it is sent.
     */
    public static Bitmap getBitmap(Context context, String path, MediaConvertType convertType,
                                   boolean keepRatio, String name, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Print.log(e);
            return null;
        }
    }

    /**
     * Scales the bitmap down so that it fits in width x height, keeping its aspect ratio.
     */
    public static Bitmap decodeSampledBitmap(Bitmap bitmap, String path, int width, int height,
                                             MediaConvertType convertType) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The file path of a picked image: the media store's data column, or a copy of the content in
     * the cache dir when the provider gives no path.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = getRealPathFromURI(context, uri.toString());
        if (path != null) {
            return path;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File file = new File(context.getCacheDir(), "IMG" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Print.log(e);
            return null;
        }
    }

    public static String getRealPathFromURI(Context context, String contentUri) {
        Uri uri = Uri.parse(contentUri);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0 && outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
