package com.tencent.tmassistantbase.util;

/**
 * The older name of GlobalContext: getInstance() is the same holder.
 */
public class ContextHolder extends GlobalContext {
}
