// Stand-in for com.google.android.gms.common.internal.Objects (Google Play services, not served):
// null-safe equality and hashing.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    /** Builds "Name{key=value, ...}". */
    public static final class ToStringHelper {
        private final StringBuilder text;
        private boolean first = true;

        ToStringHelper(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        /**
         * A null name is written as "null" here, where Play services' helper rejects it with a
         * null check.
         */
        public ToStringHelper add(String name, Object value) {
            if (!first)
                text.append(", ");
            first = false;
            text.append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return text.toString() + "}";
        }
    }
}
