package com.lanrotor.zombieshootervip;

/**
 * Permission names declared by the application.
 */
public final class Manifest {
    /**
     * Nested lowercase class name mirrors Android's generated Manifest.permission layout.
     */
    public static final class permission {
        /**
         * Package-prefixed name keeps this permission unique to this application.
         */
        public static final String C2D_MESSAGE =
                "com.lanrotor.zombieshootervip.permission.C2D_MESSAGE";
    }
}
