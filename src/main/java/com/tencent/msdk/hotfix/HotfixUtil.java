/*
 * Static helpers for the native library hotfix flow: finding the bundled and patched copies of the
 * MSDKSystem library, checksumming files, reading and building patch JSON, and pruning old patch
 * files. The patch directory is the application's files directory plus SO_DIR_NAME. It is resolved
 * lazily from an Application obtained by reflection and cached in static fields, so paths stay
 * null until that Application is available. Patch names that come from JSON or update info are
 * checked to resolve inside that directory before they are used.
 */
package com.tencent.msdk.hotfix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.tools.SettingDBHelper;
import com.tencent.msdk.h.soinfo.SoInfo;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;
import com.tencent.msdk.tools.FileUtils;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.MD5Util;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotfixUtil
{
	private static String LOG_TAG = "HFTool";

	/**
	 * Cached once computed; while no Application can be obtained it stays null, so later calls try
	 * again.
	 */
	private static String patchDir = null;

	private static String systemSoPath = null;

	public static String SO_DIR_NAME = "msdklib";
	
	/**
	 * Number of newest entries cleanOldFiles keeps once the directory holds at least this many.
	 */
	private static int MAX_PATCH_FILES = 10;

	private static Application application = null;

	/**
	 * 获取一个文件的md5值
	 * 
	 * @return md5 value
	 */
	public static String getFileMd5(String filePath)
	{
		// Empty paths give null; otherwise the hex digest is uppercased so it can equal the
		// uppercased md5 that parseSoInfo produces.
		if (TextUtils.isEmpty(filePath))
		{
			return null;
		}

		String md5Code = MD5Util.encodeFile2HexStr(filePath);
		if (!TextUtils.isEmpty(md5Code))
		{
			md5Code = md5Code.toUpperCase();
		}

		return md5Code;
	}

	/**
	 * 获取lib路径
	 */
	public static String getNativeLibPath(Context context)
	{
		String libPath = "";
		// nativeLibraryDir is only read above Froyo; a null or empty result falls back to asking
		// the app's class loader to locate the library.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
		{
			try
			{
				libPath = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(libPath==null || libPath.equals("")){
			PathClassLoader pathClassloader = (PathClassLoader) context.getApplicationContext()
					.getClassLoader();
			libPath = pathClassloader.findLibrary("MSDKSystem");
		} else {
			// mapLibraryName turns MSDKSystem into the platform file name, libMSDKSystem.so on
			// Android.
			libPath += "/" + System.mapLibraryName("MSDKSystem");
		}
		return libPath;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isFileExist(String filePath)
	{
		if (TextUtils.isEmpty(filePath))
		{
			return false;
		}

		File file = new File(filePath);
		if (file.exists())
		{
			return true;
		}

		return false;
	}

	public static boolean isReleaseEnv(Context ctx)
	{
		boolean ret;

		String msdkEnv = ConfigManager.getMSDKEnv(ctx);
		// Case-sensitive comparison, so only the exact value "release" counts.
		ret = msdkEnv.equals("release");

		Logger.d(LOG_TAG, "<isReleaseEnv>result:" + ret);

		return ret;
	}

	public static String getPatchDir()
	{
		// Builds <filesDir>/msdklib once and caches it; returns null while no Application is
		// available.
		if (patchDir == null)
		{
			ContextWrapper wrapper = HotfixUtil.getApplication();
			if (wrapper != null)
			{
				patchDir = wrapper.getFilesDir().getAbsolutePath() + File.separator + SO_DIR_NAME;
			}
		}
		return patchDir;
	}

	/**
	 * 获取设备支持的ABI(高版本)或者ABI与ABI2
	 */
	public static String[] getSupportedAbis()
	{
		String[] supportABIs = null;
		// From Lollipop on, the full ordered ABI list is used; older releases expose only the
		// primary and secondary ABI.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			supportABIs = android.os.Build.SUPPORTED_ABIS;
		}
		else
		{
			supportABIs = new String[] {android.os.Build.CPU_ABI, android.os.Build.CPU_ABI2};
		}

		return supportABIs;
	}

	/**
	 * 文件与md5值是否匹配
	 */
	public static boolean isFileMd5Match(String filePath, String md5)
	{
		boolean isFileMd5Match = false;

		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5))
		{
			return isFileMd5Match;
		}

		String fileMD5 = getFileMd5(filePath);
		MLog.i("<hotfix>fileMD5:" + fileMD5);
		// The file digest is uppercase, so an expected md5 containing lowercase letters never
		// matches.
		if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(md5))
		{
			isFileMd5Match = true;
		}
		return isFileMd5Match;
	}

	/**
	 * 检测热更新是否开启
	 */
	public static boolean isHotfixEnable(Context ctx)
	{
		boolean ret;

		String result = SettingDBHelper.get("MSDKCloudConfig.cfg.msdk_hotfix_switch");
		Logger.d(LOG_TAG, "<isHotfixEnable>isHotfixEnable from db:" + result);
		// The cloud setting stored in the settings DB wins; only when it is empty does the local
		// config decide. Any stored value other than "true", ignoring case, disables hotfix.
		if (TextUtils.isEmpty(result))
		{
			ret = ConfigManager.isHotfixEnable(ctx);
		}
		else
		{
			ret = result.equalsIgnoreCase("true");
		}

		Logger.d(LOG_TAG, "<isHotfixEnable>isHotfixEnable:" + ret);

		return ret;
	}

	/**
	 * 解析json字符串
	 */
	public static SoUpdateInfo parseSoInfo(String jsonString)
	{
		Logger.d(LOG_TAG, "<transJson2TSoInfo>");
		SoUpdateInfo soUpdateInfo = new SoUpdateInfo();

		// For empty input the freshly constructed object is returned without any setter being
		// called.
		if (!TextUtils.isEmpty(jsonString))
		{
			JSONObject jsonObject = null;
			String patch_so_md5 = null;
			String patch_so_name = null;
			String patch_so_url = null;
			// -1 marks a missing version or rollback field.
			int patch_so_version = -1;
			int patch_rollback = -1;

			try
			{
				Object rawResult = new JSONTokener(jsonString).nextValue();
				jsonObject = (JSONObject) rawResult;

                if (!jsonObject.isNull("rollback"))
                {
                    patch_rollback = jsonObject.getInt("rollback");
                }

				if (!jsonObject.isNull("patch_so_md5"))
				{
					patch_so_md5 = jsonObject.getString("patch_so_md5");

					if (!TextUtils.isEmpty(patch_so_md5))
					{
						patch_so_md5 = patch_so_md5.toUpperCase();
					}
				}

				if (!jsonObject.isNull("patch_so_name"))
				{
					patch_so_name = jsonObject.getString("patch_so_name");
					// A name that resolves outside the patch directory, such as "../x.so", is
					// replaced with null.
					if (!isInPatchDir(patch_so_name))
					{
						Logger.d(LOG_TAG, "<transJson2TSoInfo> patch_so_name outside patch dir: " + patch_so_name);
						patch_so_name = null;
					}
				}

				if (!jsonObject.isNull("patch_so_url"))
				{
					patch_so_url = jsonObject.getString("patch_so_url");
				}

				if (!jsonObject.isNull("patch_so_version"))
				{
					patch_so_version = jsonObject.getInt("patch_so_version");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Logger.d(LOG_TAG, "<transJson2TSoInfo> get JSONObject wrong");
			}

			// After a parse error, fields read before the failure keep their parsed values and the
			// rest keep their defaults; all of them are still written.
			soUpdateInfo.setSoMD5(patch_so_md5);
			soUpdateInfo.setSoName(patch_so_name);
			soUpdateInfo.setSoURL(patch_so_url);
			soUpdateInfo.setSoVersion(patch_so_version);
			soUpdateInfo.setRollback(patch_rollback);
		}

		return soUpdateInfo;
	}

	public static String getSystemLibMd5(Context context)
	{
		// MD5 of the library shipped with the app, located through getNativeLibPath.
		return getFileMd5(getNativeLibPath(context));
	}

	public static void copyFile(String fromFile, String toFile) throws IOException
	{
		// Copies in 1 KB chunks and overwrites toFile. Exceptions reach the caller after the
		// finally block closes whichever streams were opened.
		Logger.d(LOG_TAG, "<copyFile>fromFile: " + fromFile + " toFile：" + toFile);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(fromFile);
			fos = new FileOutputStream(toFile);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = fis.read(buffer)) > 0)
			{
				fos.write(buffer, 0, len);
			}
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	public static boolean isSoExistLocal(SoUpdateInfo soUpdateInfo)
	{
		boolean isExistLocal = false;

		// Checked first so that no path outside the patch directory is built or hashed.
		if (!isInPatchDir(soUpdateInfo.getSoName()))
		{
			MLog.i("<hotfix><isSoExistLocal>soName outside patch dir: " + soUpdateInfo.getSoName());
			return isExistLocal;
		}

		//热修包文件路径
		String soPath = HotfixUtil.getPatchDir() + File.separator + soUpdateInfo.getSoName();
		MLog.i("<hotfix><isSoExistLocal>soPath: " + soPath);
		boolean isLocalExist = HotfixUtil.isFileExist(soPath);
		boolean isMD5Correct = HotfixUtil.isFileMd5Match(soPath, soUpdateInfo.getSoMD5());
		MLog.i("<hotfix><isSoExistLocal>isSoExistLocal: " + isLocalExist + " isMD5Correct："
				   + isMD5Correct);

		// True only when the file exists and its MD5 matches the expected value.
		if (isLocalExist && isMD5Correct)
		{
			isExistLocal = true;
		}

		return isExistLocal;
	}

	/**
	 * Resolves the base and the joined name to canonical paths, which collapses ".." and symbolic
	 * links. The name is accepted only if the result lies strictly below the base: for a base of
	 * .../msdklib, "a.so" passes, while "../x.so" fails. An empty name or a canonicalization error
	 * rejects the name.
	 */
	private static boolean isInPatchDir(String soName)
	{
		if (TextUtils.isEmpty(soName))
		{
			return false;
		}
		String base = getPatchDir();
		try
		{
			String basePath = new File(base == null ? "" : base).getCanonicalPath();
			String soPath = new File(basePath, soName).getCanonicalPath();
			return soPath.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static String getSystemLibPath()
	{
		// Cached only once the patch directory is known; until then null is returned.
		if (systemSoPath == null && getPatchDir() != null)
		{
			systemSoPath = getPatchDir() + File.separator + "libMSDKSystem.so";
		}
		return systemSoPath;
	}

	public static String soInfoToJson(SoInfo soInfo)
	{
		// Builds the report JSON: the default and current MD5, the ABIs joined by commas, the
		// version code, and the so name under msdk_version. The identity fields are sent empty and
		// platform is sent as -1.
		if (soInfo == null)
		{
			return null;
		}

		JSONObject jsonObject = new JSONObject();

		try
		{
			String defaultSoMd5 = soInfo.getDefaultSoMD5();
			String soMD5 = soInfo.getSoMD5();
			String[] soABIArr = soInfo.getSoABI();

			jsonObject.put("so_md5", defaultSoMd5);
			jsonObject.put("so_c_md5", soMD5);
			StringBuilder abiBuilder = new StringBuilder();
			// A null ABI array leaves so_abi empty; {arm64-v8a, armeabi-v7a} becomes
			// "arm64-v8a,armeabi-v7a" once the trailing comma is removed.
			if (soInfo.getSoABI() != null)
			{
				for (String abi : soABIArr)
				{
					abiBuilder.append(abi).append(',');
				}
				abiBuilder.deleteCharAt(abiBuilder.length() - 1);
			}
			jsonObject.put("so_abi", abiBuilder);

			jsonObject.put("so_versionCode", soInfo.getSoVersionCode());
			jsonObject.put("msdk_version", soInfo.getSoName());
			jsonObject.put("mid", "");
			jsonObject.put("platform", -1);
			jsonObject.put("openid", "");
			jsonObject.put("token", "");

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Logger.d(LOG_TAG, "<transCSoInfo2Json>get JSONObject wrong");
		}

		return jsonObject.toString();
	}

	/**
	 * 获取全局context
	 */
	public static Application getApplication()
	{
		// Calls ActivityThread.currentActivityThread().getApplication() through reflection. Each
		// reflection failure is only printed, and null is returned. While the cached value is null
		// the lookup is repeated on the next call, so callers such as getPatchDir must handle
		// null.
		if (application == null)
		{
			try
			{
				Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
				Method currentActivityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");
				Object currentActivityThread = currentActivityThreadMethod.invoke(null);
				Method getApplicationMethod = activityThreadClazz.getMethod("getApplication");
				application = (Application) getApplicationMethod.invoke(currentActivityThread);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		return application;
	}

	public static String getCurrentTimeString()
	{
		// Leads with a newline so each entry appended to a log starts on its own line, followed by
		// a millisecond timestamp.
		return "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
	}

	public static int getSoVersionCode(String jsonString)
	{
		// Stays -1 for empty input, a missing so_versionCode key, or a JSON parse error.
		int so_versionCode = -1;
		if (!TextUtils.isEmpty(jsonString))
		{
			JSONObject jsonObject = null;

			try
			{
				Object rawResult = new JSONTokener(jsonString).nextValue();
				jsonObject = (JSONObject) rawResult;

				if (!jsonObject.isNull("so_versionCode"))
				{
					so_versionCode = jsonObject.getInt("so_versionCode");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return so_versionCode;
	}

	public static void cleanOldFiles(){
		String fileDir = HotfixUtil.getPatchDir();
		if(TextUtils.isEmpty(fileDir)){
			return;
		}
		File file = new File(fileDir);
		File[] files = file.listFiles();
		// Nothing happens below MAX_PATCH_FILES entries. Otherwise entries are walked newest first
		// and those from count 10 on are deleted: with 12 files, counts 0 to 9 are kept and the
		// two oldest are removed.
		if(files != null && files.length >= MAX_PATCH_FILES) {
			Comparator<File> comparator = new FileTimeComparator();
			TreeSet<File> fileTimeSet = new TreeSet<File>(comparator);
			fileTimeSet.addAll(Arrays.asList(files));
			int count=0;
			for (File f : fileTimeSet) {
				MLog.i("<hotfix>file:" + f.getAbsolutePath() + "  time:" + new Date(f.lastModified())
						.toLocaleString());
				if (count > MAX_PATCH_FILES - 1) {
					FileUtils.delFiles(f);
				}
				count++;
			}
		}
	}

	/**
	 * Orders by modification time, newest first; ties are broken by path so the TreeSet drops only
	 * true duplicates.
	 */
	static class FileTimeComparator implements Comparator<File>
	{
		@Override
		public int compare(File file1, File file2)
		{
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0)
				return -1;
			else if (diff == 0)
				return file1.compareTo(file2);  // equal times still keep both files in the set
			else
				return 1;
		}
	}
}
