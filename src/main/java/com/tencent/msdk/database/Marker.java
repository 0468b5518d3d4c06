package com.tencent.msdk.database;

/**
 * Declares no members; types can implement it purely as a tag.
 */
public interface Marker {
}
