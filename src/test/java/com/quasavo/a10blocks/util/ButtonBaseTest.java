/*
 * Drives a ButtonBase with hand-built multi-touch MotionEvents and checks getPush after each one.
 * The tests expect that a press counts only when it starts inside the button and lasts until the
 * pressing pointer lifts. They also expect the press to end for good once that pointer slides
 * outside. JUnit builds a new instance for each test, so every test gets a fresh button from the
 * field.
 */
package com.quasavo.a10blocks.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.quasavo.a10blocks.GlStandIn;
import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.ShadowGLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public class ButtonBaseTest {
    /** A button at x 100-200, y 100-150 from the bottom of a 1000 high display: screen y 850-900. */
    private final ButtonBase button = button();

    private static ButtonBase button() {
        GlStandIn gl = new GlStandIn(10, 10);
        gl.newContext();
        return new ButtonBase(gl.gl, RuntimeEnvironment.getApplication().getResources(), R.raw.icon_pause,
                100, 100, 100, 50, 1000);
    }

    private static MotionEvent event(int action, float... xy) {
        // Pointer index i gets id i, as on a device where no finger has lifted yet.
        return event(action, new int[]{0, 1}, xy);
    }

    private static MotionEvent event(int action, int[] ids, float... xy) {
        // Coordinates come in x, y pairs, so four floats make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPressInsideHoldsUntilThatPointerLifts() {
        button.touch(event(MotionEvent.ACTION_DOWN, 150, 870));
        assertTrue(button.getPush());

        // Pointer index 1 lifts: the finger at 500, 500, outside the button. The pressing finger
        // at index 0 is still down, so the push holds.
        button.touch(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 870, 500, 500));
        assertTrue(button.getPush());
        button.touch(event(MotionEvent.ACTION_UP, 150, 870));
        assertFalse(button.getPush());

        // y 800 lies above the button's 850-900 band, so a new press there pushes nothing.
        button.touch(event(MotionEvent.ACTION_DOWN, 150, 800));
        assertFalse(button.getPush());
    }

    @Test
    public void slidingOffReleasesAndSlidingBackDoesNotPress() {
        button.touch(event(MotionEvent.ACTION_DOWN, 150, 870));
        // x 250 is past the right edge at 200.
        button.touch(event(MotionEvent.ACTION_MOVE, 250, 870));
        assertFalse(button.getPush());
        button.touch(event(MotionEvent.ACTION_MOVE, 150, 870));
        assertFalse(button.getPush());
    }

    @Test
    public void aSecondFingerSlidingOffReleasesEvenAfterTheFirstLifts() {
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        button.touch(event(MotionEvent.ACTION_DOWN, 500, 500));
        // The second finger, id 1 at index 1, lands inside the button while the first stays
        // outside.
        button.touch(event(secondDown, 500, 500, 150, 870));
        assertTrue(button.getPush());
        button.touch(event(MotionEvent.ACTION_MOVE, 500, 500, 250, 870));
        assertFalse(button.getPush());

        // With the first finger up, the second is pointer 1 at index 0.
        button.touch(event(MotionEvent.ACTION_DOWN, 500, 500));
        button.touch(event(secondDown, 500, 500, 150, 870));
        // With no index bits, this pointer-up lifts index 0, the outside finger with id 0.
        button.touch(event(MotionEvent.ACTION_POINTER_UP, 500, 500, 150, 870));
        assertTrue(button.getPush());
        // Only id 1 remains, now at index 0, and the test expects its slide to release the button.
        button.touch(event(MotionEvent.ACTION_MOVE, new int[]{1}, 250, 870));
        assertFalse(button.getPush());
    }
}
