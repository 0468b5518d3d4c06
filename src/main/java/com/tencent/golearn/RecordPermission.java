/*
 * Checks and requests Android runtime permissions, and reports outcomes to Unity through
 * UnitySendMessage. A request stores the Unity object and method names in fields. When the
 * activity forwards the system's answer, RequestPermissionsResult dispatches on the request code
 * to a handler that messages those names. Some handlers start a follow-up request under a code, so
 * one flow can ask for several permissions in turn before it reports success. The fields are
 * shared by all requests, so starting a new request overwrites the names of one still pending.
 * Replies are "" for plain success or reject callbacks, and "1", "0" or "3" in the student flows.
 */
package com.tencent.golearn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class RecordPermission {
	/**
	 * Used only by GetRecordPower; its result always goes to the fixed PrivacySettingPrefab
	 * callbacks and not to the stored names.
	 */
	public static final int requestPermissionCode = 11001;

	/**
	 * Each code is a switch case in RequestPermissionsResult, so the values must stay distinct
	 * from each other and from requestPermissionCode.
	 */
	public static final int PERMISSIONS_NetWork = 100;
	public static final int PERMISSIONS_Photo_Recognition = 101;
	public static final int PERMISSIONS_Head_Portrait = 102;
	public static final int PERMISSIONS_NearOrg = 103;
	public static final int PERMISSIONS_Update = 104;
	public static final int PERMISSIONS_Head_Taking = 106;
	public static final int PERMISSIONS_StudentVoice = 108;
	public static final int PERMISSIONS_NetWorkVoice = 109;
	public static final int PERMISSIONS_StudentVideoForAudio = 110;
	public static final int PERMISSIONS_StudentVideoForCamera = 111;

	/**
	 * prefabName, methodName and rejectMethodName are written by GetRecordPermission and read by
	 * the result handlers. permissionName is written only by GetRecordPower.
	 */
	public String prefabName;
	public String methodName;
	public String permissionName;
	/**
	 * "" means there is no reject callback; the handlers skip the reject message when it is empty.
	 */
	public String rejectMethodName = "";

	/**
	 * The names are stored even when the permission is already held. In that case it returns true
	 * and sends no message, so the caller must act on the true itself. Otherwise it returns false,
	 * and the answer later reaches the handler for requestCode.
	 */
	public boolean GetRecordPermission(Context context,Activity activity, String permissionName, String prefabName, String methodName, int requestCode, String rejectMethodName){

		this.prefabName = prefabName;
		this.methodName = methodName;
		this.rejectMethodName = rejectMethodName;

		int hasPermission = ContextCompat.checkSelfPermission(context, permissionName);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestCode);
			return false;
		}else{
			return true;
		}

	}

	/**
	 * Only checks the permission, never prompts.
	 */
	public boolean GetRecord(Context context,String permissionName){
		int hasPermission = ContextCompat.checkSelfPermission(context, permissionName);
		return hasPermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the user denied before without choosing never to be asked again; false both before
	 * the first request and after a permanent denial.
	 */
	public boolean GetRecordStat(Activity activity,String permissionName){
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,permissionName);
	}

	public void GetRecordPower(Context context,Activity activity,String permissionName){
		this.permissionName = permissionName;
		int hasPermission = ContextCompat.checkSelfPermission(context, permissionName);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestPermissionCode);
		}
	}

	public void PermissionNetWorkResult(Context context,Activity activity,int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Here Manifest is android.Manifest through the import, which shadows the same-package
			// Manifest class. Trace: after the first grant under code 100, the audio check
			// requests RECORD_AUDIO and returns false, and && skips CAMERA. Once audio is granted,
			// code 100 returns here, audio passes and CAMERA is requested. After CAMERA is
			// granted, both calls return true and methodName is sent. A denial at any step goes to
			// the reject callback instead.
			if (GetRecordPermission(context, activity, Manifest.permission.RECORD_AUDIO, prefabName, methodName, PERMISSIONS_NetWork, rejectMethodName) &&
					GetRecordPermission(context, activity, Manifest.permission.CAMERA, prefabName, methodName, PERMISSIONS_NetWork, rejectMethodName)) {
				UnityPlayer.UnitySendMessage(prefabName, methodName, "");
			}
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	public void PermissionPhotoRecognitionResult(Context context,Activity activity,int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Same chain as code 100, but with READ_EXTERNAL_STORAGE then CAMERA under code 101.
			if (GetRecordPermission(context, activity, Manifest.permission.READ_EXTERNAL_STORAGE, prefabName, methodName, PERMISSIONS_Photo_Recognition, rejectMethodName) &&
					GetRecordPermission(context, activity, Manifest.permission.CAMERA, prefabName, methodName, PERMISSIONS_Photo_Recognition, rejectMethodName)) {
				UnityPlayer.UnitySendMessage(prefabName, methodName, "");
			}
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	/**
	 * The single-step handlers below look only at grantResults[0]: granted sends methodName, and
	 * denied sends rejectMethodName when it is set.
	 */
	public void PermissionHeadTakingResult(int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "");
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	public void PermissionHeadPortraitResult(int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "");
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	public void PermissionNearOrgResult(int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "");
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	public void PermissionUpdateResult(Context context,Activity activity,int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Same chain again under code 104, with READ_EXTERNAL_STORAGE then
			// WRITE_EXTERNAL_STORAGE.
			if (GetRecordPermission(context, activity, Manifest.permission.READ_EXTERNAL_STORAGE, prefabName, methodName, PERMISSIONS_Update, rejectMethodName) &&
					GetRecordPermission(context, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, prefabName, methodName, PERMISSIONS_Update, rejectMethodName)) {
				UnityPlayer.UnitySendMessage(prefabName, methodName, "");
			}
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	/**
	 * The audio reply is "1" when granted, "0" when denied but still askable, and "3" when the
	 * rationale check is false. The camera step after it runs whatever the audio outcome was.
	 */
	public void PermissionStudentVideoForAudioResult(Context context,Activity activity,int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "1");
		} else {
			if(GetRecordStat(activity,Manifest.permission.RECORD_AUDIO)){
				UnityPlayer.UnitySendMessage(prefabName, methodName, "0");
			}else {
				UnityPlayer.UnitySendMessage(prefabName, methodName, "3");
			}

		}
		// A camera already granted is answered at once, as a granted camera request would be.
		if (GetRecordPermission(context,activity,Manifest.permission.CAMERA, prefabName, "CameraResult", PERMISSIONS_StudentVideoForCamera, rejectMethodName)) {
			// GetRecordPermission has just set methodName to "CameraResult". So this "1", and any
			// later code 111 result, go to that method rather than the one that got the audio
			// reply.
			UnityPlayer.UnitySendMessage(prefabName, methodName, "1");
		}
	}

	/**
	 * Uses the same "1", "0" and "3" scheme as the audio step, with the rationale checked for
	 * CAMERA.
	 */
	public void PermissionStudentVideoForCameraResult(Activity activity, int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "1");
		} else {
			if(GetRecordStat(activity,Manifest.permission.CAMERA)){
				UnityPlayer.UnitySendMessage(prefabName, methodName, "0");
			}else {
				UnityPlayer.UnitySendMessage(prefabName, methodName, "3");
			}
		}
	}

	/**
	 * Sends "1" or "0" only, with no rationale check and no reject callback.
	 */
	public void PermissionStudentVoiceResult(int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "1");
		} else {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "0");
		}
	}

	public void PermissionNetWorkVoiceResult(int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage(prefabName, methodName, "");
		} else {
			if (!rejectMethodName.equals("")) {
				UnityPlayer.UnitySendMessage(prefabName, rejectMethodName, "");
			}
		}
	}

	/**
	 * The receivers are fixed names. A denial that can still be asked about is only logged and
	 * sends nothing, while a permanent denial sends BtnUnState. permissionName comes from the last
	 * GetRecordPower call.
	 */
	public void RequestPermissionCodeResult(Activity activity,int[] grantResults){
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UnityPlayer.UnitySendMessage("PrivacySettingPrefab", "BtnState", "");
		} else {
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName))
			{
				Log.i("RequestPermission ","尝试告诉用户为什么要请求权限，可以再次发起请求或者返回Unity无权限");

			}else{
				UnityPlayer.UnitySendMessage("PrivacySettingPrefab", "BtnUnState", "");
			}
		}
	}

	public void RequestPermissionsResult(Context context,Activity activity,int requestCode,int[] grantResults){
		// An interrupted request is answered with no results; it is taken as a denial.
		if (grantResults.length == 0) {
			grantResults = new int[]{PackageManager.PERMISSION_DENIED};
		}
		// A code not listed here, for example one a caller passed to GetRecordPermission freely,
		// gets no handler and so no reply to Unity.
		switch (requestCode) {
			case PERMISSIONS_NetWork:
				PermissionNetWorkResult(context,activity,grantResults);
				break;

			case PERMISSIONS_NetWorkVoice:
				PermissionNetWorkVoiceResult(grantResults);
				break;

			case PERMISSIONS_Photo_Recognition:
				PermissionPhotoRecognitionResult(context,activity,grantResults);
				break;

			case PERMISSIONS_Head_Taking:
				PermissionHeadTakingResult(grantResults);
				break;

			case PERMISSIONS_Head_Portrait:
				PermissionHeadPortraitResult(grantResults);
				break;

			case PERMISSIONS_NearOrg:
				PermissionNearOrgResult(grantResults);
				break;

			case PERMISSIONS_Update:
				PermissionUpdateResult(context,activity, grantResults);
				break;

			case PERMISSIONS_StudentVoice:
				PermissionStudentVoiceResult(grantResults);
				break;

			case PERMISSIONS_StudentVideoForAudio:
				PermissionStudentVideoForAudioResult(context,activity,grantResults);
				break;

			case PERMISSIONS_StudentVideoForCamera:
				PermissionStudentVideoForCameraResult(activity,grantResults);
				break;

			case requestPermissionCode:
				RequestPermissionCodeResult(activity,grantResults);
				break;
		}
	}
}
