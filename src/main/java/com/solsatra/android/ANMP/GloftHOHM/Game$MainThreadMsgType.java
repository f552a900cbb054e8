package com.solsatra.android.ANMP.GloftHOHM;

/**
 * Message kinds for the main-thread handler. Order gives the ordinals, so keep new values at the
 * end.
 */
enum Game$MainThreadMsgType {
    MSG_CREATE_EDIT, MSG_REMOVE_EDIT, MSG_EDIT_ON_OFF, MSG_SET_TEXT, MSG_SET_EDIT_MAX, MSG_SHOW_ADS, MSG_HIDE_ADS, MSG_LOAD_FREE_CASH, MSG_SHOW_FREE_CASH, MSG_SHOW_INTERSTITIAL;

    private Game$MainThreadMsgType() {
    }
}
