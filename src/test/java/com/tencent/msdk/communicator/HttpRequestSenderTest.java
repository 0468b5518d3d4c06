/*
 * Runs a local HTTP server that decrypts each request body with AES, records method, path and
 * plain text, and echoes the text back prefixed with "re:". Five requests go through the sender: a
 * normal one, one the server fails, one to a port with nothing listening, one with command id
 * 2020, and a last normal one. The test pumps the main looper until all five answers arrive, then
 * checks what the server saw, what the listener got and in which order.
 */
package com.tencent.msdk.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.beacon.event.open.BeaconReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestSenderTest {
    @Test
    public void requestsArePostedEncryptedAndAnsweredOnTheMainThread() throws Exception {
        // The handler runs on the server's own thread, so this log must tolerate adds from it
        // while the test thread reads.
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(new byte[0]), "AES"));
        server.createContext("/", exchange -> {
            String body;
            try {
                // A body that does not decrypt is logged as the exception text, which would fail
                // the comparison of received bodies below.
                body = new String(cipher.doFinal(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = e.toString();
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] reply = ("re:" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> answers = new ArrayList<>();
        HttpRequestSender sender = new HttpRequestSender(new ResponseListener() {
            @Override
            public void onSuccess(String response, int extra, int cmdId) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answers.add("ok " + cmdId + " " + response);
            }

            @Override
            public void onFailure(String url, int result, int cmdId) {
                answers.add("fail " + cmdId + " " + url + " " + result);
            }
        });
        sender.sendRequest(base + "/a", "{\"n\":1}", 1);
        sender.sendRequest(base + "/fail", "{\"n\":2}", 2);
        // Nothing listens on port 1, so the connection fails and the listener reports result -2
        // without the server seeing anything.
        sender.sendRequest("http://127.0.0.1:1/", "{}", 3);
        // Command id 2020 never reaches the server; its answer is the request body itself, without
        // the "re:" prefix.
        sender.sendRequest(base + "/b", "{\"n\":4}", 2020);
        sender.sendRequest(base + "/c", "{\"n\":5}", 5);
        // Up to 400 rounds of 25 ms, about ten seconds; idling the main looper runs the callbacks
        // the sender posted there.
        for (int i = 0; i < 400 && answers.size() < 5; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        assertEquals(List.of("POST /a {\"n\":1}", "POST /fail {\"n\":2}", "POST /c {\"n\":5}"), received);
        assertEquals(List.of("ok 1 re:{\"n\":1}", "fail 2 " + base + "/fail 500", "fail 3 http://127.0.0.1:1/ -2",
                "ok 2020 {\"n\":4}", "ok 5 re:{\"n\":5}"), answers);
        assertTrue(BeaconReport.getInstance().events.get(0).startsWith("WGAddTask true"));
    }
}
