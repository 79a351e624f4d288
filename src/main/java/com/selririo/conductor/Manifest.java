/*
 * Exposes the maps receive permission name as a string constant for code to reference.
 */
package com.selririo.conductor;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.selririo.conductor.maps.permission.MAPS_RECEIVE";
    }
}
