package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

/** Device facts gathered by Device.init; Device.getDeviceInfo() hands it out. */
public class DeviceInfoHolder {
}
