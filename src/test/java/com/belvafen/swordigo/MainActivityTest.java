/*
 * Drives MainActivity under Robolectric with the engine shadowed, checking which native calls each
 * lifecycle step, key, text edit, sign-in or store event produces and, where it matters, on which
 * thread. Each test starts from a fresh activity and an emptied call log; engine() then drains the
 * main looper and the game thread in turn and returns the calls so far. Every launch makes exactly
 * three calls first, the two paths and the asset manager, which is why several tests read from
 * index 3. Delayed steps use later() to move the looper's clock.
 */
package com.belvafen.swordigo;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvafen.engine.ShadowNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Taken at launch; when a test nulls activity.gameView this copy stays, so gameThread() keeps
     * working.
     */
    GameView gameView;

    @Before
    public void launch() {
        // The shadow's log is static, so without this the calls of the previous test would still
        // be in it.
        ShadowNative.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gameView = activity.gameView;
    }

    /** Runs what the main looper and the game thread hold, twice, as each may hand work to the other. */
    List<String> engine() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            // Two rounds cover work handed over and back, for example the main looper posting to
            // the game thread, which posts again to the main looper; the final idle runs that last
            // post.
            shadowOf(getMainLooper()).idle();
            gameThread();
        }
        shadowOf(getMainLooper()).idle();
        return ShadowNative.calls();
    }

    /** Waits until the game thread has run what it holds, leaving the main looper alone. */
    void gameThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // queueEvent runs tasks in order, so by the time this countdown runs, every task queued
        // before it has run.
        gameView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    boolean viewPaused() {
        // Debug.Log writes under this tag only while loggingEnabled is true, so the tests that
        // call this set it first.
        return ShadowLog.getLogsForTag("Debug").stream().anyMatch(log -> log.msg.equals("GLSurfaceView paused"));
    }

    void later(long millis) {
        // Runs everything due within that time on the main looper, so delayed posts fire without
        // real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchHandsPathsAndAssetsToTheEngine() throws Exception {
        // Exactly these three, in this order, with nothing after them once drained.
        assertEquals(asList("setFilesDir(" + activity.getFilesDir() + ")", "setCacheDir(" + activity.getCacheDir()
                + ")", "setAssetManager(" + activity.getAssets() + ")"), engine());
        assertNotNull(gameView.getParent());
        // The layout that text input makes visible is gone at launch.
        assertEquals(View.GONE, activity.findViewById(R.id.mainViewLayout).getVisibility());
    }

    @Test
    public void rendererHandsSurfaceAndFramesToTheEngine() throws Exception {
        // Drops the launch calls so the list holds only the renderer's three; the renderer is
        // called by hand, so only what it passes to the engine is checked.
        ShadowNative.clear();
        activity.runOnGameThread(() -> {
            gameView.renderer.onSurfaceCreated(null, null);
            gameView.renderer.onSurfaceChanged(null, 800, 480);
            gameView.renderer.onDrawFrame(null);
        });
        assertEquals(asList("surfaceCreated()", "surfaceChanged(800, 480)", "drawFrame()"), engine());
    }

    @Test
    public void focusGoesImmersiveAndResumeLowProfile() {
        controller.windowFocusChanged(true);
        // Only these two bits are compared, so any other flags on the view do not matter.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, gameView.getSystemUiVisibility() & immersive);
        controller.pause().resume();
        // After resume the low-profile bit is set as well.
        assertTrue((gameView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
    }

    @Test
    public void pauseAndResumeReachTheEngineAndQueryPurchases() throws Exception {
        // Turns on Debug output so viewPaused() can see the pause message.
        Debug.loggingEnabled = true;
        controller.pause();
        assertTrue(engine().contains("applicationDidBecomeInactive()") && viewPaused());
        // The engine hears of the pause on the GL thread, whose thread names start with GLThread.
        assertTrue(ShadowNative.lastThread.startsWith("GLThread"));
        ShadowNative.clear();
        // Filled before resume so the query made on resume finds sword; a restored purchase
        // reaches the engine as productPurchased.
        activity.storeController.helper.owned.add("sword");
        controller.resume();
        assertEquals(asList("applicationDidBecomeActive()", "productPurchased(sword)"), engine());
    }

    @Test
    public void stopDisposesStoreAndStartRebuildsIt() throws Exception {
        controller.pause().stop();
        later(2000); // the query asked for on connecting falls due while stopped
        assertTrue(engine().contains("applicationDidEnterBackground()"));
        // Stop disposes the store and drops the controller.
        assertNull(activity.storeController);
        ShadowNative.clear();
        controller.restart();
        // The restart builds a new controller with a new helper, so owned is filled again; the
        // 2000 ms wait lets its delayed owned query run.
        activity.storeController.helper.owned.add("sword");
        later(2000);
        assertEquals(asList("applicationDidEnterForeground()", "productPurchased(sword)"), engine());
    }

    @Test
    public void engineHearsOfResumeAndForegroundOnlyAfterPauseAndStop() throws Exception {
        Debug.loggingEnabled = true;
        controller.pause();
        gameThread(); // the view pause is posted back, not yet run
        controller.resume();
        List<String> calls = engine();
        // Exactly one active call: a resume right after a pause, with no stop between, brings no
        // foreground call, and the view pause that was posted never runs.
        assertEquals(1, calls.stream().filter("applicationDidBecomeActive()"::equals).count());
        assertFalse(calls.contains("applicationDidEnterForeground()") || viewPaused());
    }

    @Test
    public void destroyQuits() throws Exception {
        // Called straight, as Robolectric's destroy also detaches the view, ending the game thread.
        controller.pause().stop();
        activity.onDestroy();
        assertTrue(engine().contains("handleApplicationQuit()"));
    }

    @Test
    public void keysReachTheEngineAndBackDoesNotFinish() throws Exception {
        // Back goes to the engine instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU)));
        // Index 3 skips the launch calls; back comes before menu.
        assertEquals(asList("handleBackButtonPress()", "handleMenuButtonPress()"), engine().subList(3, 5));
        // Other keys are not handled: false, and no engine call.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, KeyEvent.KEYCODE_A)));
        // Still five: the three launch calls plus back and menu.
        assertEquals(5, engine().size());
    }

    @Test
    public void textInputReachesTheEngine() throws Exception {
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The starting text goes into the field with the cursor at its end, index 3 for abc.
        activity.StartGettingTextInput("abc");
        EditText edit = activity.findViewById(R.id.hiddenEditText);
        assertEquals(View.VISIBLE, activity.mainViewLayout.getVisibility());
        assertTrue(edit.hasFocus() && shadowOf(keyboard).isSoftInputVisible());
        assertEquals(3, edit.getSelectionStart());
        edit.append("d");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The starting text is reported too, then each change, then done.
        assertEquals(asList("textInputTextDidChange(abc)", "textInputTextDidChange(abcd)", "textInputDidFinish()"),
                engine().subList(3, 6));
        activity.StopGettingTextInput();
        assertEquals(View.GONE, activity.mainViewLayout.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void audioFocusIsAskedForAndGivenUp() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        activity.GetAudioFocus();
        // The same listener asks for focus and gives it up, and the stream asked for is music.
        assertEquals(activity.afChangeListener, shadowOf(audio).getLastAudioFocusRequest().listener);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        activity.AbandonAudioFocus();
        assertEquals(activity.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void runOnGameThreadRunsThereOrDropsWithoutView() throws Exception {
        String[] thread = new String[1];
        activity.runOnGameThread(() -> thread[0] = Thread.currentThread().getName());
        // The second task is offered after the activity has no view; if it ran, thread[0] would
        // read dropped.
        activity.gameView = null;
        activity.runOnGameThread(() -> thread[0] = "dropped");
        // engine() still reaches the game thread through the test's own gameView copy.
        engine();
        assertTrue(thread[0].startsWith("GLThread"));
    }

    /** Answers the next screen started for a result, then lets the engine hear of it. */
    List<String> answer(int resultCode) throws Exception {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, null);
        // 100 ms lets any delayed follow-up on the main looper run before draining.
        later(100);
        return engine();
    }

    @Test
    public void signInAnsweredOkOrCancelled() throws Exception {
        assertTrue(answer(Activity.RESULT_OK).contains("googleSignInCompleted(true)"));
        assertTrue(activity.gameServices.loggedIn && ShadowNative.lastThread.startsWith("GLThread"));
        // Builds a new activity and empties the log, so the second answer goes to a new sign-in
        // screen.
        launch();
        assertTrue(answer(Activity.RESULT_CANCELED).contains("googleSignInCompleted(false)"));
        assertFalse(activity.gameServices.loggedIn);
    }

    @Test
    public void ownedPurchasesAreRestoredTwoSecondsAfterConnecting() throws Exception {
        // The owned query falls due 2000 ms after connecting: at 1900 ms it has not run, at 2000
        // ms it has.
        activity.storeController.helper.owned.add("sword");
        later(1900);
        assertFalse(engine().contains("productPurchased(sword)"));
        later(100);
        assertTrue(engine().contains("productPurchased(sword)"));
    }

    @Test
    public void fetchedProductsReachTheEngine() throws Exception {
        // Only sword has details; shield has none, so its fetch fails.
        activity.storeController.helper.details.put("sword", new String[] {"A sword", "$0.99"});
        activity.runOnGameThread(() -> Native.mainActivity.storeController.fetchProduct("sword"));
        activity.runOnGameThread(() -> Native.mainActivity.storeController.fetchProduct("shield"));
        List<String> calls = engine();
        assertEquals("storeProductFetched(sword, A sword, $0.99)", calls.get(3));
        // The engine gets a message other than the helper's exception text, so only its start is
        // checked.
        assertTrue(calls.get(4).startsWith("storeProductFetchFailed(shield, There was a problem communicating"));
    }

    /** Starts a purchase as the engine does and answers its screen with OK. */
    List<String> purchase(boolean stopMeanwhile) throws Exception {
        // Drops the earliest screen started for a result, on the first call the sign-in screen
        // from launch, so answer() finds the purchase screen.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.runOnGameThread(() -> Native.mainActivity.storeController.purchaseProduct("sword"));
        engine();
        if (stopMeanwhile) {
            // A stop while the purchase screen is open keeps the controller, so the result can
            // still reach the flow.
            controller.pause().stop();
            assertNotNull(activity.storeController);
        }
        return answer(Activity.RESULT_OK);
    }

    @Test
    public void purchasesFailUnpaidAndSucceedPaidThroughAStop() throws Exception {
        assertTrue(purchase(false).contains("productPurchaseFailed(sword, Payment declined)"));
        // From here the stub takes payment, so an OK result buys the product.
        activity.storeController.helper.paid = true;
        assertTrue(purchase(true).contains("productPurchased(sword)"));
    }
}
