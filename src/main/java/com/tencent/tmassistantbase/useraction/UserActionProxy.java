/*
 * Calls static methods of com.tencent.beacon.event.UserAction by reflection. The class is loaded
 * through the class loader of the Context held by GlobalContext. Each method first needs that
 * context and returns early when it is null, logging an error and returning its default: nothing,
 * false or an empty string. Any Exception from loading or invoking is caught, logged with message
 * and cause, and printed, so callers get the default result instead of that exception.
 */
package com.tencent.tmassistantbase.useraction;

import android.content.Context;

import com.tencent.tmassistantbase.util.GlobalContext;
import com.tencent.tmassistantbase.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class UserActionProxy {

    public static void registerTunnel(String appKey) {
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            LogUtil.e("UserActionProxy_FromPatch", ">registerTunnel init sdk first!");
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        // Logs both class loaders, which shows whether this class and the beacon classes come from
        // different loaders.
        LogUtil.i("UserActionProxy_FromPatch", ">registerTunnel " + UserActionProxy.class.getClassLoader() + "|" + classLoader);
        Object tunnelInfoInstance = null;
        try {
            Class tunnelInfoClass = classLoader.loadClass("com.tencent.beacon.upload.TunnelInfo");
            // Looks up the public constructor taking three Strings. The app key goes first,
            // followed by two fixed string values.
            Constructor constructor = tunnelInfoClass.getConstructor(String.class, String.class, String.class);
            tunnelInfoInstance = constructor.newInstance(appKey, "3.0.9", "10086");
        } catch (Exception e) {
            LogUtil.e("UserActionProxy_FromPatch", ">registerTunnel " + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        }
        // Still null when any step above threw, so registration stops instead of invoking with a
        // null argument.
        if (tunnelInfoInstance == null) {
            LogUtil.e("UserActionProxy_FromPatch", ">registerTunnel build tunnelInfo failed!");
            return;
        }
        try {
            Class userActionClass = classLoader.loadClass("com.tencent.beacon.event.UserAction");
            // The parameter type comes from the instance's runtime class and must match the
            // declared parameter exactly. getDeclaredMethod also finds only methods declared on
            // UserAction itself, not inherited ones.
            Method method = userActionClass.getDeclaredMethod("registerTunnel", tunnelInfoInstance.getClass());
            // The null receiver works only because registerTunnel is static.
            method.invoke(null, tunnelInfoInstance);
            LogUtil.i("UserActionProxy_FromPatch", ">registerTunnel done: " + appKey);
        } catch (Exception e) {
            LogUtil.e("UserActionProxy_FromPatch", ">registerTunnel " + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        }
    }

    public static void setLogAble(boolean isReleaseUrl, boolean isLogable) {
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            LogUtil.e("UserActionProxy_FromPatch", ">setLogAble init sdk first!");
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        LogUtil.i("UserActionProxy_FromPatch", ">setLogAble " + UserActionProxy.class.getClassLoader() + "|" + classLoader);
        try {
            Class userActionClass = classLoader.loadClass("com.tencent.beacon.event.UserAction");
            Method method = userActionClass.getDeclaredMethod("setLogAble", boolean.class, boolean.class);
            // The booleans are boxed for invoke and unboxed into the two primitive parameters.
            method.invoke(null, isReleaseUrl, isLogable);
            LogUtil.i("UserActionProxy_FromPatch", ">registerTunnel setLogAbleMethod done: " + isReleaseUrl + "|" + isLogable);
        } catch (Exception e) {
            LogUtil.e("UserActionProxy_FromPatch", ">setLogAble " + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        }
    }

    public static boolean onUserActionToTunnel(String eventName, String appKey, boolean success, long frontTime, long backTime, Map<String, String> parameter, boolean ignoreMaxLimit, boolean isSDK) {
        boolean result = false;
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            LogUtil.e("UserActionProxy_FromPatch", ">onUserActionToTunnel init sdk first!");
            return false;
        }
        ClassLoader classLoader = context.getClassLoader();
        LogUtil.i("UserActionProxy_FromPatch", ">onUserActionToTunnel " + UserActionProxy.class.getClassLoader() + "|" + classLoader);
        try {
            Class userActionClass = classLoader.loadClass("com.tencent.beacon.event.UserAction");
            // All eight parameter types, primitives included, must match the declared signature
            // exactly. Otherwise NoSuchMethodException is caught and result stays false.
            Method method = userActionClass.getDeclaredMethod("onUserActionToTunnel", String.class, String.class, boolean.class, long.class, long.class, Map.class, boolean.class, boolean.class);
            // The return value is cast to Boolean and unboxed. A null return throws
            // NullPointerException, which is caught and leaves result false.
            result = (Boolean) method.invoke(null, eventName, appKey, success, frontTime, backTime, parameter, ignoreMaxLimit, isSDK);
            LogUtil.i("UserActionProxy_FromPatch", ">onUserActionToTunnel result=" + result);
        } catch (Exception e) {
            LogUtil.e("UserActionProxy_FromPatch", ">onUserActionToTunnel " + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        }
        return result;
    }

    public static String getQIMEI() {
        // Stays empty when loading or invoking fails. If the method returns null, the cast passes
        // null through and the caller receives null.
        String qimei = "";
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            LogUtil.e("UserActionProxy_FromPatch", ">getQIMEI init sdk first!");
            return "";
        }
        ClassLoader classLoader = context.getClassLoader();
        LogUtil.i("UserActionProxy_FromPatch", ">getQIMEI " + UserActionProxy.class.getClassLoader() + "|" + classLoader);
        try {
            Class userActionClass = classLoader.loadClass("com.tencent.beacon.event.UserAction");
            // Looks up a static method that takes no arguments.
            Method method = userActionClass.getDeclaredMethod("getQIMEI");
            qimei = (String) method.invoke(null);
            LogUtil.e("UserActionProxy_FromPatch", ">getQIMEI result=" + qimei);
        } catch (Exception e) {
            LogUtil.e("UserActionProxy_FromPatch", ">getQIMEI " + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        }
        return qimei;
    }
}
