/*
 * Checks that the clock counts whole seconds and leaves paused time out.
 */
package com.quasavo.a10blocks.game.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameTimeManagerTest {

    /** The clock runs on the wall clock, so this waits for real. */
    @Test
    public void pausedTimeIsLeftOutOfTheClock() throws InterruptedException {
        GameTimeManager clock = new GameTimeManager();
        clock.start();
        Thread.sleep(1200);
        clock.resume();
        // 1.2 s reads 1. Then 2 s paused and 0.1 s running still read 1, since only 1.3 s were
        // counted.
        assertEquals(1, clock.calculateTime());

        clock.pause();
        Thread.sleep(2000);
        assertEquals(1, clock.calculateTime());
        clock.resume();
        Thread.sleep(100);
        assertEquals(1, clock.calculateTime());
    }
}
