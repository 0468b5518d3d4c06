/*
 * Loads a test plugin APK at run time and starts its TestMainPanel class, but only when the
 * configured API domain contains "test". scheduleLoad checks that, then posts a TesterStartTask on
 * the main looper after 5 seconds. That task starts a worker thread running PluginLoadTask, which
 * extracts native libraries, fills pluginContext and testClass here, and messages handler. The
 * handler's TestClassCallback then constructs the class on the main thread. The DexClassLoader is
 * static and created once per process, so every later load reuses it.
 */
package com.tencent.msdk.tester;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.tools.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class PluginTester {
    private final String pluginDirName="msdk_test_plugin";
    private final String testClassName="com.example.test.wegame.TestMainPanel";
    Class<?> testClass=null;
    PluginContext pluginContext=null;
    /**
     * Shared by all instances and guarded by the PluginTester class lock; once set it is never
     * replaced, so a later dexOutputDir has no effect on it.
     */
    private static DexClassLoader pluginLoader;
    Activity activity = null;// 全局的activity
    Handler handler=null;

    public PluginTester(Activity act){
        Logger.d("wegame_plugin", "start tester...");
        activity =act;
        // Bound to the main looper, so the test class is constructed on the UI thread even though
        // loading runs on a worker thread.
        handler = new TesterHandler();
    }

    //先从asset拷贝到优选目录
    final String extractFromAssets(){
        // getDir creates the private folder if it is missing; the asset is copied over any earlier
        // MSDKTest.apk there.
        final File outputDir = activity.getDir(pluginDirName, Context.MODE_PRIVATE);
        String apkPath = outputDir.getAbsolutePath() + "/MSDKTest.apk";
        File apkFile = new File(apkPath);
        InputStream inputStream = null;
        try {
            inputStream=activity.getAssets().open("MSDKTest.apk");
        } catch (IOException e1) {
            Logger.e("testplugin apk not exists...");
            return null;
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(apkFile);
            byte[] buffer = new byte[1024];

            int count = 0;
            // Copies in 1 KiB chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();

            outputStream.close();
            inputStream.close();

            Logger.d("copy testplugin apk complete... ");
        } catch (IOException e1) {
            Logger.e("copy testplugin apk failed... ");
            e1.printStackTrace();
            return null;
        } finally {
            // Closing again after the success path's close does nothing
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String dexOutputDir = outputDir.getAbsolutePath();
        Logger.d("wegame_plugin", "dexOutputDir:" + dexOutputDir);
        try {
            // CPU_ABI is the primary ABI. Any armeabi variant, such as armeabi-v7a, selects
            // entries whose names contain "armeab". Every other ABI, for example arm64-v8a,
            // selects "x86" entries.
            String abi = Build.CPU_ABI.toLowerCase();
            Logger.d("wegame_plugin", "Build.CPU_ABI:" + abi);
            if(abi.contains("armeabi")){
                PluginTester.unzipSelectedFiles(apkFile, dexOutputDir, "armeab");
            } else {
                PluginTester.unzipSelectedFiles(apkFile, dexOutputDir, "x86");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the folder, not the APK path; callers append "/MSDKTest.apk" themselves.
        return dexOutputDir;
    }
    //从files目录下的apk中解压so
    final String extractFromFilesDir(){
        // No copy happens here: MSDKTest.apk must already be in the files folder. If it is absent,
        // ZipFile throws, the error is printed, and the folder is still returned.
        final File outputDir = activity.getFilesDir();
        String apkPath = outputDir.getAbsolutePath() + "/MSDKTest.apk";
        File apkFile = new File(apkPath);

        String dexOutputDir = outputDir.getAbsolutePath();
        Logger.d("wegame_plugin", "dexOutputDir:" + dexOutputDir);
        try {
            String abi = Build.CPU_ABI.toLowerCase();
            Logger.d("wegame_plugin", "Build.CPU_ABI:" + abi);
            if(abi.contains("armeabi")){
                PluginTester.unzipSelectedFiles(apkFile, dexOutputDir, "armeab");
            } else {
                PluginTester.unzipSelectedFiles(apkFile, dexOutputDir, "x86");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dexOutputDir;
    }
    //按照指定延迟，在子线程加载插件,并回调消息处理，实例化TestMainPanel
    public void scheduleLoad(){
        if (!canRunTest()) {
            return;
        }
        // The 5-second delay runs on the main looper; TesterStartTask then moves the heavy work
        // off that thread.
        final Handler service = new Handler(Looper.getMainLooper());
        service.postDelayed(new TesterStartTask(this),5000);
    }
    //加载测试类
    @SuppressLint("NewApi")
    final Class<?> loadTestClass(String dexOutputDir){
        Class<?> testClz = null;
        String testClass="com.example.test.wegame.TestMainPanel";
        Logger.d("wegame_plugin", "testclass:"+testClass);
        String apkPath = dexOutputDir + "/" + testClass;
        Logger.d("wegame_plugin","apkPath:" + apkPath);

        // Comes from obtainClassLoader, so dexOutputDir only matters on the first load in the
        // process.
        DexClassLoader testDexClassLoader = this.obtainClassLoader(dexOutputDir);
        Logger.d("wegame_plugin", "testDexClassLoader addr:" + testDexClassLoader);
        try {
            testClz = testDexClassLoader.loadClass("com.example.test.wegame.TestMainPanel");
        } catch (ClassNotFoundException e) {
            // A missing class is printed and null is returned.
            e.printStackTrace();
        }
        Logger.d("wegame_plugin","testClz:" + testClz);
        return testClz;
    }
    private DexClassLoader obtainClassLoader(String dexOutputDir){
        // The class lock makes the check-then-create atomic across threads and across PluginTester
        // instances.
        synchronized (PluginTester.class){
            if(pluginLoader != null){
                Logger.d("wegame_plugin", "!=null get TestClassLoader:"+pluginLoader.toString());
                return pluginLoader;
            }
            String apkPath = dexOutputDir + "/" +"MSDKTest.apk";
            String dexOutputPath = dexOutputDir;
            // One folder serves as the APK location, the optimized-dex output and the native
            // library path, matching where unzipSelectedFiles wrote the .so files.
            String libPath = dexOutputDir;
            //更新pluginLoader
            pluginLoader=new DexClassLoader(apkPath,dexOutputPath,libPath,activity.getApplication().getClassLoader());
            Logger.d("wegame_plugin","get TestClassLoader:"+pluginLoader.toString());
            return pluginLoader;

        }
    }

    // 仅当 domain 字段包含 test 时允许测试
    public static boolean canRunTest() {
        Logger.d("start check testplugin...");
        // Reads WeGame's current activity; with none the test is refused.
        Activity activity = WeGame.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        // contains is case-sensitive: a domain containing "test" anywhere, such as "mytestapi",
        // passes, while "TEST" does not.
        String domain = ConfigManager.getApiDomain(activity).trim();
        Logger.d("domain:" + domain);
        // 若检测出非测试环境
        if (!(domain.contains("test"))) {
            Logger.d("domian not right:" + "test");
            return false;
        }
        return true;
    }
    /**
     * Writes every entry whose name contains filter straight into relativePath, dropping the
     * archive's inner folders. The written files are returned in archive order. An entry with a
     * null name or one containing "../" stops the scan: later entries are skipped, but files
     * already written are kept and returned.
     */
    public static ArrayList<File> unzipSelectedFiles(File zipFile,
                                                     String relativePath, String filter) throws ZipException, IOException {
        ArrayList<File> extractedFiles = new ArrayList<File>();
        File extractTo = new File(relativePath);
        if (!extractTo.exists()) {
            // mkdir creates only the last folder level, so the parent of relativePath must already
            // exist.
            extractTo.mkdir();
        }
        ZipFile zFile = new ZipFile(zipFile);
        Enumeration<?> enumeration = zFile.entries();


        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            String name = zipEntry.getName();

            if (name == null || name.contains("../")) {
                Logger.e("unZipSelectedFile error entryName : " + name);
                break;
            }

            // A plain substring match on the full entry name: with filter "x86", both
            // lib/x86/libfoo.so and lib/x86_64/libfoo.so match.
            boolean unzip=(name.contains(filter));
            if(!unzip){
                continue;
            }
            InputStream inputStream = zFile.getInputStream(zipEntry);
            //complete target file path
            String lastPreFilePath = relativePath + File.separator
                    + zipEntry.getName();
            // 按GB2312重新解码文件名
            String lastFilePath = new String(lastPreFilePath.getBytes("8859_1"), "GB2312");
            // Keeps only the part after the last '/', so lib/armeabi-v7a/libfoo.so becomes
            // relativePath/libfoo.so. When two matching entries share a file name, the later one
            // overwrites the earlier.
            int cpuIndex = lastFilePath.lastIndexOf("/");
            if (cpuIndex != -1) {
                lastFilePath = relativePath + File.separator
                        + lastFilePath.substring(cpuIndex + 1);

            }
            Logger.d("Wegame_plugin","cpu:"+lastFilePath);
            File mFile = new File(lastFilePath);
            if (!mFile.exists()) {
                mFile.getParentFile().mkdirs();
                mFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            // A 1 MiB buffer is allocated anew for each extracted entry.
            byte[] buffer = new byte[1024 * 1024];
            int len;

            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            fileOutputStream.close();
            extractedFiles.add(mFile);

        }
        zFile.close();

        return extractedFiles;

    }

    /**
     * Every message sent to this handler goes to a TestClassCallback for the enclosing tester, on
     * the main thread.
     */
    class TesterHandler extends Handler {
        TesterHandler(){
            super(Looper.getMainLooper(), new TestClassCallback(PluginTester.this));
        }
    }
}
