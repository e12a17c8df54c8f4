/*
 * Holds the 13-row by 6-column grid of block references; row 0 is the bottom, since eraseUnderLine
 * drops it and packing moves blocks toward lower rows. checkErase flood-fills each same-colored
 * connected group and adds up its numbers. A group reaching 10 is marked eErase along with any
 * black blocks it touches. The marked blocks can then be listed or removed, and packEraseArea
 * returns false while it still moves blocks, so it can be repeated until it returns true. Every
 * block moved inside the grid also gets a slide through its move.
 */
package com.quasavo.a10blocks.game.util;

import java.util.ArrayList;
import java.util.List;

public class FieldManager {

    public static final int BLOCK_HEIGHT = 13;
    public static final int BLOCK_WIDTH = 6;

    /**
     * The minimum summed num for a group to be erased; the constructor sets it to 10.
     */
    private final int BLOCK_ERASE_NUMBER;

    private BlockManager.Block[][] mPlayField = new BlockManager.Block[BLOCK_HEIGHT][BLOCK_WIDTH];
    /**
     * One bit mask per row. Bit x is set once cell (x, y) has been visited in the current fill,
     * and six columns fit easily in an int.
     */
    private int[] mCheckFlag = new int[BLOCK_HEIGHT];
    /**
     * Only the sum of the last qualifying group in scan order is kept; later groups overwrite
     * earlier ones.
     */
    private int mEraseNumber;

    public FieldManager() {
        BLOCK_ERASE_NUMBER = 10;

        for (int y = 0; y < BLOCK_HEIGHT; ++y) {

            for (int x = 0; x < BLOCK_WIDTH; ++x) {
                mPlayField[y][x] = null;
            }
        }
    }

    /**
     * For each alive block, first counts its group without marking, then repeats the fill with
     * marking only if the sum reaches the limit. For example, touching red blocks numbered 4, 3
     * and 3 sum to 10 and are all marked. Returns true if any group was marked.
     */
    public boolean checkErase() {
        boolean result = false;

        for (int y = 0; y < BLOCK_HEIGHT; ++y) {

            for (int x = 0; x < BLOCK_WIDTH; ++x) {

                if (mPlayField[y][x] != null && mPlayField[y][x].state == BlockManager.Block.State.eAlive) {

                    // clear check flags
                    for (int idx = 0; idx < mCheckFlag.length; ++idx) {
                        mCheckFlag[idx] = 0;
                    }

                    int erase = checkErase(x, y, mPlayField[y][x].color, false);

                    if (erase >= BLOCK_ERASE_NUMBER) {

                        // clear check flags
                        for (int idx = 0; idx < mCheckFlag.length; ++idx) {
                            mCheckFlag[idx] = 0;
                        }

                        checkErase(x, y, mPlayField[y][x].color, true);
                        mEraseNumber = erase;
                        result = true;
                    }

                }
            }
        }

        return result;
    }

    public int getEraseNumber() {
        return mEraseNumber;
    }

    /**
     * Recursive fill from (baseX, baseY) that returns the summed num of matching connected blocks.
     * It visits up (y + 1), down, left and right, skipping cells whose visited bit is set.
     */
    private int checkErase(int baseX, int baseY, BlockManager.Block.Color color, boolean mark) {
        int size = 0;
        // The bit is set before the null check, so an empty cell is not visited again in the same
        // fill.
        mCheckFlag[baseY] |= 1 << baseX;

        if (mPlayField[baseY][baseX] == null) {
            return 0;
        }

        // A black neighbor adds nothing and stops the fill, but it is marked along with the group,
        // so black blocks beside an erased group are erased too.
        if (mPlayField[baseY][baseX].color == BlockManager.Block.Color.eBlack) {

            if (mark) {
                mPlayField[baseY][baseX].state = BlockManager.Block.State.eErase;
            }

            return 0;
        }
        else if (mPlayField[baseY][baseX].color != color) {
            return 0;
        }

        size = mPlayField[baseY][baseX].num;

        if (mark) {
            mPlayField[baseY][baseX].state = BlockManager.Block.State.eErase;
        }

        if (baseY + 1 < BLOCK_HEIGHT && (mCheckFlag[baseY + 1] & 1 << baseX) == 0) {
            size += checkErase(baseX, baseY + 1, color, mark);
        }

        if (baseY > 0 && (mCheckFlag[baseY - 1] & 1 << baseX) == 0) {
            size += checkErase(baseX, baseY - 1, color, mark);
        }

        if (baseX > 0 && (mCheckFlag[baseY] & 1 << baseX - 1) == 0) {
            size += checkErase(baseX - 1, baseY, color, mark);
        }

        if (baseX + 1 < BLOCK_WIDTH && (mCheckFlag[baseY] & 1 << baseX + 1) == 0) {
            size += checkErase(baseX + 1, baseY, color, mark);
        }

        return size;
    }

