package com.peldaro.tuan;

/**
 * Helper class to simplify retrieval of permission string.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, as a compile-time constant inlined into its readers.
         */
        public static final String JPUSH_MESSAGE = "com.peldaro.tuan.permission.JPUSH_MESSAGE";
    }
}
