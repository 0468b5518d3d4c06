package com.tencent.golearn;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start: builds GolearnMainActivity (with the launch URI given as
 * -Dapp.uri, if any) and runs it to resumed; the engine stand-in prints what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        String uri = System.getProperty("app.uri", "");
        Intent intent = uri.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Robolectric.buildActivity(GolearnMainActivity.class, intent).setup();
    }
}
