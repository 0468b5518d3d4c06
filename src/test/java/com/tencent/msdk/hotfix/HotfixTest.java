/*
 * Serves a real library file as a patch from a local HTTP server whose check answer, injected
 * failures and ranged replies the test controls, then walks the hot-fix flow through several
 * loads. It starts with a recorded patch that is not a library, resumes a partial download from a
 * check answer, loads the fetched patch, retries failed fetches and prunes old files, rejects bad
 * offers, and ends with a rollback. Each new load clears the loader's loaded flag by reflection
 * first.
 */
package com.tencent.msdk.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.golearn.GolearnMainActivity;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;
import com.tencent.msdk.tools.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HotfixTest {
    /**
     * The server thread writes the request log and reads the two volatile fields, which the test
     * changes between steps.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String checkAnswer = "{}";
    private volatile int failures;

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds, as the checks and downloads run on
        // background threads.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a check answer offering one patch with its name, URL, MD5 and version.
     */
    private static String offer(String name, String url, String md5, int version) {
        return "{\"patch_so_name\":\"" + name + "\",\"patch_so_url\":\"" + url + "\",\"patch_so_md5\":\"" + md5
                + "\",\"patch_so_version\":" + version + "}";
    }

    @Test
    public void patchIsCheckedDownloadedVerifiedLoadedAndRolledBack() throws Exception {
        // The library from the JVM's library path serves as the patch, so its MD5 matches what is
        // offered.
        File lib = new File(System.getProperty("java.library.path"), "libMSDKSystem.so");
        byte[] core = Files.readAllBytes(lib.toPath());
        String md5 = MD5Util.encodeFile2HexStr(lib.getPath()).toUpperCase();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            byte[] body = exchange.getRequestURI().getPath().equals("/check") ? checkAnswer.getBytes() : core;
            requests.add(exchange.getRequestURI().getPath() + " " + range
                    + " " + new String(exchange.getRequestBody().readAllBytes()));
            int status = 200;
            // While failures is positive each non-check request takes one off and gets 500; check
            // requests are never failed.
            if (failures > 0 && !exchange.getRequestURI().getPath().equals("/check")) {
                failures--;
                status = 500;
            } else if (range != null && !range.equals("bytes=0-")) {
                // For Range bytes=100- the non-digits are stripped to give 100, so the reply is
                // the file from byte 100 with status 206; bytes=0- gets the whole file with 200.
                body = Arrays.copyOfRange(core, Integer.parseInt(range.replaceAll("\\D", "")), core.length);
                status = 206;
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The config is a static field that stays null until the manager loads it once from the
        // app.
        Properties config = ReflectionHelpers.getStaticField(ConfigManager.class, "config");
        if (config == null) {
            ConfigManager.getMSDKEnv(RuntimeEnvironment.getApplication());
            config = ReflectionHelpers.getStaticField(ConfigManager.class, "config");
        }
        config.setProperty("MSDK_HOTFIX_URL", base + "/check");
        // Pointing the native library folder at the real file lets the loader find its system
        // copy.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = lib.getParent();
        File patchDir = new File(HotfixUtil.getPatchDir());
        HotfixUtil.cleanOldFiles();  // no patch folder yet: nothing to clean
        patchDir.mkdirs();
        // a recorded patch with its right MD5 that is not a library
        File junk = new File(patchDir, "libMSDKSystem_1.so");
        Files.write(junk.toPath(), "junk".getBytes());
        SoUpdateInfo junkInfo = new SoUpdateInfo();
        junkInfo.setSoName(junk.getName());
        junkInfo.setSoMD5(MD5Util.encodeFile2HexStr(junk.getPath()).toUpperCase());
        junkInfo.setSoVersion(1);
        HotfixConfig hotfix = HotfixConfig.getInstance();
        hotfix.saveTargetSoInfo(junkInfo);

        // the SDK start tries it through its copy, drops the copy and the target, loads the system copy
        Robolectric.buildActivity(GolearnMainActivity.class).setup();
        SoLoader loader = SoLoader.getInstance();
        // The log shows the failed try of the copy and ends with the system library loaded; the
        // copy is deleted and the target cleared.
        assertTrue(loader.loadLog.toString().contains("load fail " + HotfixUtil.getSystemLibPath()));
        assertTrue(loader.loadLog.toString().endsWith("loaded " + lib.getPath()));
        assertFalse(new File(HotfixUtil.getSystemLibPath()).exists());
        assertNull(hotfix.getTargetSoInfo().getSoName());
        // The start also sends one request to the server.
        await(() -> requests.size() == 1);

        // the next start does not try it; it checks, and fetches the offered patch by resuming
        Files.write(new File(patchDir, "libMSDKSystem_2.so").toPath(), Arrays.copyOf(core, 100));  // a partial download
        checkAnswer = offer("libMSDKSystem_2.so", base + "/so2", md5, 2);
        requests.clear();
        // Clearing the flag lets loadSo run again; with no target left it makes no new try, so the
        // log still holds one load fail.
        ReflectionHelpers.setField(loader, "loaded", false);
        loader.loadSo();
        assertEquals(1, loader.loadLog.toString().split("load fail").length - 1);
        await(() -> hotfix.getTargetSoInfo().getSoVersion() == 2);
        assertTrue(requests.get(0).startsWith("/check null {"));
        // With no patch loaded the check reports so_versionCode -1.
        assertTrue(requests.get(0).contains("\"so_versionCode\":-1"));
        // The download resumes at byte 100 with an open range, and the joined file equals the
        // source.
        assertEquals("/so2 bytes=100- ", requests.get(1));
        assertArrayEquals(core, Files.readAllBytes(new File(patchDir, "libMSDKSystem_2.so").toPath()));
        assertEquals(0, hotfix.getSoCrashCount());

        // the next load takes the patch, and outside release shows its log
        config.setProperty("MSDK_ENV", "test");
        ReflectionHelpers.setField(loader, "loaded", false);
        loader.loadSo();
        // The loaded patch's version is recorded as current_so_version.
        assertEquals(2, hotfix.getInt("current_so_version", 0));
        assertTrue(loader.loadLog.toString().endsWith("loaded " + HotfixUtil.getSystemLibPath()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // a failed fetch is retried, and old patch files past ten are cleaned
        for (int i = 0; i < 10; i++) {
            assertTrue(new File(patchDir, "old" + i).createNewFile());
            new File(patchDir, "old" + i).setLastModified(1000L * i);
        }
        // Two failures, then success: three download requests, after which pruning leaves ten
        // entries and old0 is gone.
        failures = 2;
        requests.clear();
        loader.onCheckResult(offer("libMSDKSystem_3.so", base + "/so3", md5, 3));
        await(() -> patchDir.list().length == 10);
        assertEquals(3, hotfix.getTargetSoInfo().getSoVersion());
        assertEquals(3, requests.size());
        assertFalse(new File(patchDir, "old0").exists());

        // up to the retry limit, then nothing is recorded; a wrong MD5 records nothing either
        failures = 10;
        requests.clear();
        loader.onCheckResult(offer("libMSDKSystem_4.so", base + "/so4", md5, 4));
        await(() -> requests.size() == 4);
        failures = 0;
        loader.onCheckResult(offer("libMSDKSystem_5.so", base + "/so5", "00", 5));
        await(() -> requests.size() == 5);
        // A name reaching outside the patch folder is not fetched at all, as the request count
        // stays at five.
        loader.onCheckResult(offer("../outside.so", base + "/so6", md5, 6));
        // Waits for an empty task on the manager's executor before the counts below are read.
        HotfixManager.executor.submit(() -> { }).get();
        assertEquals(5, requests.size());
        assertEquals(3, hotfix.getTargetSoInfo().getSoVersion());

        // rollback drops the patch and its target, so the next load is the system copy again
        loader.onCheckResult("{\"rollback\":1}");
        assertFalse(new File(patchDir, "libMSDKSystem_3.so").exists());
        assertNull(hotfix.getTargetSoInfo().getSoName());
        ReflectionHelpers.setField(loader, "loaded", false);
        loader.loadSo();
        // Loading the system copy again records current_so_version as -1.
        assertEquals(-1, hotfix.getInt("current_so_version", 0));
        server.stop(0);
    }
}
