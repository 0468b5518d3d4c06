// Stand-in for the browser engine (a renderer, not rebuilt here), on top of android.webkit.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
