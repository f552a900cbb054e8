package com.solsatra.android.ANMP.GloftHOHM;

/**
 * Held by MainActivity in a static field; it carries no state of its own.
 */
public class ActivityState {
}
