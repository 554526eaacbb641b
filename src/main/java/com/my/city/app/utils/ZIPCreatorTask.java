package com.my.city.app.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.image.MediaObject;
import com.my.city.app.Print;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the picked media into zipPath in the background. Each file goes in under its media name
 * (or its own file name); the names, comma separated, are kept in attachmentNames and put in the
 * input under "zip_files". The result is the input as text, or null when there is no media to zip.
 */
public class ZIPCreatorTask extends AsyncTask<Void, Void, String> {
    public StringBuilder attachmentNames = new StringBuilder();
    protected final Context context;
    protected final JSONObject input;
    protected final List<MediaObject> mediaObjects;
    protected final String zipPath;
    protected final boolean keepOriginals;
    protected final boolean silent;

    public ZIPCreatorTask(Context context, JSONObject input, List<MediaObject> mediaObjects, String zipPath, boolean keepOriginals, boolean silent) {
        this.context = context;
        this.input = input;
        this.mediaObjects = mediaObjects;
        this.zipPath = zipPath;
        this.keepOriginals = keepOriginals;
        this.silent = silent;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (mediaObjects == null || mediaObjects.isEmpty()) return null;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (MediaObject media : mediaObjects) {
                File file = new File(media.getMediaPath());
                if (!file.exists()) continue;
                String name = media.getMediaName() != null && media.getMediaName().length() > 0 ? media.getMediaName() : file.getName();
                out.putNextEntry(new ZipEntry(name));
                try (FileInputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
                out.closeEntry();
                if (attachmentNames.length() > 0) attachmentNames.append(",");
                attachmentNames.append(name);
            }
        } catch (Exception e) {
            Print.printMessage(e);
            return null;
        }
        if (attachmentNames.length() == 0) return null;
        try {
            if (input != null) {
                input.put("zip_files", new File(zipPath).getName());
                return input.toString();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
