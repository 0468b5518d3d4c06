package com.tencent.tmassistantbase.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TMAssistantDownloadTaskInfo from a parcel. The reads must follow the writer's order:
 * string, string, string, int, long, long, string.
 */
class TaskInfoCreator implements Parcelable.Creator {

    public TMAssistantDownloadTaskInfo readTaskInfo( Parcel parcel1) {
        String _appPackageName = parcel1.readString();
        String _appLogoUrl = parcel1.readString();
        String _appName = parcel1.readString();
        int _appNameTag = parcel1.readInt();
        long _appOnlyTag = parcel1.readLong();
        long _appInfo = parcel1.readLong();
        String _appTotalLength = parcel1.readString();
        TMAssistantDownloadTaskInfo _result = new TMAssistantDownloadTaskInfo(_appPackageName, _appLogoUrl, _appName, _appNameTag, _appOnlyTag, _appInfo, _appTotalLength);
        return _result;
    }


    @Override
    public Object createFromParcel( Parcel parcel) {
        return readTaskInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createTaskInfoArray(size);
    }

    /**
     * Returns an array of the given length holding only nulls, as Parcelable.Creator expects.
     */
    public TMAssistantDownloadTaskInfo[] createTaskInfoArray(int size) {
        return new TMAssistantDownloadTaskInfo[size];
    }

}
