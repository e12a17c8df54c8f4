/*
 * Keeps a fixed pool of blocks and draws the ones in play, each as a colored tile with its number
 * and an optional effect animation. take moves a block from the free queue to the in-play queue
 * and gives it a fresh color and number, and give moves it back. action advances each block's
 * pending slide by one step, and draw renders every block in play at its current pixel position.
 * setup must run before take, draw or resume, because those rely on the views that setup creates.
 */
package com.quasavo.a10blocks.game.util;

import android.content.res.Resources;
import android.util.Pair;

import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.util.Logger;
import com.quasavo.a10blocks.util.Object2DBase;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BlockManager extends Object2DBase {

    /**
     * One effect view is shared by all blocks. draw switches its image to each animating block's
     * resource before drawing that block.
     */
    private BlockBehindView mAnimation;

    /**
     * A piece on the field. fieldX and fieldY give its cell, x and y give its pixel position, and
     * the step fields hold a slide toward nextX and nextY that is still in progress.
     */
    public static class Block {
        public static enum Type {
            eNormal,
            eYellow,
            eBlack,
        }

        public static enum Color {
            eRed,
            eBlue,
            ePurple,
            eGreen,
            eWhite,
            eYellow,
            eBlack,
        }

        public static enum State {
            eAlive,
            eErase,
        }

        public static enum Move {
            eDown,
            eLeft,
            eUp,
            eRight,
        }

        public static enum BaseBoxPosition {
            eDown,
            eLeft,
            eUp,
            eRight;

            /**
             * Cycles through the constants in declaration order and wraps after the last: eDown,
             * eLeft, eUp, eRight, then eDown again.
             */
            public static BaseBoxPosition getNextBaseBoxPosition(final BaseBoxPosition now) {
                int ordinal = now.ordinal() + 1;

                if (ordinal >= BaseBoxPosition.values().length) {
                    ordinal = 0;
                }

                return BaseBoxPosition.values()[ordinal];
            }
        }

        public int x;
        public int y;
        public Color color;
        public State state;
        public int num;

        int width;
        int height;
        int startX;
        int startY;
        int nextX;
        int nextY;
        int stepSide;
        int stepDown;
        int stepCount;
        public int fieldX;
        public int fieldY;
        public int animationResourceId;
        public int animationIndex;
        boolean isAnimation;

        /**
         * Clears the position, the slide and the animation, but leaves startX, startY, width and
         * height as they are, so a pooled block keeps the layout given by its last setup.
         */
        void reset(final Type type) {
            y = 0;
            x = 0;
            state = State.eAlive;
            stepCount = 0;
            isAnimation = false;
            animationIndex = 0;

            switch (type) {
                case eNormal:
                    // Color.values().length - 2 is 5, so nextInt picks ordinal 0 to 4: eRed,
                    // eBlue, ePurple, eGreen or eWhite. Yellow and black come only from their own
                    // types because they are the last two constants, so any new color must be
                    // declared before them.
                    color = Color.values()[new Random().nextInt(Color.values().length - 2)];
                    // nextInt(8) + 1 gives 1 to 8 inclusive.
                    num = new Random().nextInt(8) + 1;
                    break;

                case eYellow:
                    color = Color.eYellow;
                    num = new Random().nextInt(8) + 1;
                    break;

                case eBlack:
                    color = Color.eBlack;
                    // draw skips the number for black blocks, and no number view is keyed by 0.
                    num = 0;
                    break;
            }

        }

        /**
         * Restarts from frame 0. draw then advances animationIndex once per frame and clears
         * isAnimation when the effect view rejects an index.
         */
        public void startAnimation(final int id) {
            animationIndex = 0;
            isAnimation = true;
            animationResourceId = id;
        }

        public boolean isAnimation() {
            return isAnimation;
        }

        public void setup(final int startX, final int startY, final int width, final int height) {
            this.startX = startX;
            this.startY = startY;
            this.width = width;
            this.height = height;
            set(0, 0);
        }

        /**
         * Places the block at once. Zeroing stepCount cancels any slide in progress, so action
         * stops shifting the block.
         */
        public void set(final int x, final int y) {
            fieldX = x;
            fieldY = y;
            this.x = startX + x * width;
            this.y = startY + y * height;
            stepCount = 0;
        }

        /**
         * Jumps a quarter of the way now, with what a quarter leaves over, and leaves 3 steps for
         * action(). Example: x from 0 to 40 gives stepSide 10, so x is 10 now and 40 after three
         * action() calls; 0 to 42 gives 12 now.
         */
        void move(final int x, final int y) {
            fieldX = x;
            fieldY = y;
            nextX = startX + x * width;
            nextY = startY + y * height;
            stepCount = 3;
            stepSide = (nextX - this.x) / (stepCount + 1);
            stepDown = (nextY - this.y) / (stepCount + 1);
            this.x = nextX - stepSide * stepCount;
            this.y = nextY - stepDown * stepCount;
        }

        /**
         * Moves one cell with a slide. eUp raises fieldY and eDown lowers it, which fits
         * FieldManager treating row 0 as the bottom.
         */
        public void move(final Block.Move move) {

            switch (move) {
                case eLeft:
                    move(fieldX - 1, fieldY);
                    break;

                case eUp:
                    move(fieldX, fieldY + 1);
                    break;

                case eRight:
                    move(fieldX + 1, fieldY);
                    break;

                case eDown:
                    move(fieldX, fieldY - 1);
                    break;
            }
        }

        /**
         * Slides this block to the cell beside baseBox chosen by now: eLeft goes to the right of
         * the base, eUp below it, eRight to its left and eDown above it. getTurnedPosition uses
         * the same mapping, so the two must change together.
         */
        public void turn(final Block.BaseBoxPosition now, final Block baseBox) {

            switch (now) {
                case eLeft:
                    move(baseBox.fieldX + 1, baseBox.fieldY);
                    break;

                case eUp:
                    move(baseBox.fieldX, baseBox.fieldY - 1);
                    break;

                case eRight:
                    move(baseBox.fieldX - 1, baseBox.fieldY);
                    break;

                case eDown:
                    move(baseBox.fieldX, baseBox.fieldY + 1);
                    break;
            }
        }

        /**
         * Computes the same target cell as turn without moving anything, so a caller can check the
         * cell before committing. The default branch makes any unmatched value act as eDown.
         */
        public static Pair<Integer, Integer> getTurnedPosition(final Block.BaseBoxPosition now, final int baseX, final int baseY) {

            switch (now) {
                case eLeft: {
                    return Pair.create(baseX + 1, baseY);
                }

                case eUp: {
                    return Pair.create(baseX, baseY - 1);
                }

                case eRight: {
                    return Pair.create(baseX - 1, baseY);
                }

                case eDown:
                default:
                    return Pair.create(baseX, baseY + 1);
            }

        }
    }

    /**
     * Free pool. take moves a block from here to mGiveBlocks, and give moves it back.
     */
    private final Queue<Block> mTakeBlocks = new ArrayDeque<Block>();
    /**
     * Blocks in play; these are the only blocks that action steps and draw renders.
     */
    private final Queue<Block> mGiveBlocks = new ArrayDeque<Block>();
    /**
     * After setup there is one tile view for every Color, and number views for keys 1 to 9.
     */
    private final Map<Block.Color, BlockBehindView> mBlockBehindView = new HashMap<Block.Color, BlockBehindView>();
    private final Map<Integer, BlockBehindView> mBlockNumberView = new HashMap<Integer, BlockBehindView>();

    private int mBlockWidth;
    private int mBlockHeight;

    /**
     * Appends blockNumber new blocks to the free queue. Their pixel origin and size still have to
     * be set through Block.setup. The in-play queue is emptied and both view maps are rebuilt.
     */
    public void setup(GL10 gl, Resources res, int blockNumber, int width, int height) {
        mBlockWidth = width;
        mBlockHeight = height;

        for (int idx = 0; idx < blockNumber; ++idx) {
            mTakeBlocks.add(new Block());
        }

        mGiveBlocks.clear();
        mBlockBehindView.clear();
        mBlockBehindView.put(Block.Color.eRed, new BlockBehindView(gl, res, R.raw.block_red, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.eBlue, new BlockBehindView(gl, res, R.raw.block_blue, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.eGreen, new BlockBehindView(gl, res, R.raw.block_green, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.ePurple, new BlockBehindView(gl, res, R.raw.block_puple, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.eWhite, new BlockBehindView(gl, res, R.raw.block_white, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.eYellow, new BlockBehindView(gl, res, R.raw.block_yellow, 0, 0, width, height));
        mBlockBehindView.put(Block.Color.eBlack, new BlockBehindView(gl, res, R.raw.block_black, 0, 0, width, height));

        mBlockNumberView.clear();
        mBlockNumberView.put(1, new BlockBehindView(gl, res, R.raw.number_1, 0, 0, width, height));
        mBlockNumberView.put(2, new BlockBehindView(gl, res, R.raw.number_2, 0, 0, width, height));
        mBlockNumberView.put(3, new BlockBehindView(gl, res, R.raw.number_3, 0, 0, width, height));
        mBlockNumberView.put(4, new BlockBehindView(gl, res, R.raw.number_4, 0, 0, width, height));
        mBlockNumberView.put(5, new BlockBehindView(gl, res, R.raw.number_5, 0, 0, width, height));
        mBlockNumberView.put(6, new BlockBehindView(gl, res, R.raw.number_6, 0, 0, width, height));
        mBlockNumberView.put(7, new BlockBehindView(gl, res, R.raw.number_7, 0, 0, width, height));
        mBlockNumberView.put(8, new BlockBehindView(gl, res, R.raw.number_8, 0, 0, width, height));
        mBlockNumberView.put(9, new BlockBehindView(gl, res, R.raw.number_9, 0, 0, width, height));

        // The smoke image comes first and six slash images are added. changeImage picks among them
        // by the resource id stored in a block.
        mAnimation = new BlockBehindView(gl, res, R.raw.effect_smoke, 0, 0, width, height, 5, 2);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_1, 9, 1);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_2, 9, 1);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_3, 9, 1);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_4, 9, 1);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_5, 9, 1);
        mAnimation.addAnimation(gl, res, R.raw.anime_slash_6, 9, 1);
    }

    /**
     * Passes resume to every tile view, every number view and the effect view.
     */
    @Override
    public void resume(GL10 gl, Resources res) {

        for (BlockBehindView view : mBlockBehindView.values()) {
            view.resume(gl, res);
        }

        for (BlockBehindView view : mBlockNumberView.values()) {
            view.resume(gl, res);
        }

        mAnimation.resume(gl, res);
    }

    /**
     * Returns null and logs when the pool is empty. Otherwise the block joins the in-play queue
     * and reset gives it the color and number for type.
     */
    public Block take(final Block.Type type) {
        Block block = mTakeBlocks.poll();

        if (block != null) {
            mGiveBlocks.add(block);
            block.reset(type);
        }
        else {
            Logger.e("Block is null.");
        }

        return block;
    }

    /**
     * A linear removal from the in-play queue. The block keeps its old fields until the next take
     * resets it.
     */
    public void give(final Block block) {
        mGiveBlocks.remove(block);
        mTakeBlocks.add(block);
    }

    /**
     * Each call moves every sliding block by one step. Three calls after move(int, int) put the
     * block exactly on nextX and nextY, because move already applied the remainder.
     */
    public void action() {
        for (Block block : mGiveBlocks) {
            if (block.stepCount != 0) {
                block.x += block.stepSide;
                block.y += block.stepDown;
                block.stepCount--;
            }
        }
    }

    /**
     * Draw order sets the layering: tile, then number, then effect.
     */
    @Override
    public void draw(GL10 gl) {
        for (Block block : mGiveBlocks) {
            mBlockBehindView.get(block.color).draw(gl, block.x, block.y);

            if (block.color != Block.Color.eBlack) {
                mBlockNumberView.get(block.num).draw(gl, block.x, block.y);
            }

            if (block.isAnimation) {
                mAnimation.changeImage(block.animationResourceId);

                // Post-increment means this frame uses the current index and the next frame uses
                // the following one. When the index is rejected the effect ends, but this frame is
                // still drawn.
                if (!mAnimation.setAnimationIndex(block.animationIndex++, false)) {
                    block.isAnimation = false;
                }

                mAnimation.draw(gl, block.x, block.y);
            }
        }
    }

    /**
     * Only forwards to the Object2DBase constructors. The second constructor also passes tx and ty
     * through.
     */
    private class BlockBehindView extends Object2DBase {
        BlockBehindView(GL10 gl, Resources res, int resourceId, int startX, int startY, int width, int height) {
            super(gl, res, resourceId, startX, startY, width, height);
        }

        BlockBehindView(GL10 gl, Resources res, int resourceId, int startX, int startY, int width, int height, int tx, int ty) {
            super(gl, res, resourceId, startX, startY, width, height, tx, ty);
        }
    }

    /**
     * Cell size in pixels as passed to setup.
     */
    public int getBlockWidth() {
        return mBlockWidth;
    }

    public int getBlockHeight() {
        return mBlockHeight;
    }

}
