/*
 * Tests the field grid with plain blocks, using a fresh FieldManager per test. Blocks are placed
 * by put, then erase marking, packing, reducing around a cell, bottom-row removal and cell checks
 * are each verified. The bounds test shows a grid of columns 0 to 5 and rows 0 to 12.
 */
package com.quasavo.a10blocks.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasavo.a10blocks.game.util.BlockManager.Block;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class FieldManagerTest {
    private final FieldManager field = new FieldManager();

    /**
     * Makes a normal block, overrides its colour and number, places it at cell (x,y) with 10-pixel
     * cells from origin 0,0, and puts it in the field.
     */
    private Block put(Block.Color color, int num, int x, int y) {
        Block block = new Block();
        block.reset(Block.Type.eNormal);
        block.color = color;
        block.num = num;
        block.setup(0, 0, 10, 10);
        block.set(x, y);
        field.setBox(block);
        return block;
    }

    @Test
    public void aSameColourGroupReachingTenIsMarkedWithTheBlackBlocksItTouches() {
        // Red 4 + 3 + 3 = 10 across the connected cells (0,0), (1,0) and (1,1). The black at (2,0)
        // touches red (1,0) and is marked too. The blue 9 at (0,1) stays alive.
        Block a = put(Block.Color.eRed, 4, 0, 0);
        Block b = put(Block.Color.eRed, 3, 1, 0);
        Block c = put(Block.Color.eRed, 3, 1, 1);
        Block black = put(Block.Color.eBlack, 0, 2, 0);
        Block blue = put(Block.Color.eBlue, 9, 0, 1);

        assertTrue(field.checkErase());
        assertEquals(10, field.getEraseNumber());
        assertEquals(new HashSet<>(Arrays.asList(a, b, c, black)), new HashSet<>(field.getBlockListOfEraseStatus()));
        assertEquals(Block.State.eAlive, blue.state);
        assertEquals(new HashSet<>(Arrays.asList(a, b, c, black)), new HashSet<>(field.eraseStatusOfEraseArea()));
        // After the marked area is erased, (2,0) is free and the blue still fills (0,1).
        assertTrue(field.checkMoving(2, 0));
        assertFalse(field.checkMoving(0, 1));
    }

    @Test
    public void groupsBelowTenOrNotConnectedStay() {
        // The connected reds 4 + 5 give only 9. The red 5 at (3,0) is cut off by the blue at
        // (2,0), and the black alone is never erased.
        put(Block.Color.eRed, 4, 0, 0);
        put(Block.Color.eRed, 5, 1, 0);
        put(Block.Color.eBlue, 1, 2, 0);
        put(Block.Color.eRed, 5, 3, 0);
        put(Block.Color.eBlack, 0, 0, 1);

        assertFalse(field.checkErase());
        assertEquals(Collections.emptyList(), field.getBlockListOfEraseStatus());
    }

    @Test
    public void packingMovesBlocksDownOneRowPerCall() {
        Block bottom = put(Block.Color.eRed, 1, 0, 0);
        Block high = put(Block.Color.eRed, 1, 0, 3);

        // The block at row 3 drops one row per call, to 2 and then 1. The third call returns true
        // once nothing moves, leaving (0,1) filled and (0,2) empty.
        assertFalse(field.packEraseArea());
        assertEquals(2, high.fieldY);
        assertFalse(field.packEraseArea());
        assertEquals(1, high.fieldY);
        assertTrue(field.packEraseArea());
        assertEquals(0, bottom.fieldY);
        assertFalse(field.checkMoving(0, 1));
        assertTrue(field.checkMoving(0, 2));
    }

    @Test
    public void reduceAroundLowersSideAndLowerNeighboursToAtLeastOne() {
        Block left = put(Block.Color.eRed, 3, 1, 1);
        Block right = put(Block.Color.eYellow, 5, 3, 1);
        Block below = put(Block.Color.eBlack, 0, 2, 0);
        Block above = put(Block.Color.eBlue, 8, 2, 2);

        // Around (2,1) with 5, only the red at (1,1) changes: 3 - 5 would be -2, so it is raised
        // to 1. The yellow, the black below and the blue above keep their numbers.
        assertEquals(Collections.singletonList(left), field.reduceAround(2, 1, 5));
        assertEquals(1, left.num);
        assertEquals(5, right.num);
        assertEquals(0, below.num);
        assertEquals(8, above.num);

        Block edge = put(Block.Color.eGreen, 8, 1, 0);
        // At the edge cell (0,0), the left and lower neighbours lie outside the field. Only (1,0)
        // changes, from 8 to 3.
        assertEquals(Collections.singletonList(edge), field.reduceAround(0, 0, 5));
        assertEquals(3, edge.num);
    }

    @Test
    public void eraseUnderLineTakesTheBottomRowAndLowersTheRest() {
        Block bottom = put(Block.Color.eRed, 1, 4, 0);
        Block above = put(Block.Color.eBlue, 1, 4, 1);

        // The bottom block at column 4 is returned and removed, and the one above drops to row 0,
        // leaving (4,1) empty.
        assertEquals(Collections.singletonList(bottom), field.eraseUnderLine());
        assertEquals(0, above.fieldY);
        assertFalse(field.checkMoving(4, 0));
        assertTrue(field.checkMoving(4, 1));
    }

    @Test
    public void checkMovingIsTrueOnlyForEmptyCellsInsideTheField() {
        put(Block.Color.eRed, 1, 0, 0);

        // A filled cell, columns -1 and 6, and rows -1 and 13 all give false. The empty corner
        // (5,12) is inside.
        assertFalse(field.checkMoving(0, 0));
        assertFalse(field.checkMoving(-1, 5));
        assertFalse(field.checkMoving(6, 5));
        assertFalse(field.checkMoving(3, -1));
        assertFalse(field.checkMoving(3, 13));
        assertTrue(field.checkMoving(5, 12));
    }
}
