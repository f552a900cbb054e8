// Stand-in for Google Play services (not here): a page of loaded persons. c() is getCount, d() is
// release.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PersonBuffer implements Iterable<Person> {
    private List<Person> persons;

    public PersonBuffer(List<Person> persons) { this.persons = new ArrayList<Person>(persons); }

    public int c() { return persons.size(); }

    public void d() { persons = new ArrayList<Person>(); }

    @Override
    public Iterator<Person> iterator() { return persons.iterator(); }
}
