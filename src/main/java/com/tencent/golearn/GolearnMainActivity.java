/*
 * Extends MainActivity to pass lifecycle events and a deep-link query value to the Unity object
 * "GameStart", and offers public methods and static helpers for permissions, storage paths, APK
 * installs and the clipboard. The static helpers reach the activity through the static Inst, which
 * onCreate sets, so they need onCreate to have run first. Permission methods go to one
 * RecordPermission instance, and onRequestPermissionsResult feeds the system's answer back into
 * that same instance. That closes each request-and-reply loop.
 */
package com.tencent.golearn;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class GolearnMainActivity extends MainActivity {

	/**
	 * Assigned in onCreate only after super.onCreate returns; until then it is null, and the
	 * static helpers and permission wrappers that use it cannot work.
	 */
	static GolearnMainActivity Inst;
	public static ClipboardManager clipboard;
	/**
	 * One instance per activity, because it keeps the Unity callback names between a permission
	 * request and its result.
	 */
	RecordPermission recordPermission = new RecordPermission();

	String brand = Build.BRAND;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("renyiJar", "MainActivity onCreate");
		
		// Any exception from super.onCreate or the message is logged and dropped; if
		// super.onCreate is what throws, Inst stays unset.
		try{

			super.onCreate(savedInstanceState);
			Inst = this;

			Log.i("MainActivity ", "com.tencent.golearn onCreate");
			UnityPlayer.UnitySendMessage("GameStart", "JavaMsg", "MainActivity onCreate");
		}catch (Exception e)
		{
			Log.i("renyiJar ", "exception");
		}
	}

	@Override
	protected void onResume() {

		try{
		super.onResume();

		Log.i("MainActivity ", "com.tencent.golearn onResume");
		UnityPlayer.UnitySendMessage("GameStart", "JavaMsg", "MainActivity onResume");

		//采用getData 获取index页面url内的参数
		if (getIntent() != null && getIntent().getData() != null) {
			Uri data = getIntent().getData();

			Log.i("MainActivity url:",data.toString());

			String p1 = data.getQueryParameter("key1");
			Log.i("MainActivity p1:",p1);

			UnityPlayer.UnitySendMessage("GameStart", "JavaMsg", p1);
			UnityPlayer.UnitySendMessage("GameStart", "XGPushMsg", p1);
		}

		}catch (Exception e)
		{
			Log.i("renyiJar ", "onResume exception");
		}
	}
    public void CallRegister(String msg){



	}

	public void SetTags(String tagsInfo) {




	}

	/**
	 * Returns true only when the permission is already held. Otherwise a request starts, and the
	 * outcome comes back later through onRequestPermissionsResult under requestCode.
	 */
	public boolean GetRecordPermission(String permissionName, String prefabName, String methodName, int requestCode, String rejectMethodName){

		return recordPermission.GetRecordPermission(Inst,Inst,permissionName,prefabName,methodName,requestCode,rejectMethodName);
	}

	public boolean GetRecord(String permissionName){
		return recordPermission.GetRecord(Inst,permissionName);
	}

	public boolean GetRecordStat(String permissionName){
		return recordPermission.GetRecordStat(Inst,permissionName);
	}

	public void GetRecordPower(String permissionName){
		recordPermission.GetRecordPower(Inst,Inst,permissionName);
	}

	/**
	 * The result is routed by requestCode into RecordPermission before the superclass sees it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		recordPermission.RequestPermissionsResult(Inst,Inst,requestCode,grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Gives the external storage root path when its state is MEDIA_MOUNTED, and "" in every other
	 * state.
	 */
	public static String GetAndroidSDcardDir() {

		Log.i("renyiJar", "GetAndroidSDcardDir ");

		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		}

		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return "";
		}

	}

	/**
	 * Returns at once while the install runs on a new thread, so the boolean from install() is
	 * never reported back. A way of "smart" picks the patch path in InstallApk.
	 */
	public static void InstallApkByJar(final String file ,final String way)
	{
		Log.i("renyiJar", "InstallApkByJar is run file: " +file +" way: " +way);
		Log.i("renyiJar", "InstallApkByJar Thread");
		new Thread(new Runnable(){

			public void run() {
				if (null == Inst) {
					Log.i("renyiJar", "InstallApkByJar context   is  null");
				}
				InstallApk installApk = new InstallApk(Inst, file ,way);
				installApk.install();
			}

		}).start();
		Log.i("renyiJar", "InstallApkByJar Thread end");
	}

	//复制文本到剪贴板
	public static void copyTextToClipboard(String text){
		// The clip label is "data"; the new clip replaces whatever was on the primary clipboard.
		clipboard =(ClipboardManager)Inst.getSystemService(Inst.CLIPBOARD_SERVICE);
		ClipData cd=ClipData.newPlainText("data",text);
		clipboard.setPrimaryClip(cd);//复制文本到剪贴板

	}

	//从剪贴板获取文本
	public static String getTextFromClipboard(){

		clipboard =(ClipboardManager)Inst.getSystemService(Inst.CLIPBOARD_SERVICE);

		// Only a primary clip that has a plain-text MIME type is read, and only its first item;
		// any other clipboard content gives "".
		if( clipboard.hasPrimaryClip()&&clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){

			ClipData cd=clipboard.getPrimaryClip();
			CharSequence str=cd.getItemAt(0).getText();
			return str.toString();

		}
		else{
			return "";
		}
	}
}
