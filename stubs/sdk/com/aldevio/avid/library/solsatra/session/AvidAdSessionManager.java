// Stand-in for the AVID viewability SDK (partner build, not here): starts ad sessions and keeps
// the ones not yet ended, which is where the SDK would measure their views.
package com.aldevio.avid.library.solsatra.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AvidAdSessionManager {
    public static final List<a> activeSessions = new ArrayList<a>();

    public static a startAvidDisplayAdSession(Context context, g environment) {
        return start(environment, false);
    }

    public static a startAvidVideoAdSession(Context context, g environment) {
        return start(environment, true);
    }

    private static a start(g environment, boolean video) {
        a session = new a(environment, video);
        activeSessions.add(session);
        return session;
    }
}
