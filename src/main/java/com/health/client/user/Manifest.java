/*
 * Holds permission names as string constants so callers can refer to them instead of repeating
 * literals.
 */
package com.health.client.user;

/** The manifest for application.
 */
public final class Manifest {   
    /**
     * Read these as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.health.client.user.permission.MIPUSH_RECEIVE";
        public static final String BROADCAST = "com.health.client.user.permission.BROADCAST";
    }
}
