/*
 * An immutable request outcome, made Parcelable so it can ride in a message Bundle; its fields are
 * written and read back in the same order.
 */
package com.tencent.msdk.communicator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of one request, handed from the worker to the main thread.
 */
public class MHttpResponse implements Parcelable {
    public static final Parcelable.Creator<MHttpResponse> CREATOR = new MHttpResponseCreator();

    public final boolean success;
    public final int status;
    public final String url;
    public final String body;

    public MHttpResponse(boolean success, int status, String url, String body) {
        this.success = success;
        this.status = status;
        this.url = url;
        this.body = body;
    }

    MHttpResponse(Parcel in) {
        // Reads in write order: success as 1 or 0, then status, url and body; changing one side
        // alone breaks decoding.
        this(in.readInt() == 1, in.readInt(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(success ? 1 : 0);
        out.writeInt(status);
        out.writeString(url);
        out.writeString(body);
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors.
        return 0;
    }
}
