/*
 * Wraps Android's GLSurfaceView so the game can use its own Renderer and surface-factory
 * interfaces. setRenderer keeps the renderer so that onPauseView can reach it, and
 * setEGLWindowSurfaceFactory adapts the game's factory to the platform one.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The game's GLSurfaceView: Android's, plus a frame-rate setting, a renderer told of pauses, a
 * window-surface factory whose destroy call is destroyWindowSurface, and the onResumeView and
 * onPauseView steps the activity calls.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
    public static int targetFrameRate = 0;

    public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
        void onPause();
    }

    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroyWindowSurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
    }

    Renderer renderer;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        // Kept before it is handed to the platform so onPauseView can call its onPause. The
        // platform's setRenderer may be called only once for a view.
        super.setRenderer(renderer);
    }

    public void setEGLWindowSurfaceFactory(final EGLWindowSurfaceFactory factory) {
        super.setEGLWindowSurfaceFactory(new android.opengl.GLSurfaceView.EGLWindowSurfaceFactory() {
            @Override
            public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                return factory.createWindowSurface(egl, display, config, nativeWindow);
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                // The platform calls destroySurface, and this forwards the call to the game
                // factory's destroyWindowSurface.
                factory.destroyWindowSurface(egl, display, surface);
            }
        });
    }

    public void onResumeView() {
        onResume();
    }

    public void onPauseView() {
        if (renderer != null) {
            // The renderer's onPause is queued to run on the GL thread instead of being called on
            // the caller's thread. It is queued before the view itself pauses.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.onPause();
                }
            });
        }
        onPause();
    }
}
