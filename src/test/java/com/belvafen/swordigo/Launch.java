/*
 * Launches MainActivity through setup, gives its window focus, then queues a countdown on the game
 * thread and waits up to five seconds for it. The await's result is not checked, so the test fails
 * only if a step throws.
 */
package com.belvafen.swordigo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The start: does the launcher's part for MainActivity under Robolectric (see README.md). */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        CountDownLatch gameThreadRan = new CountDownLatch(1);
        controller.get().runOnGameThread(gameThreadRan::countDown);
        gameThreadRan.await(5, TimeUnit.SECONDS);
    }
}
