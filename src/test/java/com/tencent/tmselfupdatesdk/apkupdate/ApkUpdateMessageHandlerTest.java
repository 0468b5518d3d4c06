/*
 * Runs the self-update message handler against a local HTTP server that decodes each request. A
 * check-update command answers every listed app with the next version code and asks for an upload.
 * Any other command must carry exactly one apk's file details. Two packages are installed into
 * Robolectric's package manager from small zips built here. Messages with code 5 ask the handler's
 * singleton to check a list of packages, and the listener turns its callbacks into strings. The
 * test then checks the fields sent for one app, the MD5 of its apk minus the last 22 bytes, and
 * the uploaded per-entry CRCs and offsets.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.common.SdkSettings;
import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.CheckUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckUpdateResponse;
import com.tencent.tmassistantbase.jce.FileInfoV2;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.UploadApkRequest;
import com.tencent.tmassistantbase.util.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateMessageHandlerTest {
    /**
     * Written from threads other than the test's, hence copy-on-write lists; results holds
     * "package versionCode" or "failed".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<AppInfoForUpdate> checked = new CopyOnWriteArrayList<>();
    private final List<ApkFileInfo> uploaded = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 200 times at 25 ms, about five seconds, then fails if the condition still does
     * not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a three-entry zip whose contents include the version code, then registers it as
     * installed with sourceDir pointing at it and versionName "v" plus the code, e.g. v10.
     */
    private static File install(String pkg, int versionCode) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"AndroidManifest.xml", "classes.dex", "res/raw/" + pkg}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write((name + versionCode).getBytes());
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    private static void send(int what, Object obj) {
        // The message goes through the handler's queue, so results arrive asynchronously and are
        // awaited.
        ApkUpdateMessageHandler.getInstance().obtainMessage(what, obj).sendToTarget();
    }

    private static UpdateParamInfo param(String pkg) {
        UpdateParamInfo param = new UpdateParamInfo();
        param.packageName = pkg;
        // This flag comes back as the byte actionFlag in the check request, asserted as (byte) 1.
        param.actionFlag = 1;
        return param;
    }

    @Test
    public void appsAreCheckedAndTheirDetailsUploadedOneAtATime() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each body is a serialized Request whose head names the command and whose body holds the
        // inner struct.
        server.createContext("/", exchange -> {
            Request request = JceStruct.fromByteArray(exchange.getRequestBody().readAllBytes(), Request.class);
            Response response = new Response();
            if (request.head.cmd.equals("CheckUpdate")) {
                CheckUpdateResponse answer = new CheckUpdateResponse();
                for (AppInfoForUpdate app : JceStruct.fromByteArray(request.body, CheckUpdateRequest.class).appInfos) {
                    checked.add(app);
                    AppUpdateInfo update = new AppUpdateInfo();
                    update.packageName = app.packageName;
                    // Offering one version higher makes every app updatable, e.g. com.example.a 10
                    // becomes 11, and needUpload asks for its file details.
                    update.versionCode = app.versionCode + 1;
                    update.needUpload = true;
                    answer.appUpdateInfos.add(update);
                }
                response.body = answer.toByteArray();
            } else {
                List<ApkFileInfo> apks = JceStruct.fromByteArray(request.body, UploadApkRequest.class).apkFileInfos;
                // A failure here happens on the server's thread; the test sees it only through the
                // upload count awaited below.
                assertEquals(1, apks.size());  // one apk a request
                uploaded.addAll(apks);
            }
            // Uploads get an empty Response; only check answers carry a body.
            byte[] body = response.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GlobalContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The server bound port 0, so the URL uses the port it actually got.
        SdkSettings.getInstance().putString(SdkSettings.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        File apkA = install("com.example.a", 10);
        install("com.example.b", 20);
        ApkUpdateMessageHandler.getInstance().addListener(new ApkUpdateListener() {
            public void onCheckUpdateSucceed(ArrayList<AppUpdateInfo> infos) {
                infos.forEach(i -> results.add(i.packageName + " " + i.versionCode));
            }

            public void onCheckUpdateFailed(String reason) {
                results.add("failed");
            }
        });

        // An empty list and a list of only uninstalled packages each end in one failure callback.
        send(5, new ArrayList<>());
        send(5, new ArrayList<>(List.of(param("not.installed"))));
        await(() -> results.size() == 2);
        assertEquals(List.of("failed", "failed"), results);
        results.clear();

        // Blank and uninstalled names are skipped; the two installed packages are checked, and the
        // await covers both results and both uploads.
        send(5, new ArrayList<>(List.of(param("com.example.a"), param(""), param("com.example.b"), param("not.installed"))));
        await(() -> results.size() == 2 && uploaded.size() == 2);
        assertEquals(List.of("com.example.a 11", "com.example.b 21"), results);
        AppInfoForUpdate a = checked.get(0);
        // The fields sent for an installed app: name, version code, version name, type 1 and the
        // flag from param.
        assertEquals(Arrays.asList("com.example.a", 10, "v10", 1, (byte) 1), Arrays.asList(a.packageName, a.versionCode,
                a.versionName, a.appType, a.actionFlag));
        byte[] bytes = Files.readAllBytes(apkA.toPath());
        // A zip with no archive comment ends in the 22-byte end-of-central-directory record, so
        // this hashes everything before it, as 32 hex digits.
        String cutEocd = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Arrays.copyOf(bytes, bytes.length - 22))));
        assertEquals(cutEocd, a.cutEocdMd5);

        // Uploads may arrive in either order, so the detail for com.example.a is picked by name.
        ApkFileInfo detail = uploaded.get(0).packageName.equals("com.example.a") ? uploaded.get(0) : uploaded.get(1);
        assertEquals(cutEocd, detail.manifestMd5);
        assertEquals(3, detail.fileInfos.size());
        try (ZipFile zip = new ZipFile(apkA)) {
            int offset = 0;
            // Entries are expected in file order: the first at offset 0, each next one at the
            // following local header.
            for (Map.Entry<String, FileInfoV2> e : detail.fileInfos.entrySet()) {
                // Each digest is the entry's CRC-32 as eight hex digits, as recorded in the zip's
                // directory.
                assertEquals(String.format("%08x", zip.getEntry(e.getKey()).getCrc()), e.getValue().digest);
                assertEquals(offset, e.getValue().offset);
                // Reads four bytes little-endian and compares them with the local-file-header
                // signature, PK\3\4, so the offset must point at a header.
                assertEquals(0x04034b50, bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8
                        | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24);
                // Searching from offset + 4 skips the current signature; after the last entry the
                // result is -1, which goes unused because the loop ends.
                offset = indexOfNextHeader(bytes, offset + 4);
            }
        }
        // Two uploads from two distinct packages, so each app was uploaded once.
        assertEquals(2, uploaded.stream().map(u -> u.packageName).distinct().count());
        server.stop(0);
    }

    /**
     * Returns the index of the next PK\3\4 sequence at or after from, or -1; the bound keeps i + 3
     * inside the array.
     */
    private static int indexOfNextHeader(byte[] bytes, int from) {
        for (int i = from; i < bytes.length - 3; i++) {
            if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 3 && bytes[i + 3] == 4) {
                return i;
            }
        }
        return -1;
    }
}
