/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.cg.android.ptracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cg.android.ptracker.permission.C2D_MESSAGE";
    }
}
