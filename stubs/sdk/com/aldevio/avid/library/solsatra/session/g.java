// Stand-in for the AVID viewability SDK's session settings (obfuscated name "g"): the partner's name.
package com.aldevio.avid.library.solsatra.session;

public class g {
    public final String partnerName;

    public g(String partnerName) {
        this.partnerName = partnerName;
    }
}
