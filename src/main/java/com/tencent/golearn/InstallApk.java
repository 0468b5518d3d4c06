/*
 * Installs an APK in one of two ways. The ordinary way treats the given file as a complete APK.
 * The smart way takes the APK of the installed package, applies the given diff through the native
 * library "golearnpatch", and installs the rebuilt file. Both ways finish by starting an
 * ACTION_VIEW activity with the APK MIME type, which hands the file to the system installer. The
 * constructor's Context is used for the package manager, the files directory and starting that
 * activity. The static helpers delete a file and return the external storage root.
 */
package com.tencent.golearn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.List;

public class InstallApk {

    /**
     * Used for startActivity, getPackageManager and getFilesDir. A null context is only logged,
     * not rejected.
     */
    private Context context;
    private String downloaded_file;

    private String update_way;
    private static String tag = "renyiJar";

    /**
     * The package whose installed APK is the base that the diff is applied to.
     */
    final String hlupPackage="com.tencent.golearn";
    final String apkNameDefault = "loearn.apk";
    /**
     * Subfolder under the app's files directory for the rebuilt APK; it starts and ends with a
     * slash so that it joins with both neighbours.
     */
    final String hlupNewApkPath = "/tencent/QQGame/golearn/";

    public InstallApk(Context context, String file ,String way) {
        Log.i(tag, "construct InstallApk file:"+file);
        Log.i(tag, "construct InstallApk update way:"+way);
        if(null == context)
        {
            Log.i(tag, "InstallApk context is null");
        }
        this.context = context;
        downloaded_file = file;
        update_way = way;

    }

    /**
     * Only the exact, case-sensitive string "smart" picks patching; any other value treats the
     * file as a full APK. The way must not be null.
     */
    public boolean install() {
        Log.i(tag, "Install ways: "+update_way);
        if(update_way.equals("smart"))
        {
            return install_smart(downloaded_file);
        }
        else
        {
            return install_ordinary(downloaded_file);
        }
    }


    /**
     * Returns false only when the file is missing. True means the installer screen was launched,
     * not that the install succeeded.
     */
    private boolean install_ordinary(String apkFilePath)
    {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists())
        {
            Log.i(tag, " apkfile is not exists");
            return false;
        }
        Log.i(tag, "install_ordinary apkfile: " + apkFilePath );

        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.i(tag, "Build.VERSION.SDK_INT: "+Build.VERSION.SDK_INT+" Build.VERSION_CODES.N "+Build.VERSION_CODES.N);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) //判读版本是否在7.0以上
        {
            Log.i(tag, "install_ordinary sdk is bigger than android 7.0 ");
            Uri apkUri= FileProvider.getUriForFile(context,"com.tencent.golearn.fileProvider",apkfile);
            // setFlags replaces all flags, so it has to come before addFlags, or the read grant
            // the installer needs to open the content URI would be wiped.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        context.startActivity(i);

        Log.i(tag, " install_ordinary is startActivity");
        return true;
    }

    private boolean install_smart(String diffFile)
    {
        Log.i(tag, "startRestore");

        // getApkPath returns "" when the package is not found. new File("") does not exist, so
        // that case ends in false.
        String oldApkPath = getApkPath(hlupPackage);
        File oldApkFile = new File(oldApkPath);
        File diffApkFile = new File(diffFile);
        if (!oldApkFile.exists())
        {
            Log.i(tag, oldApkPath + oldApkFile.exists());
            return false;
        }
        if (!diffApkFile.exists()) {
            Log.i(tag, diffFile + diffApkFile.exists());
            return false;
        }

        // The rebuilt package goes to app-private storage, where no other app can swap it before
        // it is installed.
        String newApkPath = context.getFilesDir().getPath()+hlupNewApkPath;
        File newapkfile = new File(newApkPath);
        if (!newapkfile.exists()) {
            Log.i(tag, "newApkPath" + newApkPath+"newapkfile.mkdirs");
            newapkfile.mkdirs();
        }

        // The final path is the files directory path, then hlupNewApkPath, then apkNameDefault;
        // rebuilding a second time writes over the same file.
        newApkPath += apkNameDefault;

        Log.i(tag, "restoreApk  oldApk:" + oldApkPath+" newApk:" + newApkPath+" diffApk:" + diffFile);

        // The native call writes the new APK at newApkPath. The install runs only if the patch
        // returns true, and a false from either step is returned.
        boolean res =  restoreApk(oldApkPath, newApkPath, diffFile);

        if(res)
        {
            res = install_ordinary(newApkPath);
        }

        return res;
    }

    static {
        // Runs once, when the class is first initialised. If the library cannot load, an
        // UnsatisfiedLinkError stops every use of the class, including the static helpers.
        System.loadLibrary("golearnpatch");
    }

    // Native patch step: builds newApkPath from oldApkPath and the diff file
    public static native boolean restoreApk(String oldApkPath, String newApkPath, String difApkPath);




    /**
     * Scans the installed package list in order and stops at the first matching name, returning
     * its sourceDir, which is the APK path. It returns "" when there is no match or the list is
     * null.
     */
    String getApkPath(String pkgName) {
        String apkPath = "";

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);

        if (pkgList != null)
        {
            for (int i = 0; i < pkgList.size(); i++)
            {
                PackageInfo info = pkgList.get(i);
                String name = info.packageName;
                if (name != null && name.equals(pkgName))
                {
                    Log.i(tag, "Package[" + pkgName + "]" + ":" + "is installed.");
                    apkPath = info.applicationInfo.sourceDir;
                    break;
                }
            }
        }

        Log.i(tag, "path:"+apkPath);
        return apkPath;
    }

    /**
     * Does nothing when the path does not exist; the boolean from delete() is not checked.
     */
    public static void delDownloadApk(String apkFilePath)
    {
        Log.v(tag, "delDownloadApk:"+apkFilePath);
        File apkfile = new File(apkFilePath);
        if(!apkfile.exists()){
            Log.v(tag, "apkfile does not exist");
            return;
        }
        Log.v(tag, "apkfile  has been deleted");
        apkfile.delete();
    }

    /**
     * Same rule as GetAndroidSDcardDir: the root path when mounted, "" otherwise.
     */
    public static String getSDPath() {
        File sdDir = null;
        Log.i(tag, "getSDPath");
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            Log.i(tag, "sdDir :"+sdDir.toString());
            return sdDir.toString();
        }
        else
        {
            return "";
        }
    }

}
