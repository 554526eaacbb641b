/*
 * Runs the extraction on a new plain thread after setZipFilePath and setCallback have been called.
 * Each entry is copied into the cache dir under its own entry name. Success is posted back through
 * a main-looper Handler, so the callback may touch views.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.city.app.Print;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file (the media of a report saved offline) into the app's cache dir, off the main
 * thread, and tells the callback on the main thread when it is done.
 */
public class UnZipFiles {

    public interface Callback {
        void onSuccess();
    }

    private final Context context;
    private Callback callback;
    private String zipFilePath;

    public UnZipFiles(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs only if every entry was written; any exception is logged and
                // nothing is reported to the caller.
                if (unzip() && callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        }).start();
    }

    private boolean unzip() {
        // Entry paths are taken relative to the cache dir, and a file with the same name is
        // overwritten.
        File dir = context.getCacheDir();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the folders of an entry whose directory entry is missing or comes later
                // in the archive.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int read;
                    // Each read returns bytes of the current entry only, and -1 at its end, so the
                    // loop copies one entry through the 8 KB buffer.
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Print.log(e);
            return false;
        }
    }
}
