package com.selnedor.lib.download;

import com.selnedor.lib.settings.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file of the app's server into a stream, then tells the listener the file's name.
 * The request goes to the server that UpdateService's host field names at the time of the call,
 * so that setting holds for addresses built before it changed.
 */
public class FileDownloader {
    private DownloadListener listener;

    public interface DownloadListener {
        void onDownloadCompleted(String fileName);
    }

    public static class DownloadException extends Exception {
        public DownloadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the file is written; out is closed either way.
     */
    public void download(String name, String url, OutputStream out) throws DownloadException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.url(new URL(url).getFile().substring(1))).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } finally {
                connection.disconnect();
                // Closed on failure too, so the caller never closes it.
                out.close();
            }
        } catch (IOException e) {
            // Malformed addresses are IOExceptions too and end up here.
            throw new DownloadException("download failed: " + url, e);
        }
        if (listener != null) {
            listener.onDownloadCompleted(name);
        }
    }
}
