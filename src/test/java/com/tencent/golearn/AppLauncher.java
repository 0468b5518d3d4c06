package com.tencent.golearn;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: builds GolearnMainActivity (with the launch URI given as
 * -Dapp.uri, if any) with its native libraries in place, and runs it to resumed; the engine stand-in prints what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        String uri = System.getProperty("app.uri", "");
        // the installer's part: the app's native libraries are in the built library folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Intent intent = uri.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Robolectric.buildActivity(GolearnMainActivity.class, intent).setup();
    }
}
