// Stand-in for Google Play services (not here): the signed-in player, named after the connected
// account. a() is getCurrentPlayerId, b() is getCurrentPlayer.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    public String a(GoogleApiClient client) {
        return client.getAccount().name;
    }

    public Player b(GoogleApiClient client) {
        final String name = client.getAccount().name;
        return new Player() {
            public String c() { return name; }
            // Always no icon; real players may have one.
            public boolean g() { return false; }
            public Uri h() { return null; }
        };
    }
}
