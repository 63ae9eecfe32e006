/*
 * Each native call becomes one string appended to a static list under the class lock, and the
 * calling thread's name is kept in lastThread. Tests read a copy through calls() and empty the
 * list with clear(); none of the engine's own work is done.
 */
package com.belvafen.engine;

import android.content.res.AssetManager;

import com.belvafen.swordigo.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not rebuilt here. Robolectric sends Native's native
 * methods to this shadow; it records and prints each call with its arguments, nothing more.
 */
@Implements(Native.class)
public class ShadowNative {
    static final List<String> calls = new ArrayList<>();
    /** The thread that made the last call. */
    public static String lastThread;

    static synchronized void record(String call) {
        calls.add(call);
        lastThread = Thread.currentThread().getName();
        System.out.println("engine: " + call + " on " + lastThread);
    }

    /** Each call so far as name(arguments), in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    @Implementation
    protected static void setFilesDir(String path) {
        record("setFilesDir(" + path + ")");
    }

    @Implementation
    protected static void setCacheDir(String path) {
        record("setCacheDir(" + path + ")");
    }

    @Implementation
    protected static void setAssetManager(AssetManager assetManager) {
        record("setAssetManager(" + assetManager + ")");
    }

    @Implementation
    protected static void surfaceCreated() {
        record("surfaceCreated()");
    }

    @Implementation
    protected static void surfaceChanged(int width, int height) {
        record("surfaceChanged(" + width + ", " + height + ")");
    }

    @Implementation
    protected static void drawFrame() {
        record("drawFrame()");
    }

    @Implementation
    protected static void applicationDidBecomeActive() {
        record("applicationDidBecomeActive()");
    }

    @Implementation
    protected static void applicationDidBecomeInactive() {
        record("applicationDidBecomeInactive()");
    }

    @Implementation
    protected static void applicationDidEnterForeground() {
        record("applicationDidEnterForeground()");
    }

    @Implementation
    protected static void applicationDidEnterBackground() {
        record("applicationDidEnterBackground()");
    }

    @Implementation
    protected static void handleApplicationQuit() {
        record("handleApplicationQuit()");
    }

    @Implementation
    protected static void handleBackButtonPress() {
        record("handleBackButtonPress()");
    }

    @Implementation
    protected static void handleMenuButtonPress() {
        record("handleMenuButtonPress()");
    }

    @Implementation
    protected static void textInputTextDidChange(String text) {
        record("textInputTextDidChange(" + text + ")");
    }

    @Implementation
    protected static void textInputDidFinish() {
        record("textInputDidFinish()");
    }

    @Implementation
    protected static void googleSignInCompleted(boolean success) {
        record("googleSignInCompleted(" + success + ")");
    }

    @Implementation
    protected static void storeProductFetched(String productId, String description, String price) {
        record("storeProductFetched(" + productId + ", " + description + ", " + price + ")");
    }

    @Implementation
    protected static void storeProductFetchFailed(String productId, String message) {
        record("storeProductFetchFailed(" + productId + ", " + message + ")");
    }

    @Implementation
    protected static void productPurchased(String productId) {
        record("productPurchased(" + productId + ")");
    }

    @Implementation
    protected static void productPurchaseFailed(String productId, String message) {
        record("productPurchaseFailed(" + productId + ", " + message + ")");
    }
}
