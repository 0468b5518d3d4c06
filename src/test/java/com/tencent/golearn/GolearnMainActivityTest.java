/*
 * Robolectric tests of GolearnMainActivity and InstallApk, seen from the game engine's side and
 * the system's side. The engine's messages arrive as printed UnitySendMessage lines, so
 * captureEngine redirects standard output into a buffer before each test, restore puts it back
 * afterwards, and sent drains whatever arrived since its last call. Permission answers are fed in
 * by request code, installs are read back as started activities, and storage, the installed
 * package and the clipboard are set through shadows.
 */
package com.tencent.golearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GolearnMainActivityTest {
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureEngine() {
        stdout = System.out;
        // Autoflush, so each printed line is in the buffer as soon as it is written.
        System.setOut(new PrintStream(engine, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private String sent() {
        String text = engine.toString();
        engine.reset();
        return text;
    }

    private static void answer(GolearnMainActivity activity, int code, int result) {
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);  // the system's answer ends the request
        // Answers with a single result and an empty name array; the cases below vary only the code
        // and that result.
        activity.onRequestPermissionsResult(code, new String[0], new int[]{result});
    }

    private GolearnMainActivity start(Intent intent) {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();  // roots of an earlier test's storage
        // setup runs the activity up to resumed, so its start-up messages are already printed when
        // start returns.
        return Robolectric.buildActivity(GolearnMainActivity.class, intent).setup().get();
    }

    @Test
    public void startAndDeepLinkReachTheEngine() {
        start(null);
        // A plain start sends onCreate and then onResume, and nothing else.
        assertEquals("UnitySendMessage GameStart JavaMsg MainActivity onCreate\n"
                + "UnitySendMessage GameStart JavaMsg MainActivity onResume\n", sent());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("golearn://open?key1=hello")));
        // The key1 value of the deep link reaches the engine twice, as JavaMsg and as XGPushMsg,
        // after the start-up lines.
        assertTrue(sent().endsWith("UnitySendMessage GameStart JavaMsg hello\n"
                + "UnitySendMessage GameStart XGPushMsg hello\n"));
    }

    @Test
    public void permissionResultsReachTheirCallbacks() {
        GolearnMainActivity activity = start(null);
        // Returns false and asks for the camera, which is not granted yet. The strings P, M and R
        // given here reappear in the engine messages below: P first, then M on a grant and, for
        // most codes, R on a denial.
        assertFalse(activity.GetRecordPermission(Manifest.permission.CAMERA, "P", "M", 106, "R"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.GetRecord(Manifest.permission.CAMERA));
        assertFalse(activity.GetRecordStat(Manifest.permission.CAMERA));
        // Ends the pending request, as an answer would, so the next call can ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.GetRecordPower(Manifest.permission.RECORD_AUDIO);
        assertEquals(RecordPermission.requestPermissionCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        // with the follow-up permissions missing, 100, 101 and 104 ask for them and answer nothing
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        for (int code : new int[]{100, 101, 104}) {
            sent();
            answer(activity, code, granted);
            assertEquals("", sent());
            // The follow-up request reuses the same request code.
            assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        }
        // With every permission the answers need now granted, each code sends exactly one message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.GetRecord(Manifest.permission.CAMERA));
        // For example, 108 answers P M 1 on a grant and P M 0 on a denial, while 11001 goes to
        // PrivacySettingPrefab instead of P.
        String[][] cases = {
                // code, granted answer, denied answer
                {"100", "P M ", "P R "}, {"101", "P M ", "P R "}, {"102", "P M ", "P R "},
                {"103", "P M ", "P R "}, {"104", "P M ", "P R "}, {"106", "P M ", "P R "},
                {"108", "P M 1", "P M 0"}, {"109", "P M ", "P R "}, {"111", "P M 1", "P M 3"},
                {"11001", "PrivacySettingPrefab BtnState ", "PrivacySettingPrefab BtnUnState "}};
        for (String[] c : cases) {
            int code = Integer.parseInt(c[0]);
            answer(activity, code, granted);
            // The code is the assertion message, so a failure names its case.
            assertEquals(c[0], "UnitySendMessage " + c[1] + "\n", sent());
            answer(activity, code, denied);
            assertEquals(c[0], "UnitySendMessage " + c[2] + "\n", sent());
        }
        // an interrupted request answers with no results: a denial
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertEquals("UnitySendMessage P R \n", sent());
        // 110 answers for the microphone, then for the camera (granted already) under CameraResult
        answer(activity, 110, denied);
        // Two lines: the denied microphone as P M 3, then the camera, granted already, as 1 under
        // CameraResult, which remains the stored method name.
        assertEquals("UnitySendMessage P M 3\nUnitySendMessage P CameraResult 1\n", sent());
        assertEquals("CameraResult", activity.recordPermission.methodName);
    }

    @Test
    public void sdcardDirFollowsTheMountState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // When mounted, both helpers give the external storage directory; when unmounted, both
        // give an empty string, not null.
        assertEquals(Environment.getExternalStorageDirectory().toString(), GolearnMainActivity.GetAndroidSDcardDir());
        assertEquals(GolearnMainActivity.GetAndroidSDcardDir(), InstallApk.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", GolearnMainActivity.GetAndroidSDcardDir());
        assertEquals("", InstallApk.getSDPath());
    }

    private Intent nextInstall() throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, because the install may start its
        // activity after InstallApkByJar returns; null means nothing started, which the
        // absent-file checks rely on.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private File copy(String name, File dir) throws Exception {
        File file = new File(dir, name);
        // Copies a bundled test resource from /golearn/, replacing any earlier copy with the same
        // name.
        try (InputStream in = getClass().getResourceAsStream("/golearn/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void ordinaryInstallViewsTheApkThroughTheProvider() throws Exception {
        start(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = copy("new.apk", Environment.getExternalStorageDirectory());
        GolearnMainActivity.InstallApkByJar(apk.getPath(), "ordinary");
        Intent intent = nextInstall();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The APK is offered as a content URI under the app's FileProvider authority, typed as an
        // Android package, with read access granted to the receiver.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.tencent.golearn.fileProvider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A path with no file behind it starts no activity.
        GolearnMainActivity.InstallApkByJar(new File(apk.getParent(), "missing.apk").getPath(), "ordinary");
        assertNull(nextInstall());
    }

    @Test
    public void smartInstallPatchesTheInstalledApk() throws Exception {
        GolearnMainActivity activity = start(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStorageDirectory();
        File patch = copy("new.patch", dir);
        File corrupt = copy("new.apk", dir);
        ApplicationInfo installed = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo("com.tencent.golearn").applicationInfo;
        // The installed APK's source points at a file that doesn't exist, so the patch has nothing
        // to apply to.
        installed.sourceDir = new File(dir, "gone.apk").getPath();
        assertFalse(new InstallApk(activity, patch.getPath(), "smart").install());
        installed.sourceDir = copy("old.apk", dir).getPath();
        // With a real old APK in place, a nonexistent patch path and a file that is an APK rather
        // than a patch both fail.
        assertFalse(new InstallApk(activity, new File(dir, "none").getPath(), "smart").install());
        assertFalse(new InstallApk(activity, corrupt.getPath(), "smart").install());
        GolearnMainActivity.InstallApkByJar(patch.getPath(), "smart");
        Intent intent = nextInstall();
        assertNotNull(intent);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File made = new File(activity.getFilesDir(), "tencent/QQGame/golearn/loearn.apk");  // private to the app
        // The patched result must equal new.apk byte for byte, and nothing is written under
        // tencent on external storage.
        assertFalse(new File(dir, "tencent").exists());
        // new.apk is copied to the cache only to read its bytes for the comparison.
        assertArrayEquals(Files.readAllBytes(copy("new.apk", RuntimeEnvironment.getApplication().getCacheDir()).toPath()),
                Files.readAllBytes(made.toPath()));
    }

    @Test
    public void clipboardRoundTrips() {
        start(null);
        assertEquals("", GolearnMainActivity.getTextFromClipboard());
        GolearnMainActivity.copyTextToClipboard("lesson 3");
        assertEquals("lesson 3", GolearnMainActivity.getTextFromClipboard());
    }
}
