/*
 * Tests the block pool and block motion on a manager set up with a small GL context. In this setup
 * the pool hands out two blocks before take returns null. Movement is checked by reading the x and
 * y coordinates against frame steps from action, and turns by comparing cells against
 * getTurnedPosition.
 */
package com.quasavo.a10blocks.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.quasavo.a10blocks.GlStandIn;
import com.quasavo.a10blocks.ShadowGLUtils;
import com.quasavo.a10blocks.game.util.BlockManager.Block;
import com.quasavo.a10blocks.game.util.BlockManager.Block.BaseBoxPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public class BlockManagerTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with a full pool.
     */
    private final BlockManager manager = new BlockManager();

    @Before
    public void setUp() {
        GlStandIn gl = new GlStandIn(10, 10);
        gl.newContext();
        manager.setup(gl.gl, RuntimeEnvironment.getApplication().getResources(), 2, 40, 40);
    }

    @Test
    public void takeResetsBlocksFromThePoolAndGiveReturnsThem() {
        Block black = manager.take(Block.Type.eBlack);
        Block normal = manager.take(Block.Type.eNormal);
        // A third take returns null here. After give, the next take hands back the same object,
        // reset to the new type with its colour and a non-null state.
        assertNull(manager.take(Block.Type.eNormal));

        assertEquals(Block.Color.eBlack, black.color);
        assertEquals(0, black.num);
        assertNotEquals(Block.Color.eBlack, normal.color);
        assertNotEquals(Block.Color.eYellow, normal.color);
        assertTrue(normal.num >= 1 && normal.num <= 8);

        manager.give(black);
        Block yellow = manager.take(Block.Type.eYellow);
        assertSame(black, yellow);
        assertEquals(Block.Color.eYellow, yellow.color);
        assertNotNull(yellow.state);
    }

    @Test
    public void aMoveJumpsAQuarterThenStepsThreeFrames() {
        Block block = manager.take(Block.Type.eNormal);
        block.setup(0, 0, 40, 40);
        block.set(0, 1);

        // A move right sets x to 10, a quarter of the 40 width. Three action calls add 10 each,
        // reaching 40. A fourth changes nothing, and fieldX is already 1.
        block.move(Block.Move.eRight);
        assertEquals(10, block.x);
        manager.action();
        manager.action();
        manager.action();
        assertEquals(40, block.x);
        manager.action();
        assertEquals(40, block.x);
        assertEquals(1, block.fieldX);

        // A move down changes fieldY from 1 to 0 at once, while y has only moved a quarter of the
        // way, to 30.
        block.move(Block.Move.eDown);
        assertEquals(0, block.fieldY);
        assertEquals(30, block.y);
    }

    @Test
    public void turningPlacesTheBlockWhereGetTurnedPositionSays() {
        Block base = manager.take(Block.Type.eNormal);
        Block other = manager.take(Block.Type.eNormal);
        base.setup(0, 0, 40, 40);
        other.setup(0, 0, 40, 40);
        base.set(2, 5);
        // Expected cells around the base at (2,5), indexed by BaseBoxPosition ordinal. Reordering
        // the enum breaks this table.
        int[][] expected = {{2, 6}, {3, 5}, {2, 4}, {1, 5}};

        for (BaseBoxPosition position : BaseBoxPosition.values()) {
            other.turn(position, base);
            Pair<Integer, Integer> turned = Block.getTurnedPosition(position, 2, 5);
            assertEquals(expected[position.ordinal()][0], other.fieldX);
            assertEquals(expected[position.ordinal()][1], other.fieldY);
            assertEquals(Pair.create(other.fieldX, other.fieldY), turned);
        }
    }

    @Test
    public void theBaseBoxRotatesDownLeftUpRight() {
        // Four calls from eDown return to eDown, so the cycle has exactly four positions.
        assertEquals(BaseBoxPosition.eLeft, BaseBoxPosition.getNextBaseBoxPosition(BaseBoxPosition.eDown));
        assertEquals(BaseBoxPosition.eUp, BaseBoxPosition.getNextBaseBoxPosition(BaseBoxPosition.eLeft));
        assertEquals(BaseBoxPosition.eRight, BaseBoxPosition.getNextBaseBoxPosition(BaseBoxPosition.eUp));
        assertEquals(BaseBoxPosition.eDown, BaseBoxPosition.getNextBaseBoxPosition(BaseBoxPosition.eRight));
    }
}
