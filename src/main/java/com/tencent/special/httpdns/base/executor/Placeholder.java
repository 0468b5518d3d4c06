/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tencent.special.httpdns.base.executor;

class Placeholder {
}
