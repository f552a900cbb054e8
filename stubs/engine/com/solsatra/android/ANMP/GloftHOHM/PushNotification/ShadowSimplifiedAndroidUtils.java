// Stands in for the native game engine's side of the push system: records the GCM registration
// tokens that the Java code hands to the engine through nativeSendRegistrationData.
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SimplifiedAndroidUtils.class)
public class ShadowSimplifiedAndroidUtils {
    public static final List<String> registrationData = new ArrayList<String>();

    @Implementation
    protected static void nativeSendRegistrationData(String registrationId) {
        registrationData.add(registrationId);
    }
}
