package com.belvafen.swordigo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class GameView extends GLSurfaceView {
    GameRenderer renderer;

    public GameView(Context context) {
        super(context);
    }

    public void setGameRenderer(GameRenderer renderer) {
        this.renderer = renderer;
        setRenderer(renderer);
    }

    /** Hides the status and navigation bars; they come back for a while after a swipe. */
    public void setImmersiveMode() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Dims the system bars, keeping whatever else is set. */
    public void setLowProfileUI() {
        setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
