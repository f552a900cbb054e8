package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * The intro video screen, started by MainActivity for result 200. It plays res/raw/intro when the
 * build has one; the video is not part of the code, so without it the intro counts as completed
 * at once.
 */
public class MyVideoView extends Activity {
    /**
     * Becomes 1 once the intro ends or is skipped. Being static, it stays 1 for the rest of the
     * process.
     */
    private static int videoCompleted = 0;

    public static int isVideoCompleted() {
        return videoCompleted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when the build has no raw resource named intro.
        int videoId = getResources().getIdentifier("intro", "raw", getPackageName());
        if (videoId == 0) {
            complete();
            return;
        }
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete();
            }
        });
        // The android.resource URI with the numeric id plays the raw resource from this package.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
        video.start();
    }

    private void complete() {
        videoCompleted = 1;
        // MainActivity gets RESULT_OK for request 200 whether the video played or was skipped.
        setResult(RESULT_OK);
        finish();
    }
}
