package com.pelderex.traps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Name of this package's push message permission, taken from the manifest.
         */
        public static final String C2D_MESSAGE="com.pelderex.traps.permission.C2D_MESSAGE";
    }
}
