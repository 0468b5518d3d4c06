/*
 * Keeps process-wide SDK state in one lazily built instance: the current activity, game info, API
 * handles, and cached device, version and Qimei values. Version getters read gameInfo first and
 * fall back to the package manager of currentActivity. Orientation and density always read
 * currentActivity, so it should be set before these calls. On creation the instance registers
 * itself as a sensitive-info observer and passes the current collection flag to Tencent. The Qimei
 * getters return the cached value first; otherwise they start an asynchronous request whose
 * callback fills the field for later calls.
 */
package com.tencent.msdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.api.MSDKSensitiveInterface;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.refactor.Router;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.tools.MSDKBeaconUtil;
import com.tencent.msdk.framework.tools.SettingDBHelper;
import com.tencent.msdk.hotfix.SoLoader;
import com.tencent.msdk.stat.DeviceInfo;
import com.tencent.msdk.tools.CommonUtil;
import com.tencent.tauth.Tencent;

import java.util.Map;

public class MSDKEnv implements MSDKSensitiveInterface {
	// MSDK版本号
	private static final String MSDK_VERSION = "3.3.22a";

	/**
	 * A private constructor leaves getInstance as the only way to create the object.
	 */
	private MSDKEnv() {

	}
	//MsdkBasInfo实例
	public MsdkBaseInfo gameInfo = new MsdkBaseInfo();
	//当前Activity
    public Activity currentActivity = null;
    //当前Context
    public Context application=null;
    //QQApi
    public Tencent qqApi=null;
    //微信 api
    public IWXAPI wxApi=null;
    //CocosAdapter实例
    public CocosAdapter cocosAdapter=null;
    //设备信息
    private volatile DeviceInfo deviceInfo = null;
	//Qimei
    public String mQimei = "";
    //Qimei36
	public String mQimei36 = "";
	//游戏版本号
	private String appVersion = "";
	//静态 MSDKEnv 实例
    private static volatile MSDKEnv instance = null;

	/**
	 * Double-checked locking on a volatile field creates one instance; observer registration and
	 * the initial flag push run once, inside the lock.
	 */
	public static MSDKEnv getInstance() {
		if (instance == null) {
			synchronized (MSDKEnv.class) {
				if (instance == null) {
					instance = new MSDKEnv();
					//注册敏感信息观察者
					MSDKSensitive.RegistSensitiveObserver(instance);
					//设置观察者当前的敏感信息采集状态
					instance.setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
				}
			}
		}
		return instance;
	}
	//静态变量MSDK so 是否已经加载
	private static boolean loadedSo = false;

	/**
	 * 如果还未加载MSDK so，则加载
	 */
	public static void tryLoadSo() {
		// loadedSo becomes true only if runCppCode reports success, so a failed load is tried
		// again on the next call.
		if (!loadedSo) {
			//如果so未加载，则触发加载
			Log.d("MSDK", "MSDK try to load libMSDKSystem.so");
			SoLoader.getInstance().loadSo();
			loadedSo = Router.getInstance().runCppCode();
		} else {
			//如果so已加载不执行任何操作，日志打印so已加载
			Log.d("MSDK", "libMSDKSystem.so have been loaded");
		}
	}

	/**
	 * 获取游戏appVersionName版本号，游戏接入MSDK是有使用AndroidManifest的android:versionName
	 * @return appVersionName
	 */
   public String getAppName() {
	   // A non-empty versionName from gameInfo wins; otherwise the manifest is queried.
	   if (gameInfo != null && !gameInfo.appVersionName.isEmpty()) {
		   return gameInfo.appVersionName;
	   }
	   String appName = "";
	   try {
		   // Any exception, including a null currentActivity or a missing package, is logged and
		   // leaves the result as "".
		   PackageInfo pk_info = currentActivity.getPackageManager().getPackageInfo(
				   currentActivity.getPackageName(), 0);
		   appName = pk_info.versionName;
	   } catch (Exception e) {
		   MLog.w(e);
	   }

	   return appName;
   }

	/**
	 * 获取游戏版本号 AppName appVersonCode
	 * @return AppName appVersonCode
	 */
	public String getAppVersion() {
		// 如果当前版本号为空或者版本号为空字符串，尝试重新获取版本号
		if (appVersion == null || appVersion.isEmpty()) {
			// 获取应用的版本号
			int versionCode = getAppVersonCode();
			// 获取应用的名称
			String appName = getAppName();

			// 如果版本号有效，则将版本号添加到应用名称的后面
			appVersion = (versionCode >= 0) ? (appName + "." + versionCode) : appName;
		}
		// 返回当前应用的版本号
		return appVersion;
	}

	/**
	 * 获取VersonCode
	 * @return int
	 */
	public int getAppVersonCode() {
		// 检查 gameInfo 是否不为 null 且 appVersionCode 大于等于 0
		if (gameInfo != null && gameInfo.appVersionCode >= 0) {
			// 如果条件满足，返回 appVersionCode
			return gameInfo.appVersionCode;
		}
		// Reached when gameInfo is null or its versionCode is negative.
		try {
			// 获取应用程序的版本
			PackageInfo info = currentActivity.getPackageManager().getPackageInfo(
					currentActivity.getPackageName(), 0);
			// 返回应用的 VersionCode
			return info.versionCode;
		} catch (Exception e) {
			MLog.w(e);
			// -1 marks failure; getAppVersion then drops the suffix, so "1.2" with code 5 becomes
			// "1.2.5" but with failure stays "1.2". That result is cached once it is non-empty.
			return -1;
		}
	}

