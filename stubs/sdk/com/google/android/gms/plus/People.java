// Stand-in for Google Play services (not here): Google+ people. No circles exist here, so the
// visible people are none and a look-up finds nobody; the current person is the connected
// account. a(c,token) is loadVisible, a(c,ids...) load, a(c) getCurrentPerson. Each call throws as
// the services do when not connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public final class People {
    /** a() is getStatus, c() getPersonBuffer, d() getNextPageToken. */
    public interface LoadPeopleResult {
        Status a();
        PersonBuffer c();
        String d();
    }

    public PendingResult<LoadPeopleResult> a(GoogleApiClient client, String pageToken) {
        client.getAccount();
        return empty();
    }

    public PendingResult<LoadPeopleResult> a(GoogleApiClient client, String... personIds) {
        client.getAccount();
        return empty();
    }

    public Person a(GoogleApiClient client) {
        String name = client.getAccount().name;
        return new SimplePerson(name, name);
    }

    private static PendingResult<LoadPeopleResult> empty() {
        final Status status = new Status(0);
        final PersonBuffer buffer = new PersonBuffer(new ArrayList<Person>());
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            public Status a() { return status; }
            public PersonBuffer c() { return buffer; }
            public String d() { return null; }
        });
    }
}
