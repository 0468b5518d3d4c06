// Stand-in for the WeChat sign-in SDK's API, which is not rebuilt here.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}