	//Tencent 当前敏感状态
	@Override
	public void setCouldCollectSensitiveInfo(boolean status) {
		Log.d("MSDK", "Tencent SetCouldCollectSensitiveInfo " + status);
		// Passes the collection flag to the Tencent SDK permission switch; getInstance calls this
		// once with the current state.
		Tencent.setIsPermissionGranted(status);
	}

	//MSDK 当前敏感状态
	@Override
	public void setSensitiveInfo(String status) {
		// Only logs; no state changes.
		Log.d("MSDK", "MSDKEnv setSensitiveInfo is " + status);
	}

	/**
	 * 获取设备信息
	 * @return deviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		// 如果当前没有 Activity，则返回当前的 deviceInfo
		if (currentActivity == null) {
			// Without an activity this returns the cached value, which is null if it was never
			// built.
			return deviceInfo;
		}

		// 如果 deviceInfo 为 null，使用同步块进行初始化
		if (deviceInfo == null) {
			// deviceInfo is volatile and checked twice, so it is built once, from the first
			// non-null activity seen; later activity changes do not rebuild it.
			synchronized (this) {
				if (deviceInfo == null) {
					deviceInfo = new DeviceInfo(currentActivity);
				}
			}
		}
		return deviceInfo;
	}

    //获取屏幕方向：0 未知，1 竖屏，2 横屏
    public int getScreenDirection() {
        // 初始化屏幕方向为默认值（未知）
        int direction = 0;
        // If the lookup fails, info stays null and the method returns 0.
        ActivityInfo info = null;

        try {
            // 尝试获取当前窗口的 ActivityInfo
            info = currentActivity.getPackageManager().getActivityInfo(
                    currentActivity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // 捕获异常并记录警告
            MLog.w(e);
        }

        // 检查 ActivityInfo 是否成功获取
        if (info != null) {
            // Orientations not listed below, such as unspecified or sensor, leave direction at 0.
            int screenOrientation = info.screenOrientation;

            // 检查是否为横屏（包括反向横屏和传感器横屏）
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == screenOrientation) {
                direction = 2;
            }
            // 检查是否为竖屏（包括反向竖屏、传感器竖屏等）
            else if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == screenOrientation) {
                direction = 1;
            }
        }

        return direction;
    }

    /**
     * 获取Qimei
     * @return Qimei
     */
	public String getQimei() {
		// 如果当前的 Qimei 不为空，直接返回
		if (!CommonUtil.ckIsEmpty(mQimei)) {
			return mQimei;
		}

		// 从配置中获取 matId，并判断是否为空
		mQimei = SettingDBHelper.get("matId");
		// mQimei now holds the stored matId; only an empty result moves on to the network request.
		if (!CommonUtil.ckIsEmpty(mQimei)) {
			return mQimei;
		}

		// 如果仍然为空，请求新的 matId
		MSDKBeaconUtil.reqMatid(new MSDKBeaconUtil.MatIdCallback() {

			@Override
			public void onSuccess(String matid) {
				// Runs whenever the callback fires, so later calls see the value; a timeout leaves
				// the field unchanged.
				mQimei = matid;
			}

			@Override
			public void onTimeout() {
				// do nothing
			}
		});

		// On a first call this is usually still the empty stored value, unless the callback ran
		// before the request returned.
		return mQimei;
	}

	/**
	 * 获取Qimei36
	 * @return Qimei36
	 */
	public String getQimei36()
	{
		if(!CommonUtil.ckIsEmpty(mQimei36)) {
			return mQimei36;
		}
		// Follows the Qimei pattern but has no settings lookup and ignores empty results.
		MSDKBeaconUtil.getQimei36(new MSDKBeaconUtil.MatIdCallback() {

			@Override
			public void onSuccess(String qimei36) {
				if(!CommonUtil.ckIsEmpty(qimei36)) {
					mQimei36=qimei36;
				}
			}

			@Override
			public void onTimeout() {
			}
		});

		return mQimei36;
	}

	/**
	 * 解析外部拉起参数，调用Tencent.parseMiniParameters
	 * @param intent
	 * @return Map
	 */
	public Map<String, String> parseMiniParameters(Intent intent) {
		
		return Tencent.parseMiniParameters(intent);
	}
	
	/**
	 * 获取屏幕dpi
	 */
	public float getScreenDpi()
	{
		// DisplayMetrics.density is a scale factor (1.0 at 160 dpi), not raw dpi; this line needs
		// a non-null currentActivity.
		float density = currentActivity.getApplicationContext().getResources().getDisplayMetrics().density;
		return density;
	}

	/**
	 * 返回当前MSDK的版本号字符串
	 * @return MSDKVersion
	 */
	public String getMSDKVersion() {
		return MSDK_VERSION;
	}

}
