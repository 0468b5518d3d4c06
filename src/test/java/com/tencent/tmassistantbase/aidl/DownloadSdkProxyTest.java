/*
 * Drives the download SDK's AIDL proxy against an in-process Binder that plays the service. The
 * test checks the transaction code and argument order of each call, how replies are read, and how
 * a remote exception is rethrown. A second test checks the analytics proxy. With no application
 * context it forwards nothing. With a context it forwards calls, but events succeed only for a
 * registered tunnel key.
 */
package com.tencent.tmassistantbase.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.tencent.beacon.event.UserAction;
import com.tencent.tmassistantbase.useraction.UserActionProxy;
import com.tencent.tmassistantbase.util.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadSdkProxyTest {
    /** The download service's side: answers each code and records what it was sent. */
    static class Service extends Binder {
        /**
         * One entry per transaction: the code, then the arguments in the order they were read,
         * e.g. "6 u s".
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Chooses whether code 6 answers with a task record or only a zero flag.
         */
        boolean hasTask = true;

        @Override
        protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
            // Fails the transaction if the proxy did not write the interface token first, so every
            // call also checks its header.
            in.enforceInterface(DownloadSdkInterface.DESCRIPTOR);
            StringBuilder args = new StringBuilder().append(code);
            switch (code) {
                // Single-int calls; booleans arrive as 1 or 0, e.g. "2 1" for setLogEnabled(true).
                case 2: case 3: case 4:
                    args.append(' ').append(in.readInt());
                    break;
                case 6: case 8: case 9:
                    args.append(' ').append(in.readString()).append(' ').append(in.readString());
                    break;
                // startTask's arguments in write order; readHashMap prints the map as {k=v}, and
                // the expected record ends in 1 for the call that passes a Bundle.
                case 7:
                    args.append(' ').append(in.readString()).append(' ').append(in.readString()).append(' ')
                            .append(in.readInt()).append(' ').append(in.readString()).append(' ').append(in.readString())
                            .append(' ').append(in.readHashMap(null)).append(' ').append(in.readInt());
                    // A url of "boom" makes the service answer with an exception instead of a
                    // result, before the call is recorded.
                    if (args.toString().contains("boom")) {
                        reply.writeException(new IllegalStateException("disk full"));
                        return true;
                    }
                    break;
                // Callback calls send a string and a binder; only non-null-ness is recorded, so
                // unregistering with null gives false.
                case 10: case 11:
                    args.append(' ').append(in.readString()).append(' ').append(in.readStrongBinder() != null);
                    break;
            }
            seen.add(args.toString());
            reply.writeNoException();
            // Reply values: version 3, readiness 1 (read back as true), startTask 42.
            if (code == 1 || code == 5 || code == 7) {
                reply.writeInt(code == 1 ? 3 : code == 5 ? 1 : 42);
            } else if (code == 6) {
                reply.writeInt(hasTask ? 1 : 0);
                if (hasTask) {
                    new TMAssistantDownloadTaskInfo("pkg", "logo", "name", 2, 10L, 20L, "len").writeToParcel(reply, 0);
                }
            }
            return true;
        }
    }

    @Test
    public void everyCallReachesTheServiceInOrder() throws Exception {
        Service service = new Service();
        DownloadSdkInterface sdk = DownloadSdkInterface.asInterface(service);
        // A null binder yields no proxy.
        assertNull(DownloadSdkInterface.asInterface(null));
        // The callback supplies a fresh Binder, so registering it sends a non-null binder,
        // recorded as true.
        DownloadCallback callback = () -> new Binder();
        assertEquals(3, sdk.getVersion());
        sdk.setLogEnabled(true);
        sdk.setSilentMode(false);
        sdk.setMaxTasks(5);
        assertTrue(sdk.isReady());
        TMAssistantDownloadTaskInfo info = sdk.getTaskInfo("u", "s");
        assertEquals("pkg", info.appPackageName);
        assertEquals(20L, info.appInfo);
        assertEquals("len", info.appTotalLength);
        assertEquals(42, sdk.startTask("u", "s", 1, "/f", "a.apk", Map.of("k", "v"), new Bundle()));
        sdk.cancelTask("u", "s");
        sdk.pauseTask("u", "s");
        sdk.unregisterCallback("u", null);
        sdk.registerCallback("u", callback);
        // Eleven records, codes 1 to 11, one per call and in call order.
        assertEquals(List.of("1", "2 1", "3 0", "4 5", "5", "6 u s", "7 u s 1 /f a.apk {k=v} 1", "8 u s", "9 u s",
                "10 u false", "11 u true"), service.seen);
        service.hasTask = false;
        // With a zero flag the proxy returns null instead of reading a record.
        assertNull(sdk.getTaskInfo("u", "s"));
        try {
            // The exception written by the service is rethrown on the caller's side with its
            // message.
            sdk.startTask("boom", "s", 1, "/f", "a.apk", null, null);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("disk full", expected.getMessage());
        }
    }

    @Test
    public void analyticsTunnelIsReachedOnlyWithAContext() {
        // Without a context the proxy returns false and an empty id and forwards nothing, not even
        // registerTunnel.
        GlobalContext.getInstance().setContext(null);
        UserActionProxy.registerTunnel("key0");
        assertFalse(UserActionProxy.onUserActionToTunnel("e", "key0", true, 0, 0, null, false, true));
        assertEquals("", UserActionProxy.getQIMEI());
        assertTrue(UserAction.calls.isEmpty());

        GlobalContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        UserActionProxy.setLogAble(true, false);
        // Forwarded now that a context is set, but the key is not yet registered, so the result is
        // false.
        assertFalse(UserActionProxy.onUserActionToTunnel("e", "key1", true, 0, 0, Map.of(), false, true));
        UserActionProxy.registerTunnel("key1");
        assertTrue(UserActionProxy.onUserActionToTunnel("e", "key1", true, 0, 0, Map.of("a", "b"), false, true));
        // With a context the device id comes straight from the analytics service.
        assertEquals(UserAction.getQIMEI(), UserActionProxy.getQIMEI());
        assertEquals(List.of("setLogAble true false", "onUserActionToTunnel e key1 {}", "registerTunnel key1",
                "onUserActionToTunnel e key1 {a=b}"), UserAction.calls);
    }
}
