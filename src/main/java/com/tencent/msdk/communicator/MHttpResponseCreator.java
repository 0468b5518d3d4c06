/*
 * Lets Android rebuild MHttpResponse objects from a Parcel by passing the parcel to
 * MHttpResponse's constructor, and creates typed arrays of them.
 */
package com.tencent.msdk.communicator;

import android.os.Parcel;
import android.os.Parcelable;

final class MHttpResponseCreator implements Parcelable.Creator<MHttpResponse> {
	@Override
	public MHttpResponse createFromParcel(Parcel parcel) {
		return new MHttpResponse(parcel);
	}

	@Override
	public MHttpResponse[] newArray(int size) {
		return new MHttpResponse[size];
	}
}
