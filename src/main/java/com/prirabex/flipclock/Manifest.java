/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.prirabex.flipclock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="example.sample.permission.C2D_MESSAGE";
    }
}
