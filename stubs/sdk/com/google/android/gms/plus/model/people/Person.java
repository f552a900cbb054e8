// Stand-in for Google Play services (not here): a Google+ person. f() is getDisplayName, g() getId,
// h() getImage, i() hasImage, j() getName, k() hasName.
package com.google.android.gms.plus.model.people;

public interface Person {
    String f();
    String g();
    Image h();
    boolean i();
    Name j();
    boolean k();

    /** f() is getUrl, g() hasUrl. */
    interface Image {
        String f();
        boolean g();
    }

    /** f() is getFamilyName, g() hasFamilyName, h() getGivenName, i() hasGivenName. */
    interface Name {
        String f();
        boolean g();
        String h();
        boolean i();
    }
}
