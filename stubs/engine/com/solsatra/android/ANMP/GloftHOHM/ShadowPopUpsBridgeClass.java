// Stand-in for the native game engine's side of the pop-up bridge (the engine library is not
// here): it records the pop-up state, errors and followed links it is told in EngineRecord.
package com.solsatra.android.ANMP.GloftHOHM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PopUpsBridgeClass.class)
public class ShadowPopUpsBridgeClass {
    @Implementation
    protected static void OnViewState(int state) {
        EngineRecord.told("PopUpsBridgeClass.OnViewState(" + state + ")");
    }

    @Implementation
    protected static void OnErrorMessage(int error) {
        EngineRecord.told("PopUpsBridgeClass.OnErrorMessage(" + error + ")");
    }

    @Implementation
    protected static void OnAssetTracking(String url) {
        EngineRecord.told("PopUpsBridgeClass.OnAssetTracking(" + url + ")");
    }
}
