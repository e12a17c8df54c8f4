/*
 * Drives a yellow disturbance block through the play screen. The test places blocks straight into
 * the field, queues the yellow and forces the screen's status, then steps frames until the yellow
 * lands, lowers its neighbour's number and disappears.
 */
package com.quasavo.a10blocks.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.quasavo.a10blocks.AppTest;
import com.quasavo.a10blocks.game.util.BlockManager;
import com.quasavo.a10blocks.game.util.BlockManager.Block;
import com.quasavo.a10blocks.game.util.FieldManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** Disturbance blocks drop in through the play screen's own state machine. */
public class DisturbanceTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aLandedYellowLowersItsNeighboursAndVanishes() throws Exception {
        device.start();
        device.tap(270, 310);
        device.tap(270, 225);
        A10BlocksSinglePlay play = A10BlocksSinglePlay.getInstance();
        FieldManager field = (FieldManager) get(play, "mFieldManager");
        BlockManager manager = (BlockManager) get(play, "mManager");
        Pair<Integer, Integer> origin = (Pair<Integer, Integer>) get(play, "mFieldFirstPos");

        // A red 5 in the bottom-left cell (0,0) is the neighbour. The yellow 3 starts at column 1,
        // row 12, the top row, and is queued in the disturbed list rather than placed in the
        // field.
        Block red = manager.take(Block.Type.eNormal);
        red.setup(origin.first, origin.second, manager.getBlockWidth(), manager.getBlockHeight());
        red.set(0, 0);
        red.num = 5;
        field.setBox(red);
        Block yellow = manager.take(Block.Type.eYellow);
        yellow.setup(origin.first, origin.second, manager.getBlockWidth(), manager.getBlockHeight());
        yellow.set(1, 12);
        yellow.num = 3;
        ((List<Block>) get(play, "mDisturbedList")).add(yellow);
        // The status is set by reflection so the following frames run the falling-disturbed
        // branch.
        Field status = A10BlocksSinglePlay.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        status.set(play, A10BlocksSinglePlay.PlayStatus.eFallingDisturbed);

        int frames = 0;
        // The first loop waits while cell (1,0) is empty, with red still 5. The second waits while
        // the yellow sits there. Once the cell is empty again, red holds 5 - 3 = 2. Both loops
        // share one cap of 200 frames.
        for (; field.checkMoving(1, 0) && frames < 200; frames++) {
            device.frames(1);
        }
        assertEquals(5, red.num);
        for (; !field.checkMoving(1, 0) && frames < 200; frames++) {
            device.frames(1);
        }
        assertEquals(2, red.num);
        assertTrue(field.checkMoving(1, 0));
    }
}
