/*
 * Fetches the body at one address on a background thread and decodes it as UTF-8; onPostExecute
 * then gets that text, or an empty string on any failure.
 */
package com.my.city.app.utils;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the text at an address in the background; the caller reads it in onPostExecute
 * (empty when the download failed).
 */
public class DownloadTask extends AsyncTask<String, Void, String> {
    protected final FragmentActivity activity;

    public DownloadTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first address is read; calling with none throws here and also ends in the
            // empty result.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoding the whole body at once keeps a multi-byte character from being split
                // across two 8 KB reads.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Print.log(e);
            return "";
        } finally {
            // Runs on success and failure alike; the null check covers a bad address, which fails
            // before any connection exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
