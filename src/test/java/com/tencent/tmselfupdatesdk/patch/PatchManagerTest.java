/*
 * Follows the SDK patch flow against a local server. A POST asks for a patch and gets back a URL
 * and an MD5, and a GET on that URL returns the patch bytes. The test checks several cases. A
 * wrong MD5 discards the download. Requests are held back by the stored last-success time, today's
 * request count and the network state. A matching download is kept and its MD5 saved. Failed
 * loads, altered files and run exceptions delete the patch and are each reported. Reports are
 * counted by event name in the BeaconReport singleton.
 */
package com.tencent.tmselfupdatesdk.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.tmassistantbase.common.SdkSettings;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.util.GlobalContext;
import com.tencent.tmassistantbase.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read by the server thread while the test changes it, hence volatile.
     */
    private volatile String offeredMd5;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches the event name followed by a space, so one name cannot count a longer one that
     * shares its prefix.
     */
    private long reports(String event) {
        return BeaconReport.getInstance().events.stream().filter(e -> e.startsWith(event + " ")).count();
    }

    @Test
    public void patchIsRequestedFetchedCheckedAndLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] patch = "a patch of the SDK".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 was requested, so the base URL uses the port actually bound; the offer points
        // back to this same server.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // GETs receive the raw patch bytes; POSTs are decoded, recorded and answered with an
            // offer.
            byte[] body = patch;
            if (exchange.getRequestMethod().equals("POST")) {
                Request request = JceStruct.fromByteArray(exchange.getRequestBody().readAllBytes(), Request.class);
                // Records the command and the SDK name, version name, version code and build
                // number from the request head.
                requests.add(request.head.cmd + " " + request.head.sdkInfo.name + " " + request.head.sdkInfo.versionName
                        + " " + request.head.sdkInfo.versionCode + " " + request.head.sdkInfo.builderNum);
                GetHotSdkUpdateResponse offer = new GetHotSdkUpdateResponse();
                offer.patchUrl = base + "/patch";
                offer.patchMd5 = offeredMd5;
                Response response = new Response();
                response.body = offer.toByteArray();
                body = response.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GlobalContext.getInstance().setContext(app);
        SdkSettings.getInstance().putString(SdkSettings.KEY_SERVER_URL, base + "/");
        // Holds the same bytes as the served patch, giving the correct MD5 and later the dex path
        // of a PatchInfo.
        File probe = File.createTempFile("patch", ".dex");
        Files.write(probe.toPath(), patch);
        // Cannot match the patch's MD5, so the first download must be rejected.
        offeredMd5 = "0123";
        PatchManager manager = PatchManager.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("TMSDKPrefer", 0);

        // no patch yet: the built-in SDK asks; a wrong MD5 keeps nothing
        assertNull(manager.getPatchInfo(app));
        // The request runs in the background; getPatchInfo returns null at once and the failure
        // report is awaited.
        await(() -> reports("downloadPatchFailed") == 1);
        assertEquals(List.of("GetHotSdkUpdate selfUpdate 3.0.9 3071 2021"), requests);
        File patchFile = new File(manager.getPatchFilePath());
        assertFalse(patchFile.exists());

        // requests stop within ten minutes of a success, and past the daily limit
        manager.getPatchInfo(app);
        // Clearing the last-success time lifts the ten-minute block, but a count of 3 for today
        // still blocks the request, while 2, set below, does not.
        prefs.edit().putLong("key_last_request_patch_success_time", 0).putInt("key_today_request_patch_times", 3).commit();
        manager.getPatchInfo(app);
        // Gives a background request time to reach the server if one were sent.
        Thread.sleep(300);
        assertEquals(1, requests.size());
        prefs.edit().putInt("key_today_request_patch_times", 2).commit();
        // With no active network the request is skipped even though the count now allows one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.getPatchInfo(app);
        Thread.sleep(300);
        assertEquals(1, requests.size());
        // Restores a connected Wi-Fi network so the next call can reach the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));

        // an offered patch with its MD5 is stored, and the next call tries to load it
        offeredMd5 = Md5Util.getFileMd5(probe.getPath());
        // The offered MD5 now matches, so the download is kept at the patch path and its MD5
        // stored in preferences.
        manager.getPatchInfo(app);
        await(patchFile::exists);
        assertEquals(2, requests.size());
        assertEquals(offeredMd5, prefs.getString("key_patch_md5", ""));
        // With a stored patch this call tries to load it and still returns null.
        assertNull(manager.getPatchInfo(app));
        await(() -> reports("loadPatchException") == 1);  // DexClassLoader loads no class on the JVM: the load fails
        // The failed load removes the patch file.
        assertFalse(patchFile.exists());

        // Other bytes at the patch path no longer match the stored MD5; the check happens within
        // the call, so no waiting is needed.
        Files.write(patchFile.toPath(), "another file".getBytes());
        assertNull(manager.getPatchInfo(app));
        assertFalse(patchFile.exists());
        assertEquals(1, reports("loadPatchFailWrongMd5"));

        // Failed versions are keyed as versionCode-buildNo, e.g. 3080 and 7 give "3080-7".
        PatchInfo info = new PatchInfo();
        info.versionCode = 3080;
        info.buildNo = 7;
        info.dexPath = probe.getPath();
        manager.markPatchFailed(info);
        // Marking twice still yields a single runPatchException report and deletes the dex file.
        manager.markPatchFailed(info);
        assertTrue(info.hasException);
        assertFalse(probe.exists());
        assertTrue(manager.getExceptionVersions().contains("3080-7"));
        assertEquals(1, reports("runPatchException"));
        manager.reportPatchOnce(info, "test");
        // The first report stores today's date under a per-version key in the background; the
        // second call finds it and sends no second patchInUse.
        await(() -> PatchManager.getToday().equals(SdkSettings.getInstance().getString(manager.buildVersionKey(3080, 7), "")));
        manager.reportPatchOnce(info, "test");
        Thread.sleep(200);
        assertEquals(1, reports("patchInUse"));
        server.stop(0);
    }
}
