/*
 * Holds the fully qualified name of the app's custom permission string.
 */
package com.lantarel.startup;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lantarel.startup.permission.MAPS_RECEIVE";
    }
}
