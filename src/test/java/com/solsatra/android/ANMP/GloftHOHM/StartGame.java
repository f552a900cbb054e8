package com.solsatra.android.ANMP.GloftHOHM;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The README's start command (mvn -q -B test -Dtest=StartGame): starts the game from its launcher
 * intent under Robolectric as a device would, with the engine's stand-in, and prints what the
 * screen holds and what the engine was told. Not part of the test run (its name is not a test
 * name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartGame {
    @Test
    public void start() throws Exception {
        // Statics are reset first, as in the tests, so state from another run in the same JVM
        // doesn't show in the output.
        GameLaunch.freshProcess();
        ActivityController<MainActivity> game = GameLaunch.launch();
        StringBuilder out = new StringBuilder("\n== Launcher intent: ").append(GameLaunch.launcherIntent()).append('\n');
        out.append("== Installer answered: ").append(GameLaunch.runInstaller(game, false)).append('\n');
        MyVideoView video = GameLaunch.runIntroVideo(game);
        out.append("== Intro video finished: ").append(video.isFinishing()).append(", completed: ").append(MyVideoView.isVideoCompleted()).append('\n');
        out.append("== Game started: ").append(game.get().gameStarted).append(", plugin host active: ").append(game.get().pluginActive).append('\n');
        out.append("== Screen of ").append(game.get().getClass().getName()).append('\n');
        // The walk starts at the content view, so the window decor above it is left out.
        describe(game.get().getWindow().getDecorView().findViewById(android.R.id.content), "  ", out);
        out.append("== Engine was told:\n");
        for (String call : EngineRecord.calls()) {
            out.append("  ").append(call).append('\n');
        }
        System.out.println(out);
    }

    /**
     * Writes one line per view, indented by depth: class, id when set, size and visibility.
     * Children follow their parent in child order.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getId());
        }
        out.append(' ').append(view.getWidth()).append('x').append(view.getHeight())
                .append(view.isShown() ? " shown" : " hidden").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
