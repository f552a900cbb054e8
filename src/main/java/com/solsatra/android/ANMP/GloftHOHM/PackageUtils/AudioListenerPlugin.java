/*
 * Coordinates the game's audio with music already playing on the device. Each resume reports to
 * native code whether such music is active. When none is active, it also requests music-stream
 * audio focus. A flag records that request so the matching post-pause hook releases focus only
 * when it was actually requested. onCreate must run first, since both hooks use the audio manager
 * and listener it creates.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class AudioListenerPlugin implements Plugin
{
    private Activity activity = null;
    private AudioManager audioManager = null;
    private AudioFocusListener focusListener = null;
    /**
     * Set only on the branch that requests focus, so a resume that found music playing leaves
     * nothing to abandon on pause.
     */
    private boolean focusRequested = false;

    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        this.activity = activity;
        // Uses the application context rather than the activity for the audio service.
        audioManager = (AudioManager) FrameworkApplication.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
    }

    @Override
    public void onPreResume()
    {
        // Tell native code whether other music is playing on the device
        boolean currentActive = audioManager.isMusicActive();
        if (currentActive)
        {
            // Music is playing on the device
            JNIBridge.NativeUserMusicIsPlaying(true); 
        }
        else
        {
            // No music playing, request the audio focus for the game
            focusRequested = true;
            JNIBridge.NativeUserMusicIsPlaying(false);
            // Native code is told music is not playing before focus is requested, whatever the
            // request returns.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
    
    @Override
    public void onPostResume() {
    }
    
    @Override
    public void onPostPause() {
        if (focusRequested)
        {
            // Release the audio focus requested on resume
            focusRequested = false;
            audioManager.abandonAudioFocus(focusListener);
        }
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
