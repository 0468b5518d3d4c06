package com.tencent.tmassistantbase.aidl;

import android.os.IInterface;

/**
 * The caller's callback, handed to the download service as a binder.
 */
public interface DownloadCallback extends IInterface {
}
