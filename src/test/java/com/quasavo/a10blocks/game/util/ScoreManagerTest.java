/*
 * Tests score ranking and the points each event adds. game(score) builds a manager that gets that
 * many down events of 1, and save stores and tears down one such game per score. Saved scores show
 * up in later managers' rankings, and the tests read places through getScore and getRank.
 */
package com.quasavo.a10blocks.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.quasavo.a10blocks.game.util.ScoreManager.ScoreRelatedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    private static ScoreManager game(int score) {
        ScoreManager manager = new ScoreManager();
        manager.setup(RuntimeEnvironment.getApplication());
        for (int i = 0; i < score; i++) {
            manager.notifyEvent(ScoreRelatedEvent.eDown, 1);
        }
        return manager;
    }

    private static void save(int... scores) {
        for (int score : scores) {
            ScoreManager manager = game(score);
            manager.saveScore();
            manager.teardown();
        }
    }

    @Test
    public void scoresAreRankedAndKeptInTheDatabase() {
        // Saved 10, 30 and 20 come back highest first. Places with no entry, such as 4 and 51,
        // read as 0.
        save(10, 30, 20);

        ScoreManager ranking = game(0);
        assertEquals(30, ranking.getScore(1));
        assertEquals(20, ranking.getScore(2));
        assertEquals(10, ranking.getScore(3));
        assertEquals(0, ranking.getScore(4));
        assertEquals(0, ranking.getScore(51));
    }

    @Test
    public void theFiftiethPlaceDropsOffWhenAHigherScoreComes() {
        // After scores 1 to 51 are saved, 51 holds first place and 2 holds fiftieth, so 1 has
        // fallen off.
        for (int score = 1; score <= 51; score++) {
            save(score);
        }

        ScoreManager ranking = game(0);
        assertEquals(51, ranking.getScore(1));
        assertEquals(2, ranking.getScore(50));
    }

    @Test
    public void rankIsTheFirstEqualEntryAndZeroWhenAbsent() {
        save(20);
        // A second 20 is saved after the first. getRank gives 1, the first equal entry, and second
        // place is also 20. A 7 that was never saved gives rank 0.
        ScoreManager tie = game(20);
        tie.saveScore();
        assertEquals(1, tie.getRank());
        assertEquals(20, tie.getScore(2));

        assertEquals(0, game(7).getRank());
    }

    @Test
    public void eachEventAddsItsScore() {
        ScoreManager manager = game(0);
        // Worked deltas. A down of 0 adds nothing, and a down of 3 adds 1. An erase of 5,3 adds 1
        // and of 25,3 adds 6. Combos add 0 for 25,1,2, then 4 for 0,2,2, 6 for 5,3,2 and 12 for
        // 25,3,2.
        manager.notifyEvent(ScoreRelatedEvent.eDown, 0);
        assertEquals(0, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eDown, 3);
        assertEquals(1, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eErase, 5, 3);
        assertEquals(2, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eErase, 25, 3);
        assertEquals(8, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eCombo, 25, 1, 2);
        assertEquals(8, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eCombo, 0, 2, 2);
        assertEquals(12, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eCombo, 5, 3, 2);
        assertEquals(18, manager.getScore());
        manager.notifyEvent(ScoreRelatedEvent.eCombo, 25, 3, 2);
        assertEquals(30, manager.getScore());
    }

    @Test
    public void anEventOfAnotherKindIsRefused() {
        ScoreManager manager = game(0);
        // Down takes one number, erase two and combo three. Any other count throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.notifyEvent(ScoreRelatedEvent.eErase, 1));
        assertThrows(IllegalArgumentException.class, () -> manager.notifyEvent(ScoreRelatedEvent.eDown, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> manager.notifyEvent(ScoreRelatedEvent.eErase, 1, 1, 1));
    }
}
