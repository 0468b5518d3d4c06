package com.tencent.tmselfupdatesdk.patch;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A day as yyyyMMdd, one formatter per thread. */
final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }
}
