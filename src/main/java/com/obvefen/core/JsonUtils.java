package com.obvefen.core;

/**
 * Reads values of parsed JSON, where Gson gives every number as a Double.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /** Null stays null; a whole number loses its ".0" (12.0 gives "12"); anything else its text. */
    public static String asString(final Object value) {
        if (value instanceof Number) {
            final double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number)) {
                return Long.toString((long) number);
            }
        }
        return value == null ? null : value.toString();
    }

    /** A number's int value, or a whole number's text parsed; otherwise the fallback. */
    public static int asInt(final Object value, final int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (final NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }
}
