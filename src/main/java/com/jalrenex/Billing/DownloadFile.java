/*
 * Fetches params[0] with an HTTP GET on the AsyncTask background thread and copies the body into a
 * file named params[1] in the public Downloads folder. Returns true only after the whole body has
 * been copied; an unsuccessful status or any exception returns false.
 */
package com.jalrenex.Billing;

import android.os.AsyncTask;
import android.os.Environment;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// downloads params[0] into the public Downloads folder as params[1], where PrinterActivity prints from
public class DownloadFile extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute();
            if (!response.isSuccessful()) {
                // The body is closed before returning so the connection is released even though
                // nothing is read.
                response.body().close();
                return false;
            }
            // try-with-resources closes both streams even when the copy throws, and the catch
            // below then turns that into false.
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(new File(folder, params[1]))) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 only at end of stream; each pass writes exactly the n bytes just
                // read.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
