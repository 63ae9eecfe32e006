/*
 * Declares the static native entry points of the game engine; none has a Java body, so each call
 * goes to the loaded library, or to a shadow under Robolectric. They cover launch setup, the GL
 * surface and frames, app lifecycle, hardware keys, text input, sign-in and store results.
 */
package com.belvafen.swordigo;

import android.content.res.AssetManager;

/**
 * The bridge to the native game engine. Calls go in through these methods; the engine calls back
 * into {@link #mainActivity}.
 */
public class Native {
    /**
     * Static and so shared by every thread; the tests reach the store controller through it from
     * the game thread.
     */
    public static MainActivity mainActivity;

    public static native void setFilesDir(String path);
    public static native void setCacheDir(String path);
    public static native void setAssetManager(AssetManager assetManager);

    /**
     * GameRenderer calls these on the GL thread: created and changed when a surface arrives, then
     * drawFrame once per frame.
     */
    public static native void surfaceCreated();
    public static native void surfaceChanged(int width, int height);
    public static native void drawFrame();

    public static native void applicationDidBecomeActive();
    public static native void applicationDidBecomeInactive();
    public static native void applicationDidEnterForeground();
    public static native void applicationDidEnterBackground();
    public static native void handleApplicationQuit();

    public static native void handleBackButtonPress();
    public static native void handleMenuButtonPress();

    public static native void textInputTextDidChange(String text);
    public static native void textInputDidFinish();

    public static native void googleSignInCompleted(boolean success);

    public static native void storeProductFetched(String productId, String description, String price);
    public static native void storeProductFetchFailed(String productId, String message);
    public static native void productPurchased(String productId);
    public static native void productPurchaseFailed(String productId, String message);
}
