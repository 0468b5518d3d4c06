/*
 * Runs off the main thread. A task's stored response becomes a 200 success; otherwise post sends
 * the body and turns the reply into an MHttpResponse. Either way the result goes into a Bundle
 * under response, with cmdId as the message's what, which is how HandlerCallback routes it back to
 * the sender.
 */
package com.tencent.msdk.communicator;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.msdk.framework.mlog.MLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HttpTask and posts its outcome to the handler; a task that already holds its
 * response is answered with it and never sent.
 */
class HttpAsyncTask extends AsyncTask<HttpTask, Void, Void> {
    private final Handler handler;
    private final int cmdId;

    HttpAsyncTask(Handler handler, int cmdId) {
        this.handler = handler;
        this.cmdId = cmdId;
    }

    @Override
    protected Void doInBackground(HttpTask... tasks) {
        HttpTask task = tasks[0];
        MHttpResponse response = task.getResponse() != null
                ? new MHttpResponse(true, HttpURLConnection.HTTP_OK, task.getUrl(), task.getResponse())
                : post(task);
        Message msg = handler.obtainMessage(cmdId);
        Bundle data = new Bundle();
        data.putParcelable("response", response);
        msg.setData(data);
        handler.sendMessage(msg);
        return null;
    }

    private static MHttpResponse post(HttpTask task) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setRequestMethod(task.getMethod().name());
            // Connect and read each time out after 15 seconds; a timeout lands in the catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(task.getBody());
            }
            int status = conn.getResponseCode();
            // Any status other than 200 fails with that status and no body, even another 2xx code.
            if (status != HttpURLConnection.HTTP_OK) {
                return new MHttpResponse(false, status, task.getUrl(), null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies 4 KB at a time until the end of the stream, then decodes the collected
                // bytes as UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new MHttpResponse(true, status, task.getUrl(), body.toString("UTF-8"));
        } catch (Exception e) {
            MLog.w(e);
            // Every exception, a malformed URL included, becomes a failure that carries the
            // sender's default error code.
            return new MHttpResponse(false, HttpRequestSender.defaultErrorCode, task.getUrl(), null);
        }
    }
}