    /**
     * In each column, once an empty cell is found, every block above it drops one row. A block
     * therefore falls only one row per call: with rows 0 and 1 empty, a block at row 2 reaches row
     * 1, and then row 0 on the next call.
     */
    public boolean packEraseArea() {
        boolean result = true;

        for (int x = 0; x < BLOCK_WIDTH; ++x) {
            boolean isChange = false;

            for (int y = 0; y < BLOCK_HEIGHT; ++y) {

                if (mPlayField[y][x] == null) {
                    isChange = true;
                }
                else if (isChange) {
                    mPlayField[y - 1][x] = mPlayField[y][x];
                    mPlayField[y - 1][x].move(BlockManager.Block.Move.eDown);
                    mPlayField[y][x] = null;
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Lists marked blocks bottom row first without changing the grid.
     */
    public List<BlockManager.Block> getBlockListOfEraseStatus() {
        List<BlockManager.Block> list = new ArrayList<BlockManager.Block>();

        for (int y = 0; y < BLOCK_HEIGHT; ++y) {

            for (int x = 0; x < BLOCK_WIDTH; ++x) {

                if (mPlayField[y][x] != null && mPlayField[y][x].state == BlockManager.Block.State.eErase) {
                    list.add(mPlayField[y][x]);
                }
            }
        }

        return list;
    }

    /**
     * Same scan order as getBlockListOfEraseStatus, but also empties each marked cell.
     */
    public List<BlockManager.Block> eraseStatusOfEraseArea() {
        List<BlockManager.Block> list = new ArrayList<BlockManager.Block>();

        for (int y = 0; y < BLOCK_HEIGHT; ++y) {

            for (int x = 0; x < BLOCK_WIDTH; ++x) {

                if (mPlayField[y][x] != null && mPlayField[y][x].state == BlockManager.Block.State.eErase) {
                    list.add(mPlayField[y][x]);
                    mPlayField[y][x] = null;
                }
            }
        }

        return list;
    }

    /**
     * Lowers the num of the left, right and lower neighbors that are present and neither yellow
     * nor black. The result is clamped at 1, so subtracting 5 from 3 leaves 1. Returns the blocks
     * it changed.
     */
    public List<BlockManager.Block> reduceAround(int baseX, int baseY, int num) {
        List<BlockManager.Block> list = new ArrayList<BlockManager.Block>();

        if (isNotDisturbedBLock(baseX - 1, baseY)) {
            list.add(mPlayField[baseY][baseX - 1]);
        }

        if (isNotDisturbedBLock(baseX + 1, baseY)) {
            list.add(mPlayField[baseY][baseX + 1]);
        }

        if (isNotDisturbedBLock(baseX, baseY - 1)) {
            list.add(mPlayField[baseY - 1][baseX]);
        }

        for (BlockManager.Block block : list) {
            block.num -= num;

            if (block.num <= 0) {
                block.num = 1;
            }
        }

        return list;
    }

    /**
     * False for cells off the grid, empty cells, and yellow or black blocks.
     */
    private boolean isNotDisturbedBLock(int x, int y) {

        if (x < 0 || x >= FieldManager.BLOCK_WIDTH || y < 0 || y >= FieldManager.BLOCK_HEIGHT) {
            return false;
        }

        if (mPlayField[y][x] == null) {
            return false;
        }

        switch (mPlayField[y][x].color) {
            case eYellow:
            case eBlack:
                return false;

            default:
                return true;
        }

    }

    /**
     * Only empties the cell; the block's state is left alone.
     */
    public void erase(int x, int y) {
        mPlayField[y][x] = null;
    }

    /**
     * True only for an in-bounds empty cell.
     */
    public boolean checkMoving(int x, int y) {

        if (x < 0 || y < 0) {
            return false;
        }

        if (x >= FieldManager.BLOCK_WIDTH || y >= FieldManager.BLOCK_HEIGHT) {
            return false;
        }

        return mPlayField[y][x] == null;
    }

    /**
     * Stores the block at its own fieldX and fieldY, which must lie within the grid.
     */
    public void setBox(BlockManager.Block block) {
        mPlayField[block.fieldY][block.fieldX] = block;
    }

    /**
     * Removes and returns the bottom row's blocks, then shifts every row down one with a slide for
     * each block, leaving the top row empty.
     */
    public List<BlockManager.Block> eraseUnderLine() {
        List<BlockManager.Block> list = new ArrayList<BlockManager.Block>();

        for (int x = 0; x < mPlayField[0].length; ++x) {

            if (mPlayField[0][x] != null) {
                list.add(mPlayField[0][x]);
                mPlayField[0][x] = null;
            }
        }

        for (int y = 1; y < mPlayField.length; ++y) {

            for (int x = 0; x < mPlayField[y].length; ++x) {
                mPlayField[y - 1][x] = mPlayField[y][x];

                if (mPlayField[y - 1][x] != null) {
                    mPlayField[y - 1][x].move(BlockManager.Block.Move.eDown);
                }

                mPlayField[y][x] = null;
            }
        }

        return list;
    }

}
