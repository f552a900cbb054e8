// Stand-in for Google Play services (not here): a Games player. c() is getDisplayName, g() is
// hasIconImage, h() is getIconImageUri.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String c();
    boolean g();
    Uri h();
}
