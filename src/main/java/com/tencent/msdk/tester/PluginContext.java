/*
 * A ContextWrapper that answers resource, asset, theme, class-loading, package-name and
 * layout-inflater requests from a plugin APK on disk instead of from the host app. The constructor
 * stores the package name and APK path, derives a native-library search path, then calls
 * initResources. initResources builds an AssetManager over the APK by reflection and a Resources
 * object over that, which the getters return. The class loader, theme and layout inflater are
 * created on first request and cached. Views inflated through this context therefore resolve
 * against the plugin's resources.
 */
package com.tencent.msdk.tester;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;

import com.tencent.msdk.tools.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定义的PluginContext， 实现Resource等在不同的apk间动态变换
 */

public class PluginContext extends ContextWrapper {

    AssetManager assets = null;
    Resources pluginResources = null;
    LayoutInflater layoutInflater = null;
    Resources.Theme theme = null;
    ClassLoader classLoader = null;
    /**
     * Both defaults are overwritten by the constructor's arguments before any use.
     */
    String packageName = "com.example.test.wegame";
    String apkPath = "/data/data/com.example.wegame/app_dex/MSDKTest.apk";
    String nativeLibPath = null;

    public PluginContext(Context base, String packageName, String apkPath)
    {
        super(base);
        this.packageName = packageName;
        this.apkPath = apkPath;
        // Joins the APK's folder and a fixed lib folder with File.pathSeparator, giving the search
        // list DexClassLoader takes for native libraries. For example, apkPath /x/dir/MSDKTest.apk
        // gives "/x/dir:" followed by the lib folder.
        this.nativeLibPath = new File(apkPath).getParent() + File.pathSeparator + "/data/data/com.example.wegame/lib";
        // Must run after apkPath is assigned, since initResources reads it.
        this.initResources();
    }

    protected void initResources() {
        /*
         * 初始化AssetManager, 将外界插件APK的Resources加入到这个AssetManager之中,
         * 通过反射访问addAssetPath这个方法
         */
        try {
            // AssetManager exposes no public way to add an APK path, so addAssetPath is reached
            // through reflection on a fresh instance; assets is only assigned when that succeeds.
            final AssetManager assetManager = AssetManager.class.newInstance();
            final Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);

            addAssetPath.invoke(assetManager, this.apkPath);
            this.assets = assetManager;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super is needed because getResources is overridden here; the host's display metrics and
        // configuration are reused so plugin resources resolve for the same screen and locale.
        final Resources superRes = super.getResources();
        final Resources resources = new Resources(this.assets, superRes.getDisplayMetrics(), superRes.getConfiguration());
        this.pluginResources = resources;
    }

    /*
     * 我们自己定义的对Context api的行为进行Override
     */


    @Override
    public AssetManager getAssets() {
        return this.assets;
    }

    @Override
    public ClassLoader getClassLoader() {

        // Built once and cached. Optimized dex goes to the app's private "dex" folder, and the
        // host's loader is the parent, so classes the host already has are found there first.
        if (classLoader == null) {
            File myDir  = getDir("dex", MODE_PRIVATE);
            this.classLoader = new DexClassLoader(this.apkPath, myDir.getAbsolutePath(), this.nativeLibPath, super.getClassLoader());
            Logger.d("Wegame_plugin", "so add from nativeLibFolderPath:" + this.nativeLibPath);
        }

        return classLoader;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public Resources getResources() {
        return this.pluginResources;
    }

    @Override
    public Object getSystemService(String name) {

        if(Context.LAYOUT_INFLATER_SERVICE.equals(name)){
            // Converts the SDK string to the numeric API level compared below.
            int sysVersion = Integer.parseInt(Build.VERSION.SDK);
            if(layoutInflater == null){
                try {
                    // From API 23 the inflater class is created directly through its constructor;
                    // earlier releases get one from PolicyManager.makeNewLayoutInflater. Either
                    // way it is bound to this context.
                    if(sysVersion >= 23){
                        Constructor<?> ctro = Class.forName("com.android.internal.policy.PhoneLayoutInflater").getConstructor(Context.class);
                        layoutInflater = (LayoutInflater) ctro.newInstance(this);
                        Logger.d("Wegame_plugin","sysVersion>=23");
                    }else{
                        Class<?> policyManagerClass= Class.forName("com.android.internal.policy.PolicyManager");
                        Method m = policyManagerClass.getMethod("makeNewLayoutInflater",Context.class);
                        layoutInflater=(LayoutInflater)m.invoke(null,this);
                        Logger.d("Wegame_plugin","sysVersion<23");
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // When reflection fails the field stays null, so this call falls back to the host's
            // service and the next call tries again.
            if(layoutInflater != null)
                return layoutInflater;
        }

        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // The theme is created from the plugin resources on first request and the same instance is
        // returned afterwards.
        if (this.theme == null) {
            this.theme = this.pluginResources.newTheme();
        } else {
            return this.theme;
        }

        return this.theme;
    }
}
