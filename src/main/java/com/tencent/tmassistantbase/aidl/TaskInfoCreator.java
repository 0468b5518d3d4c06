/*
 * Parcelable.Creator that builds TMAssistantDownloadTaskInfo objects from a Parcel and makes typed
 * arrays of them. The generic createFromParcel and newArray just delegate to the typed helpers
 * below.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class TaskInfoCreator implements Parcelable.Creator {

    public TMAssistantDownloadTaskInfo readTaskInfo( Parcel parcel) {
        // Fields are read strictly in write order: three strings, an int, two longs, then a
        // string. Any change must match the writer, or later fields are read from the wrong bytes.
        String _appPackageName = parcel.readString();
        String _appLogoUrl = parcel.readString();
        String _appName = parcel.readString();
        int _appNameTag = parcel.readInt();
        long _appOnlyTag = parcel.readLong();
        long _appInfo = parcel.readLong();
        String _appTotalLength = parcel.readString();
        return new TMAssistantDownloadTaskInfo(_appPackageName, _appLogoUrl, _appName, _appNameTag, _appOnlyTag, _appInfo, _appTotalLength);
    }


    @Override
    public Object createFromParcel( Parcel parcel) {
        return readTaskInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createTaskInfoArray(size);
    }

    public TMAssistantDownloadTaskInfo[] createTaskInfoArray(int size) {
        // Returns a typed array of the requested length with every slot null.
        return new TMAssistantDownloadTaskInfo[size];
    }

}
