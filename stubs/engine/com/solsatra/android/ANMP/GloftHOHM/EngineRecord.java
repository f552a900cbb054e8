// Part of the native game engine's stand-in (the engine library is not here): the list of what
// the Java side told the engine through the shadowed natives, in order.
package com.solsatra.android.ANMP.GloftHOHM;

import java.util.ArrayList;
import java.util.List;

public class EngineRecord {
    private static final List<String> calls = new ArrayList<String>();

    public static synchronized void told(String call) {
        calls.add(call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
