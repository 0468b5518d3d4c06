/*
 * An immutable task record passed between processes: the constructor sets all seven final fields,
 * writeToParcel flattens them, and CREATOR reads them back.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download task's info, written in the order TaskInfoCreator reads it.
 */
public class TMAssistantDownloadTaskInfo implements Parcelable {
    /**
     * Parcelable needs this public static CREATOR field to rebuild instances.
     */
    public static final TaskInfoCreator CREATOR = new TaskInfoCreator();

    public final String appPackageName;
    public final String appLogoUrl;
    public final String appName;
    public final int appNameTag;
    public final long appOnlyTag;
    public final long appInfo;
    public final String appTotalLength;

    public TMAssistantDownloadTaskInfo(String appPackageName, String appLogoUrl, String appName, int appNameTag,
            long appOnlyTag, long appInfo, String appTotalLength) {
        this.appPackageName = appPackageName;
        this.appLogoUrl = appLogoUrl;
        this.appName = appName;
        this.appNameTag = appNameTag;
        this.appOnlyTag = appOnlyTag;
        this.appInfo = appInfo;
        this.appTotalLength = appTotalLength;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout is three strings, an int, two longs, then a string; any change here must be
        // mirrored where the parcel is read.
        out.writeString(appPackageName);
        out.writeString(appLogoUrl);
        out.writeString(appName);
        out.writeInt(appNameTag);
        out.writeLong(appOnlyTag);
        out.writeLong(appInfo);
        out.writeString(appTotalLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
