// Stand-in for the maker's tracking library (GLUtils.Tracking), which is not here: it keeps the
// events it is told in memory and sends nothing.
package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    private static boolean initialized = false;
    private static final List<Integer> launches = new ArrayList<Integer>();

    public static void init() {
        initialized = true;
    }

    public static void onLaunchGame(int type) {
        launches.add(type);
    }
}
