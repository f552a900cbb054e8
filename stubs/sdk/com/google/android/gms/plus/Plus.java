// Stand-in for Google Play services' Google+ API (not here). g is the People API.
package com.google.android.gms.plus;

public final class Plus {
    public static final People g = new People();

    public static final class PlusOptions {
        private PlusOptions() {}

        /** a() is build. */
        public static final class Builder {
            public Builder() {}

            public PlusOptions a() { return new PlusOptions(); }
        }
    }
}
