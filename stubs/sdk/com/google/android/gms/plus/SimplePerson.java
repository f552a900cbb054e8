// Stand-in for Google Play services (not here): a person known by id and display name only.
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

final class SimplePerson implements Person {
    private final String id;
    private final String displayName;

    SimplePerson(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String f() { return displayName; }
    public String g() { return id; }
    public Image h() { return null; }
    public boolean i() { return false; }
    public Name j() { return null; }
    public boolean k() { return false; }
}
