/*
 * Runs a self-update check and an apk-detail upload on one dedicated high-priority handler thread,
 * with each step triggered by a message code. Message 5 carries UpdateParamInfo entries;
 * buildUpdateParams turns the installed ones into AppInfoForUpdate records and posts message 6, or
 * posts message 2 when none remain. Message 6 starts a CheckUpdateHttpRequest, and messages 1 and
 * 2 pass success or failure on to every registered listener. Message 7 fills needUploadApks from
 * an AppUpdateInfo list, and message 8 uploads those entries one per request until the map is
 * empty. Both paths share manifestMd5Cache, so an unchanged apk is hashed only once.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apk.base.util.zip.digest.ApkDigestUtil;
import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.FileInfoV2;
import com.tencent.tmassistantbase.network.CheckUpdateHttpRequest;
import com.tencent.tmassistantbase.network.NetworkTaskManager;
import com.tencent.tmassistantbase.network.UploadApkHttpRequest;
import com.tencent.tmassistantbase.report.event.EventReporter;
import com.tencent.tmassistantbase.util.DebugLog;
import com.tencent.tmassistantbase.util.GrayVersionHelper;
import com.tencent.tmassistantbase.util.TMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkUpdateMessageHandler extends Handler
{
  /**
   * Maps package name plus apk modification time to the cut-EOCD digest. An apk that is replaced
   * gets a new timestamp and therefore a new key, so it is hashed again rather than served a stale
   * digest.
   */
  private ConcurrentHashMap<String, String> manifestMd5Cache = new ConcurrentHashMap();
  private static ApkUpdateMessageHandler instance;
  private static HandlerThread handlerThread;
  /**
   * Holds packages whose file details still wait for upload, keyed by package name. Message 7
   * fills it and message 8 drains it.
   */
  private final HashMap<String, ApkFileInfo> needUploadApks = new HashMap();

  // Added to from any thread while the handler thread iterates it
  private final CopyOnWriteArrayList<ApkUpdateListener> listeners = new CopyOnWriteArrayList();
  /**
   * Set when message 6 starts the check request, and read by message 1 to log how long the check
   * took.
   */
  long checkStartTime;

  private ApkUpdateMessageHandler(Looper paramLooper)
  {
    super(paramLooper);
  }

  /**
   * Synchronized so only one HandlerThread and handler are ever created.
   */
  public static synchronized ApkUpdateMessageHandler getInstance()
  {
    if (instance == null)
    {
      handlerThread = new HandlerThread("apkupdate_asyctask");
      handlerThread.setPriority(Thread.MAX_PRIORITY);
      handlerThread.start();
      instance = new ApkUpdateMessageHandler(handlerThread.getLooper());
    }
    return instance;
  }

  /**
   * Returns the size of the whole pending map, not the number added by this call. If two entries
   * are already pending and three new packages arrive, one of which fails, it returns 4. That is
   * why message 7 can schedule an upload even when nothing new was collected.
   */
  private synchronized int collectNeedUploadApks(List<AppUpdateInfo> paramList)
  {
    if ((paramList != null) && (paramList.size() > 0))
    {
      PackageManager localPackageManager = NetworkTaskManager.getInstance().getContext().getPackageManager();
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        AppUpdateInfo localAppUpdateInfo = (AppUpdateInfo)localIterator.next();
        // A package already queued is not scanned again, so a repeated message 7 does not redo the
        // digest work.
        if (this.needUploadApks.containsKey(localAppUpdateInfo.packageName))
        {
          continue;
        }
        try
        {
          long startTime = System.currentTimeMillis();
          PackageInfo localPackageInfo = localPackageManager.getPackageInfo(localAppUpdateInfo.packageName, 0);
          ApkFileInfo localApkFileInfo = new ApkFileInfo();
          localApkFileInfo.packageName = localPackageInfo.packageName;
          localApkFileInfo.apkId = localAppUpdateInfo.apkId;
          localApkFileInfo.fileCRC32 = new HashMap();
          localApkFileInfo.localVersionName = localPackageInfo.versionName;
          localApkFileInfo.localVersionCode = localPackageInfo.versionCode;
          String str = localPackageInfo.applicationInfo.sourceDir;
          TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "<ApkUpdateMessageHandler#getNeedUploadApk> pkg=" + localPackageInfo.packageName + ",localPath=" + str);
          // Cache key: package name plus the apk's modification time
          String cacheKey = localAppUpdateInfo.packageName + new File(str).lastModified();
          if (this.manifestMd5Cache.containsKey(cacheKey))
            localApkFileInfo.manifestMd5 = this.manifestMd5Cache.get(cacheKey);
          else {
            localApkFileInfo.manifestMd5 = ApkDigestUtil.getCutEocdMd5(str);
            this.manifestMd5Cache.put(cacheKey, localApkFileInfo.manifestMd5);
          }
          LinkedHashMap<String, FileInfoV2> localLinkedHashMap = new LinkedHashMap();
          // Per-file MD5 or CRC values keyed by entry name. The loop below pairs them with offsets
          // by that same name.
          Map<String, String> fileMd5sOrCrcs = ApkDigestUtil.getFileMd5sOrCrcs(str);
          // An apk whose file details cannot be read is skipped; the others are still scanned
          if (fileMd5sOrCrcs.size() <= 0)
          {
            TMLog.e("TMSelfUpdate_ApkUpdateSDKMessageHandler", "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() <= 0, pkg = " + localPackageInfo.packageName);
            continue;
          }
          else
          {
            Map<String, Integer> fileOffsets = ApkDigestUtil.getFileOffsets(str);
            if (fileOffsets.size() <= 0)
            {
              TMLog.e("TMSelfUpdate_ApkUpdateSDKMessageHandler", "<ApkUpdateMessageHandler#getNeedUploadApk> fileOffsets.size() <= 0, pkg = " + localPackageInfo.packageName);
              continue;
            }
            else
            {
              // The two maps are joined by file name, so a package whose counts differ is dropped
              // rather than sent with partial data.
              if (fileMd5sOrCrcs.size() != fileOffsets.size())
              {
                TMLog.e("TMSelfUpdate_ApkUpdateSDKMessageHandler", "<ApkUpdateMessageHandler#getNeedUploadApk> fileMD5sOrCRCs.size() != fileOffsets.size(), pkg = " + localPackageInfo.packageName);
                continue;
              }
              for (String fileName : fileMd5sOrCrcs.keySet())
              {
                String md5OrCrc = fileMd5sOrCrcs.get(fileName);
                int offset = fileOffsets.get(fileName);
                // The LinkedHashMap keeps entries in the order in which fileMd5sOrCrcs iterates
                // its keys.
                localLinkedHashMap.put(fileName, new FileInfoV2(md5OrCrc, offset));
              }
              localApkFileInfo.fileInfos = localLinkedHashMap;
              this.needUploadApks.put(localApkFileInfo.packageName, localApkFileInfo);
              long cost = System.currentTimeMillis() - startTime;
              // Reports the elapsed milliseconds and the package name for one successfully scanned
              // apk.
              EventReporter.getInstance().report("b_self_update_sdk_local_info_time_length", new String[] { String.valueOf(cost), localApkFileInfo.packageName });
            }
          }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          localNameNotFoundException.printStackTrace();
          TMLog.e("TAG", "exception:", localNameNotFoundException);
        }
      }
      return this.needUploadApks.size();
    }
    return 0;
  }

  /**
   * Each request carries one ApkFileInfo: the first key in HashMap iteration order, which need not
   * be the insertion order. The entry stays in the map until a message 8 lists its name, so
   * calling this again before then sends the same package.
   */
  private synchronized void startUploadTask()
  {
    TMLog.i("TAG", "enter");
    if (this.needUploadApks.size() <= 0)
    {
      TMLog.i("TAG", "mNeedUploadApk.size() <= 0");
      return;
    }
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(this.needUploadApks.get(this.needUploadApks.keySet().iterator().next()));
    TMLog.i("TAG", "startNewTask: UploadApkHttpRequest");
    NetworkTaskManager.getInstance().startNewTask(new UploadApkHttpRequest(localArrayList));
    TMLog.i("TAG", "exit");
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    long startTime;
    super.handleMessage(paramMessage);
    // The message code picks one pipeline step. Codes 5, 6 and 7 do work on this thread, while 1
    // and 2 only notify listeners.
    switch (paramMessage.what)
    {
    case 1:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:1");
      DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", "CheckUpdateSucceed . cost time:" + (System.currentTimeMillis() - this.checkStartTime));
      for (Iterator<ApkUpdateListener> iterator = this.listeners.iterator(); iterator.hasNext();)
      {
        ApkUpdateListener listener = iterator.next();
        // Every listener receives the same ArrayList instance taken from the message.
        listener.onCheckUpdateSucceed((ArrayList)paramMessage.obj);
      }
      break;
    case 2:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:2");
      for (Iterator<ApkUpdateListener> iterator = this.listeners.iterator(); iterator.hasNext();)
      {
        ApkUpdateListener listener = iterator.next();
        // The failure reason is always the fixed string "UNKOWN", whatever caused it.
        listener.onCheckUpdateFailed("UNKOWN");
      }
      break;
    case 5:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:5");
      startTime = System.currentTimeMillis();
      DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", "get apk info start.. start time:" + startTime);
      buildUpdateParams((List)paramMessage.obj);
      DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", "get apk info end. cost:" + (System.currentTimeMillis() - startTime));
      break;
    case 6:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:6");
      this.checkStartTime = System.currentTimeMillis();
      DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", "CheckUpdate start.. start time:" + this.checkStartTime);
      NetworkTaskManager.getInstance().startNewTask(new CheckUpdateHttpRequest((ArrayList)paramMessage.obj));
      break;
    case 7:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:7");
      // Posting message 8, rather than calling startUploadTask directly, lets the upload start
      // after any messages already queued.
      if (collectNeedUploadApks((ArrayList)paramMessage.obj) > 0)
      {
        Message message = getInstance().obtainMessage();
        message.what = 8;
        message.obj = null;
        message.sendToTarget();
        TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "send Message ApkUpdateMessageHandler.UploadApkDetail");
      }
      break;
    case 8:
      TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "message type:8");
      // A null obj means start the first upload. A non-null obj is a list of finished package
      // names, which are removed before the next upload starts. Once the map is empty, nothing
      // further is sent.
      if (paramMessage.obj == null)
      {
        startUploadTask();
      }
      else
      {
        ArrayList<String> finishedPackages = (ArrayList)paramMessage.obj;
        for (String packageName : finishedPackages)
        {
          getInstance().needUploadApks.remove(packageName);
        }
        if (!getInstance().needUploadApks.isEmpty())
        {
          startUploadTask();
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Called on the handler thread for message 5. A null list posts no message at all, so listeners
   * hear nothing. A list in which every package is empty or not installed posts message 2.
   */
  void buildUpdateParams(List<UpdateParamInfo> paramList)
  {
    TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "enter");
    if (paramList != null)
    {
      ArrayList<AppInfoForUpdate> appInfos = new ArrayList();
      PackageManager packageManager = NetworkTaskManager.getInstance().getContext().getPackageManager();
      long startTime = System.currentTimeMillis();
      DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", "get apk info. updateParamList.size()=" + paramList.size());
      
      for (UpdateParamInfo paramInfo : paramList)
      {
        String packageName = paramInfo.packageName;
        int upType = paramInfo.actionFlag;
        int minVer = paramInfo.targetVersionCode;
        int maxVer = paramInfo.targetGrayVersionCode;
        
        // Entries with an empty package name are skipped silently. Uninstalled packages reach the
        // NameNotFoundException handler and are also left out.
        if (TextUtils.isEmpty(packageName))
        {
          continue;
        }
        try
        {
          PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
          if (packageInfo == null)
            continue;
          AppInfoForUpdate localAppInfoUpdate = new AppInfoForUpdate();
          localAppInfoUpdate.packageName = packageName;
          localAppInfoUpdate.versionCode = packageInfo.versionCode;
          // Type 1 is a non-system app, type 2 a system app.
          if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
          {
            localAppInfoUpdate.appType = 1;
          }
          else
          {
            localAppInfoUpdate.appType = 2;
          }
          localAppInfoUpdate.versionName = packageInfo.versionName;
          // The cast keeps only the low byte, so for example an actionFlag of 200 is stored as
          // -56.
          localAppInfoUpdate.actionFlag = ((byte)upType);
          localAppInfoUpdate.grayVersionCode = GrayVersionHelper.getInstance().getGrayVersionCode(packageName);
          localAppInfoUpdate.targetVersionCode = minVer;
          localAppInfoUpdate.targetGrayVersionCode = maxVer;
          // A digest failure is swallowed here. The record is still added with cutEocdMd5 left
          // unset, so one unreadable apk does not drop the package from the check.
          try
          {
            String apkPath = packageInfo.applicationInfo.sourceDir;
            long digestStart = System.currentTimeMillis();
            // Uses the same key form as collectNeedUploadApks, so a digest computed by either path
            // serves the other.
            String cacheKey = packageName + new File(apkPath).lastModified();
            if (this.manifestMd5Cache.containsKey(cacheKey))
              localAppInfoUpdate.cutEocdMd5 = this.manifestMd5Cache.get(cacheKey);
            else{
              localAppInfoUpdate.cutEocdMd5 = ApkDigestUtil.getCutEocdMd5(apkPath);
              this.manifestMd5Cache.put(cacheKey, localAppInfoUpdate.cutEocdMd5);
            }
            DebugLog.print("TMSelfUpdate_ApkUpdateSDKMessageHandler", packageName + " -- getCutEocdMd5 cost:" + (System.currentTimeMillis() - digestStart));
          }
          catch (Exception localException)
          {
          }
 
          appInfos.add(localAppInfoUpdate);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          localNameNotFoundException.printStackTrace();
          TMLog.e("TAG", "exception:", localNameNotFoundException);
        }
      }
      TMLog.i("TAG", "updatecost=" + (System.currentTimeMillis() - startTime));
      // A non-empty result moves on to message 6 with this list as its obj. Otherwise message 2 is
      // posted so listeners still get a failure callback.
      if (appInfos.size() > 0)
      {
        Message message = getInstance().obtainMessage();
        message.what = 6;
        message.obj = appInfos;
        message.sendToTarget();
        TMLog.i("TAG", "send Message ApkUpdateMessageHandler.CheckUpdate");
      }
      else
      {
        Message message = getInstance().obtainMessage();
        message.what = 2;
        message.sendToTarget();
        TMLog.i("TAG", "send Message ApkUpdateMessageHandler.CheckUpdateFailed");
      }
    }
    TMLog.i("TMSelfUpdate_ApkUpdateSDKMessageHandler", "exit");
  }

  /**
   * Clearing forces every apk to be hashed again on the next message 5 or message 7.
   */
  public void clearMd5Cache()
  {
    if (this.manifestMd5Cache != null)
      this.manifestMd5Cache.clear();
  }

  /**
   * Adding a listener that is already registered has no effect, so it is notified only once per
   * message.
   */
  public void addListener(ApkUpdateListener paramIUpdateListener)
  {
    TMLog.i("TAG", "enter");
    if (!this.listeners.contains(paramIUpdateListener))
      this.listeners.add(paramIUpdateListener);
    TMLog.i("TAG", "exit");
  }
}
