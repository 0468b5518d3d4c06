// Stand-in for the Java face of the SDK's native core (libMSDKSystem), which can't be had here:
// its hot-fix check sends the current so info to the hot-fix service whose URL the SDK config
// gives (MSDK_HOTFIX_URL) and hands the service's answer to SoLoader.
package com.tencent.msdk.api.refactor;

import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.hotfix.HotfixUtil;
import com.tencent.msdk.hotfix.SoLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UnifyMSDK {
    public void WGCheckHotfix(final String currentInfo) {
        final String url = ConfigManager.getHotfixUrl(HotfixUtil.getApplication());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(currentInfo.getBytes(StandardCharsets.UTF_8));
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            answer.write(buffer, 0, n);
                        }
                    }
                    SoLoader.getInstance().onCheckResult(answer.toString("UTF-8"));
                } catch (Exception e) {
                    MLog.w(e);
                }
            }
        }, "MSDK-hotfix-check").start();
    }
}
