/*
 * Stand-in for the Baidu map SDK (a map service, not served): initialisation only records its settings.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialised;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        initialised = true;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
