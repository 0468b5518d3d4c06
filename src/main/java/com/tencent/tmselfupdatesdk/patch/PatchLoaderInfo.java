/*
 * Holds a patch's class loader alongside its entry class.
 */
package com.tencent.tmselfupdatesdk.patch;

public class PatchLoaderInfo {
    public ClassLoader classLoader;
    public Class<?> entryClass;
}
