/*
 * Checks how Object2DBase maps an animation index onto a crop origin in its sprite sheet. It also
 * checks what happens past the last frame, and which sheet comes back after the GL context is
 * replaced.
 */
package com.quasavo.a10blocks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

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
public class OpenGL2DFrameTest {
    /**
     * A 10x10 screen is enough, since no pixels are checked.
     */
    private final GlStandIn gl = new GlStandIn(10, 10);
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /** effect_smoke is 160x64 in 5x2 frames of 32x32. */
    private Object2DBase smoke() {
        gl.newContext();
        return new Object2DBase(gl.gl, resources, R.raw.effect_smoke, 0, 0, 10, 10, 5, 2);
    }

    @Test
    public void theAnimationIndexCropsItsFrameAndStopsOrLoopsPastTheEnd() {
        Object2DBase smoke = smoke();

        // Frame 7 sits at column 7 % 5 = 2 and row 7 / 5 = 1, so the crop starts at 2 * 32 = 64, 1
        // * 32 = 32.
        assertTrue(smoke.setAnimationIndex(7, false));
        assertEquals(64, smoke.mTextureX);
        assertEquals(32, smoke.mTextureY);
        assertFalse(smoke.isStoppedAnimation());

        // Index 10 is one past the ten frames: the call returns false, leaves the crop at frame 7,
        // and marks the animation stopped.
        assertFalse(smoke.setAnimationIndex(10, false));
        assertEquals(64, smoke.mTextureX);
        assertTrue(smoke.isStoppedAnimation());

        // With the flag true the same index still returns false, but the animation is not stopped,
        // and index 0 then crops from x 0.
        assertFalse(smoke.setAnimationIndex(10, true));
        assertFalse(smoke.isStoppedAnimation());
        assertTrue(smoke.setAnimationIndex(0, false));
        assertEquals(0, smoke.mTextureX);
    }

    @Test
    public void resumeReloadsOnlyTheSheetLoadedLast() {
        Object2DBase sheet = smoke();
        sheet.loadAnimationTexture(gl.gl, resources, R.raw.anime_slash_1, 9, 1);

        // The new context drops every texture, as a lost surface would.
        gl.newContext();
        sheet.resume(gl.gl, resources);
        // The count is 9, from the 9x1 slash sheet loaded last, not from the 5x2 smoke sheet.
        assertEquals(9, sheet.mMaxAnimationIndex);
    }
}
