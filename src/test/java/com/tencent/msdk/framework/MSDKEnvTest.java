/*
 * Starts the demo activity and reads app, screen and device data through the environment
 * singleton, then checks how device ids are fetched from the reporting service, cached on the
 * object and stored in the settings table. The service's readiness flag is switched by hand to
 * make it answer late or never.
 */
package com.tencent.msdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.golearn.GolearnMainActivity;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.framework.tools.MSDKBeaconUtil;
import com.tencent.msdk.framework.tools.SettingDBHelper;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MSDKEnvTest {
    /**
     * Polls up to 200 times at 25 ms, about five seconds, since the ids arrive on another thread.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void environmentComesFromTheStartedApp() {
        GolearnMainActivity activity = Robolectric.buildActivity(GolearnMainActivity.class).setup().get();
        MSDKEnv env = MSDKEnv.getInstance();
        assertEquals(activity, env.currentActivity);
        assertEquals("1.0", env.getAppName());
        assertEquals(1, env.getAppVersonCode());
        assertEquals("1.0.1", env.getAppVersion());
        // Values set on gameInfo take over from those read from the package.
        env.gameInfo.appVersionName = "2.5";
        env.gameInfo.appVersionCode = 7;
        assertEquals("2.5", env.getAppName());
        assertEquals(7, env.getAppVersonCode());
        // Without a declared orientation the direction is 0; sensor landscape gives 2 and reverse
        // portrait gives 1, read afresh from the package manager on each call.
        assertEquals(0, env.getScreenDirection());
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = GolearnMainActivity.class.getName();
        info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        assertEquals(2, env.getScreenDirection());
        info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        assertEquals(1, env.getScreenDirection());
        assertEquals(activity.getResources().getDisplayMetrics().density, env.getScreenDpi(), 0);
        assertEquals(activity.getPackageName(), env.getDeviceInfo().packageName);
        assertTrue(env.getDeviceInfo().screenWidth > 0);
        assertEquals("3.3.22a", env.getMSDKVersion());
        // The permission flag stays false until collecting sensitive info is allowed.
        assertEquals(false, Tencent.permissionGranted);
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        assertEquals(true, Tencent.permissionGranted);
        // Query parameters of the link come back as a name-to-value map.
        Map<String, String> params = env.parseMiniParameters(new Intent(Intent.ACTION_VIEW, Uri.parse("golearn://mini?room=5")));
        assertEquals(Map.of("room", "5"), params);
    }

    @Test
    public void deviceIdsAreFetchedAndKept() throws Exception {
        MSDKEnv env = MSDKEnv.getInstance();
        // A stored matId is returned without asking the service; clearing both the cached field
        // and the setting forces a fetch below.
        SettingDBHelper.save("matId", "stored");
        assertEquals("stored", env.getQimei());
        env.mQimei = "";
        SettingDBHelper.delete("matId");

        BeaconReport service = BeaconReport.getInstance();
        service.qimeiReady = false;  // answers late
        // The first call returns empty at once, yet the fetch carries on, so once the service is
        // ready the issued id lands in the setting and then in the getter.
        assertEquals("", env.getQimei());
        service.qimeiReady = true;
        String issued = service.getQimei().getQimeiOld();
        await(() -> issued.equals(SettingDBHelper.get("matId")));
        await(() -> issued.equals(env.getQimei()));

        service.qimeiReady = false;  // never answers
        // With the timeout shortened and no answer ever coming, the callback reports timeout only,
        // never success.
        MSDKBeaconUtil.sMatIdTimeOut = 1200;
        List<String> outcome = new CopyOnWriteArrayList<>();
        MSDKBeaconUtil.reqMatid(new MSDKBeaconUtil.MatIdCallback() {
            public void onSuccess(String matId) {
                outcome.add("success");
            }

            public void onTimeout() {
                outcome.add("timeout");
            }
        });
        await(() -> outcome.equals(List.of("timeout")));

        assertEquals("", env.getQimei36());  // an empty answer is not kept
        Thread.sleep(200);
        assertEquals("", env.mQimei36);
        service.qimeiReady = true;
        // A later call fetches again and keeps the answer both in the field and in the qimei36
        // setting, apart from the older id.
        env.getQimei36();
        await(() -> service.getQimei().getQimeiNew().equals(env.mQimei36));
        assertEquals(env.mQimei36, SettingDBHelper.get("qimei36"));
        assertNotEquals(env.mQimei36, env.getQimei());
    }
}
