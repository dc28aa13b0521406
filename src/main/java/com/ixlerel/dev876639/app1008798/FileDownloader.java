/*
 * Runs each download on the IntentService worker thread. It broadcasts DOWNLOADING, opens the
 * connection and rejects a non-200 status or a refused content type. It then copies the body into
 * the file, sending PROGRESS at most once every half second. The cancelled flag, set by onDestroy,
 * is tested between reads; on a stop or an IOException the partial file is deleted.
 */
package com.ixlerel.dev876639.app1008798;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH with an HTTP GET that sends ACCEPT_HEADER, one intent at a time on
 * its worker thread. It broadcasts DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR, each with
 * the start intent's extras. An error status or a MIME type in UNACCEPTABLE_MIME_TYPES is an ERROR
 * with a message; a failed or stopped download leaves no file behind.
 */
public class FileDownloader extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev876639.app1008798.extra.";
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    // Set when the service is stopped while a download runs.
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // TO_PATH must be set: a null path makes the File constructor throw before any broadcast.
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
        ArrayList<String> refusedTypes = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        send(broadcast(intent, "DOWNLOADING"));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA + "FROM_URI")).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any other code, 206 included, is an ERROR sent before the file is opened.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                sendError(intent, "HTTP status " + status);
                return;
            }
            String type = connection.getContentType();
            if (type != null && refusedTypes != null
                    && refusedTypes.contains(type.split(";")[0].trim().toLowerCase())) {
                sendError(intent, "Refused content type " + type);
                return;
            }
            // This is -1 when the server gives no length, and it is sent as it is in TOTAL_BYTES.
            long total = connection.getContentLength();
            long done = 0;
            // Starting at 0 makes the first chunk always send PROGRESS.
            long lastProgress = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                int count;
                // The cancelled flag is tested before each read, so a stop ends the copy before
                // the next read starts.
                while (!cancelled && (count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = now;
                        send(broadcast(intent, "PROGRESS")
                                .putExtra(EXTRA + "PROGRESS_BYTES", done)
                                .putExtra(EXTRA + "TOTAL_BYTES", total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped copy leaves a partial file, which is removed here.
            if (cancelled) {
                file.delete();
                send(broadcast(intent, "CANCELLED"));
                return;
            }
            send(broadcast(intent, "DOWNLOADED"));
        } catch (IOException e) {
            // Deleting a file that was never created just returns false.
            file.delete();
            sendError(intent, e.toString());
        } finally {
            // Reached on every path, the early returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendError(Intent intent, String message) {
        send(broadcast(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private Intent broadcast(Intent intent, String name) {
        Intent broadcast = new Intent(BROADCAST + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries every start extra, such as FROM_URI and TO_PATH, so a receiver can match the
        // broadcast to its download.
        broadcast.putExtras(intent);
        return broadcast;
    }

    private void send(Intent broadcast) {
        // Local broadcasts stay inside the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
