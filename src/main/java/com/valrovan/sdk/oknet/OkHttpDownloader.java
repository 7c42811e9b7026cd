/*
 * download asks for the file from startPoint on and, on okhttp's callback thread, writes the body
 * into the destination at that offset. pause cancels the call, and a later download from the byte
 * count already saved carries on. The listener first gets onPreExecute, then an update after each
 * chunk and a final update with done set to true, or it gets onError.
 */
package com.valrovan.sdk.oknet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Resumable download on okhttp: asks for the bytes from a start point on (Range) and writes them into
 * the destination from that point, reporting progress to a listener.
 */
public class OkHttpDownloader {

    public interface ProgressListener {
        /** @param bytesRead bytes read by this download, from its start point on */
        void update(long bytesRead, boolean done);

        void onError(String msg);

        /** @param contentLength length of the part being downloaded */
        void onPreExecute(long contentLength);
    }

    public static class ProgressDownloader {
        private static final OkHttpClient CLIENT = new OkHttpClient();

        private final String url;
        private final File destination;
        private final ProgressListener listener;
        /**
         * Holds the latest call; each download replaces it, so pause cancels only the most recent
         * one.
         */
        private Call call;

        public ProgressDownloader(String url, File destination, ProgressListener listener) {
            this.url = url;
            this.destination = destination;
            this.listener = listener;
        }

        public void download(final long startPoint) {
            call = CLIENT.newCall(new Request.Builder().url(url)
                    .header("Range", "bytes=" + startPoint + "-").build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // a paused download is no error
                    if (!call.isCanceled()) {
                        listener.onError(e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        save(response, startPoint);
                    } catch (IOException e) {
                        // Cancelling mid-stream makes the read throw; this check keeps a pause
                        // silent here too.
                        if (!call.isCanceled()) {
                            listener.onError(e.getMessage());
                        }
                    }
                }
            });
        }

        public void pause() {
            if (call != null) {
                call.cancel();
            }
        }

        private void save(Response response, long startPoint) throws IOException {
            ResponseBody body = response.body();
            try {
                // Any non-2xx status becomes an IOException and so reaches onError, unless the
                // call was cancelled.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // This is the length of this part only, or -1 when the server sends no length.
                listener.onPreExecute(body.contentLength());
                long read = 0;
                RandomAccessFile out = new RandomAccessFile(destination, "rw");
                try {
                    // Cuts the file to startPoint so bytes from an earlier, longer attempt do not
                    // linger past the new data. A file shorter than startPoint is extended
                    // instead.
                    out.setLength(startPoint);
                    out.seek(startPoint);
                    InputStream in = body.byteStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        // read counts from startPoint: resuming at 1000 and reading 500 bytes
                        // reports 500, not 1500.
                        read += n;
                        listener.update(read, false);
                    }
                } finally {
                    out.close();
                }
                // This is sent only after the whole body was written and the file closed; a failed
                // read skips it.
                listener.update(read, true);
            } finally {
                body.close();
            }
        }
    }
}
