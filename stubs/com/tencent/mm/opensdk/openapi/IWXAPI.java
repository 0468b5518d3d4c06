// Stand-in for a sign-in service's API, which is not rebuilt here.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}
