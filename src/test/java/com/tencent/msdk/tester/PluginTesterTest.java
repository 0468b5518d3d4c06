/*
 * Checks that the test plugin is copied out of the app's assets and loaded only when the
 * configured API domain is a test domain. A launch on the release domain must leave the plugin
 * directory empty. An activity whose assets lack the plugin gets null and a log line. The static
 * config is then switched to a test domain, and a second launch fills the directory. Loading
 * happens off the main looper, so the test polls the static loader field before checking a plugin
 * context built over the extracted apk.
 */
package com.tencent.msdk.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;

import com.tencent.golearn.GolearnMainActivity;
import com.tencent.msdk.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PluginTesterTest {
    @Test
    public void pluginIsExtractedAndLoadedOnlyOnATestDomain() throws Exception {
        // Private app directory that extraction is expected to write into; its listing is the
        // observable result before and after the domain switch.
        File dir = RuntimeEnvironment.getApplication().getDir("msdk_test_plugin", Context.MODE_PRIVATE);
        Robolectric.buildActivity(GolearnMainActivity.class).setup();  // the shipped release domain
        // Runs main-looper work scheduled within six seconds of launch, then sleeps briefly so any
        // background copy would have had time to write files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(200);
        assertEquals(0, dir.list().length);
        Activity withoutPlugin = Robolectric.buildActivity(NoPluginActivity.class).setup().get();
        // With only the system assets there is no plugin apk to copy, so extraction returns null
        // and logs the message checked next.
        assertNull(new PluginTester(withoutPlugin).extractFromAssets());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("testplugin apk not exists...")));

        // The loaded configuration is a static Properties object; editing it in place lets the
        // next launch see a test domain.
        Properties config = ReflectionHelpers.getStaticField(ConfigManager.class, "config");
        config.setProperty("MSDK_API_DOMAIN", "https://test.golearn.invalid");
        Robolectric.buildActivity(GolearnMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After four seconds of looper time nothing is extracted yet; the extra second below is
        // what lets it start.
        assertEquals(0, dir.list().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 200 times at 25 ms, about five seconds, because the loader is assigned
        // outside the main looper.
        for (int i = 0; i < 200 && ReflectionHelpers.getStaticField(PluginTester.class, "pluginLoader") == null; i++) {
            Thread.sleep(25);
        }
        assertNotNull(ReflectionHelpers.getStaticField(PluginTester.class, "pluginLoader"));
        // Only names containing armeabi map to arm; any other ABI, arm64-v8a included, maps to
        // x86.
        String group = Build.CPU_ABI.toLowerCase().contains("armeabi") ? "arm" : "x86";
        String[] files = dir.list();
        // File listing order is unspecified, so names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(Arrays.asList("MSDKTest.apk", "libplugin_" + group + ".so"), Arrays.asList(files));

        PluginContext plugin = new PluginContext(RuntimeEnvironment.getApplication(),
                "com.example.test.wegame", new File(dir, "MSDKTest.apk").getPath());
        assertEquals("com.example.test.wegame", plugin.getPackageName());
        assertNotNull(plugin.getResources());
        assertTrue(plugin.getClassLoader().toString().contains(dir.getPath()));
    }

    /** An app that ships no test plugin: only the system's assets. */
    public static class NoPluginActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // System assets hold no plugin apk, so no plugin can be found through this activity.
            return Resources.getSystem().getAssets();
        }
    }
}
