/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a constant so code can refer to it
 * without repeating the string.
 */
package com.garmevan.express.bondiexpressdriver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garmevan.express.bondiexpressdriver.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
