/*
 * Sends a request body by HTTP POST to the server URL from SdkSettings and hands the outcome to a
 * subclass. sendRequest starts a new named thread for each call, and onFinished runs on that
 * thread rather than the caller's, so subclasses act on the result from there. PatchUpdateCallback
 * also uses readAll to drain a download stream.
 */
package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.common.SdkSettings;
import com.tencent.tmassistantbase.util.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a packed request to the update server on a worker thread; onFinished gets the answer
 * with errorCode 0, or null with the HTTP status or -1.
 */
public abstract class NetworkEngine {
    protected abstract void onFinished(byte[] request, byte[] response, int errorCode);

    protected void sendRequest(final byte[] request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] response = null;
                // Stays -1 when an exception comes before any status is read; otherwise it holds
                // the HTTP status, and becomes 0 only once a 200 body has been read.
                int errorCode = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(SdkSettings.getInstance().getServerUrl()).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Connecting and each read may wait up to 15000 ms before throwing, which
                    // lands in the catch below.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(request);
                    }
                    errorCode = conn.getResponseCode();
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        response = readAll(conn.getInputStream());
                        errorCode = 0;
                    }
                } catch (Exception e) {
                    SdkLog.e("NetworkEngine", "request failed: " + e);
                }
                onFinished(request, response, errorCode);
            }
        }, "TMSDK-network").start();
    }

    /**
     * Closes the given stream when done and returns every byte up to the end of the stream; an
     * empty stream gives an empty array.
     */
    public static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
