/*
 * Holds the app's custom cloud-to-device messaging permission name as a constant.
 */
package com.welteno.android.app.iti;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welteno.android.app.iti.permission.C2D_MESSAGE";
    }
}
