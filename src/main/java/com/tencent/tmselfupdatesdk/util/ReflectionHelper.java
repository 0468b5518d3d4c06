package com.tencent.tmselfupdatesdk.util;

import java.lang.reflect.Method;

/**
 * Chains calls by reflection: on(Class).call("get") calls a static method, and each further call
 * a method of the last result.
 */
public class ReflectionHelper {
    private final Class<?> type;
    private final Object target;

    private ReflectionHelper(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectionHelper on(Class<?> type) {
        return new ReflectionHelper(type, null);
    }

    public ReflectionHelper call(String name) throws ReflectiveOperationException {
        Method method = type.getMethod(name);
        Object result = method.invoke(target);
        return new ReflectionHelper(result == null ? Object.class : result.getClass(), result);
    }

    public Object get() {
        return target;
    }
}
