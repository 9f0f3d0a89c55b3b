/*
 * Declares the app's own push-message permission name as a constant for code to reference.
 */
package kr.alvitra.image_search2;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive push messages
         */
        public static final String C2D_MESSAGE = "kr.alvitra.image_search2.permission.C2D_MESSAGE";
    }
}
