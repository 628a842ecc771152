/*
 * Drives GameActivity under Robolectric in a 480x320 landscape configuration, once through the
 * real surface callbacks and render thread and once by running a GameRenderThread directly against
 * a holder backed by a bitmap. The first test sends a touch through the view and polls the live
 * World from the test thread while the game updates it. The second test swaps in its own World and
 * then reads back both what the thread drew and what it posted to the main looper.
 */
package com.belsatro.caveman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.belsatro.caveman.game.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** Starts the game as a player would: the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameActivityTest {

    @Test
    public void launchRunsTheGameThatJumpsAndPausesWithTheActivity() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameView view = controller.get().gameView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The surface is sized to match the qualifiers, so the touch at (40,280) lands on the same
        // lower-left screen area that WorldTest uses for a jump.
        holder.emitSurfaceChanged(0, 480, 320);
        World world = view.world;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 280, 0));
        boolean jumped = false;
        // Polls for up to 300 rounds of 10 ms, about three seconds, and stops early at score 20;
        // the jump is sampled every round because the action frame drops back to 0 once the
        // caveman lands.
        for (int i = 0; i < 300 && world.getScore() < 20; i++) {
            jumped |= world.mount.getActionFrame() != 0;
            Thread.sleep(10);
        }
        assertTrue(world.getScore() >= 20);
        assertTrue(jumped);

        // Pausing the activity must reach the world and leave it in status 2; the surface is then
        // destroyed by hand so every registered callback sees its end, as on a real teardown.
        controller.pause();
        assertEquals(2, world.status);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    @Test
    public void renderThreadDrawsTheCavemanAndStatusThreeStartsANewGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameView view = activity.gameView;
        // The size is set by hand because this test emits no surface change, and the new World
        // replaces whatever world the view holds.
        view.screen.width = 480;
        view.screen.height = 320;
        World world = new World(480, 320);
        view.world = world;
        world.update();
        // One update places the caveman before status 3 is set, so the drawn frame has bounds to
        // check against.
        world.status = 3;
        final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        SurfaceHolder bitmapHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }
        };

        // run() is called on the test thread rather than started, so the assertions see its
        // effects without waiting; lockCanvas hands it a canvas over frame.
        new GameRenderThread(view, bitmapHolder, activity, activity.handler).run();

        Rect caveman = world.mount.getBounds();
        // Robolectric's default canvas records a scaled bitmap draw instead of copying its pixels.
        assertTrue(shadowOf(frame).getDescription().contains("drawable/role_run at (" + caveman.left + ","
                + caveman.top + ") with height=" + caveman.height() + " and width=" + caveman.width()));
        // Idling the main looper delivers what the thread posted through activity.handler; only
        // after that is view.world a fresh world in status 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(world, view.world);
        assertEquals(1, view.world.status);
        view.stopGame();
    }
}
