/*
 * Holds permission name strings as constants in a nested class, so other code can refer to them
 * without repeating the literals.
 */
package com.dranerio.wisdomcampus;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dranerio.wisdomcampus.permission.JPUSH_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";

        public permission() {
        }
    }
}
