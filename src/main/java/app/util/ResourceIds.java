/*
 * Holds one integer resource id constant inside the nested Ids class.
 */
package app.util;

public final class ResourceIds {

    public static final class Ids {
        public static final int resourceId = 2130968589;
    }

}
