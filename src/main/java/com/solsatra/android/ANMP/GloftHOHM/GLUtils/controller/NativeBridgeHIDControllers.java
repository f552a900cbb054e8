/*
 * Connects native code with the Java controller listener: the native declarations carry a
 * controller's localized name, a disconnection, and key codes with their status, while the two
 * Java methods forward listener registration and removal to StandardHIDController, passing the
 * instance value through unchanged.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller;

public class NativeBridgeHIDControllers {

    public static native void 	NativeControllerConnected		(String p_localized_name);
    public static native void 	NativeControllerDisconnected	();
    public static native void 	NativeHandleInputEvents			(int p_key_code, double p_key_status);

    public static void NativeListenerRegistered (int instance)
		{
			StandardHIDController.StartControllerListener(instance);
		}

    public static void NativeListenerUnRegistered          ( )
    {
     StandardHIDController.StopControllerListener();
    }
}
