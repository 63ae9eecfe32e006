package com.belvafen.swordigo;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Runs on the GL thread and hands each surface event and frame to the engine. */
public class GameRenderer implements GLSurfaceView.Renderer {
    final MainActivity activity;

    public GameRenderer(MainActivity activity) {
        this.activity = activity;
    }

    /** Called on every new surface: the EGL context, and all GL resources with it, may be new. */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Native.surfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Native.surfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Native.drawFrame();
    }
}
