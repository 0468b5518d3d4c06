/*
 * A public class with no members or behavior.
 */
package com.tencent.msdk.framework;

public class CocosAdapter {
}
