package app.patch.engine.core.util;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    /** A short text for an error message: its message, or its class when it has none. */
    public static String describe(Throwable th) {
        return th.getMessage() != null ? th.getMessage() : th.getClass().getSimpleName();
    }
}
