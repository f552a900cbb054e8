// Stand-in for Google Play services (not here): builds the Google+ share intent. In Builder, a(Uri)
// is addStream, a(CharSequence) setText, a(String) setType, b(Uri) setContentUrl, a(Person, List)
// setRecipients, a() getIntent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlusShare {
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    public static final String EXTRA_SENDER_ID = "com.google.android.apps.plus.SENDER_ID";
    public static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";
    public static final String EXTRA_RECIPIENT_DISPLAY_NAMES = "com.google.android.apps.plus.RECIPIENT_DISPLAY_NAMES";

    public static Person createPerson(String id, String displayName) {
        return new SimplePerson(id, displayName);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PLUS_PACKAGE);

        public Builder(Activity activity) {
            intent.putExtra("com.google.android.apps.plus.FROM_PACKAGE", activity.getPackageName());
        }

        public Builder a(Uri stream) {
            // Each call replaces EXTRA_STREAM, so this stub keeps only the last stream and the
            // action stays ACTION_SEND. Google Play services' addStream instead collects several
            // streams and then switches to ACTION_SEND_MULTIPLE.
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Builder a(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder a(String type) {
            intent.setType(type);
            return this;
        }

        public Builder b(Uri contentUrl) {
            intent.putExtra(EXTRA_CONTENT_URL, contentUrl != null ? contentUrl.toString() : null);
            return this;
        }

        public Builder a(Person sender, List<Person> recipients) {
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for (Person p : recipients) {
                ids.add(p.g());
                names.add(p.f());
            }
            intent.putExtra(EXTRA_SENDER_ID, sender != null ? sender.g() : "");
            intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
            intent.putStringArrayListExtra(EXTRA_RECIPIENT_DISPLAY_NAMES, names);
            return this;
        }

        public Intent a() { return intent; }
    }
}
