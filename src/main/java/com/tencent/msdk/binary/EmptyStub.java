/*
 * Declares an empty package-private class that has no members.
 */
package com.tencent.msdk.binary;

class EmptyStub {
}
