/*
 * Checks that LocalizationUtil resolves string keys against the locale set through Robolectric
 * qualifiers. Lookup falls back from language-and-country to language, then to the default English
 * table, and unknown keys give null. The test also checks that a file name given as "strings", or
 * as null, reaches the same default text.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalizationUtilTest {

    /**
     * Switches the Robolectric locale before each lookup; the assertions below rely on every
     * getInstance call seeing the locale set just before it.
     */
    private static String text(String qualifiers, String key) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return LocalizationUtil.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    @Test
    public void picksLanguageAndCountryThenLanguageThenDefault() {
        // zh-rTW and zh-rCN each have their own entry, and the two expected texts differ, so the
        // country part of the qualifier must be used and not only the language.
        assertEquals("使用其他帳號", text("zh-rTW", "login_use_another_account"));
        assertEquals("使用其他帐号", text("zh-rCN", "login_use_another_account"));
        // fr-rFR has no table of its own, so the default English text comes back.
        assertEquals("Use another account", text("fr-rFR", "login_use_another_account"));
        assertNull(text("fr-rFR", "no_such_key"));
    }

    @Test
    public void takesFileNameWithoutSuffixOrNull() {
        // Clears the cached singleton through reflection, so the two-argument getInstance builds a
        // fresh instance with the given file name instead of returning one made earlier.
        ReflectionHelpers.setStaticField(LocalizationUtil.class, "instance", null);
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("Use another account", LocalizationUtil.getInstance(RuntimeEnvironment.getApplication(),
                "strings").getString("login_use_another_account"));
        assertEquals("Use another account", LocalizationUtil.getInstance(RuntimeEnvironment.getApplication(),
                null).getString("login_use_another_account"));
    }
}
