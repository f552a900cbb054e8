// Stand-in for the maker's licence service, which can't be had here. It holds nothing and grants
// nothing: no key is made for it.
package com.solsatra.android.ANMP.GloftHOHM.iab.common;

public class LicenseManager {
}
