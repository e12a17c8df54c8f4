/*
 * Checks how the controller fits its drawing into screens of different sizes, and that bundles
 * passed to observ move between screens. drawTitleOn builds a GL context of the given size, hands
 * it to the singleton controller, draws once and returns one pixel without alpha.
 */
package com.quasavo.a10blocks.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quasavo.a10blocks.AppTest;
import com.quasavo.a10blocks.GlStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class A10BlocksControllerTest extends AppTest {
    private static final int TITLE = 0x1a237e;

    private static int drawTitleOn(int width, int height, int x, int y) {
        GlStandIn gl = new GlStandIn(width, height);
        gl.newContext();
        A10BlocksController controller = A10BlocksController.getInstance();
        controller.setDisplay(RuntimeEnvironment.getApplication(), gl.gl, width, height);
        controller.draw(gl.gl);
        return gl.pixel(x, y) & 0xffffff;
    }

    @Test
    public void theScreenIsTheLargestNineBySixteenAreaPushedByTheWholeMargin() {
        // At 1200 by 1920, the largest 9:16 area is 1080 by 1920, leaving 120 pixels. x 100 is
        // empty and x 125 is drawn, so the area starts at x 120. At 1080 by 2400, the area is 1080
        // by 1920, leaving 480 pixels. y 470 is empty and y 485 is drawn.
        assertEquals(0, drawTitleOn(1200, 1920, 100, 960));
        assertEquals(TITLE, drawTitleOn(1200, 1920, 125, 5));
        assertEquals(0, drawTitleOn(1080, 2400, 540, 470));
        assertEquals(TITLE, drawTitleOn(1080, 2400, 5, 485));
    }

    private static Bundle bundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    @Test
    public void observerBundlesMoveTheStates() {
        device.start();
        A10BlocksController controller = A10BlocksController.getInstance();

        // Each bundle is followed by one frame so its effect is drawn. Title 0 leads to the level
        // screen, level 1 to play, single 1 keeps play, single 2 goes back to the title, and title
        // 1 finishes the activity.
        controller.observ(bundle("A10BlocksGameTitle", 0));
        device.frames(1);
        assertEquals(0x66bb6a, device.gl.pixel(60, 195) & 0xffffff);
        controller.observ(bundle("A10BlocksGameLevel", 1));
        device.frames(1);
        assertEquals(0x5c6bc0, device.gl.pixel(462, 131) & 0xffffff);
        controller.observ(bundle("NOTIFY_FROM_SINGLE", 1));
        device.frames(1);
        assertEquals(0x5c6bc0, device.gl.pixel(462, 131) & 0xffffff);
        controller.observ(bundle("NOTIFY_FROM_SINGLE", 2));
        device.frames(1);
        assertEquals(TITLE, device.gl.pixel(5, 5) & 0xffffff);
        controller.observ(bundle("A10BlocksGameTitle", 1));
        device.frames(1);
        assertTrue(device.activity.isFinishing());
    }
}
