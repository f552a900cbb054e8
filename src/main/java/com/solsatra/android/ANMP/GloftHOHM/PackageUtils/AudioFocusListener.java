package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.media.AudioManager;

/**
 * The listener AudioListenerPlugin asks audio focus with and gives it back with; the engine learns
 * of other music on each resume, so a focus change needs no action here.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Every focus change, loss or gain, is ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
