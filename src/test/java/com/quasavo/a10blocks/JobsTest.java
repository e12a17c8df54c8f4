/*
 * Plays each feature of the game end to end: it taps and swipes at screen coordinates, advances
 * frames, then checks drawn pixel colours, the music player's source and state, stored preferences
 * and printed output. Helpers read pixels without alpha, seed the score ranking and start a level
 * from the title. Every coordinate and colour is tied to the drawn layout, so moving or
 * recolouring anything on screen breaks these checks.
 */
package com.quasavo.a10blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quasavo.a10blocks.game.util.BlockManager;
import com.quasavo.a10blocks.game.util.BlockManager.Block;
import com.quasavo.a10blocks.game.util.FieldManager;
import com.quasavo.a10blocks.game.util.ScoreManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/** One test a job of the app, each played on the device stand-in as a person plays it. */
public class JobsTest extends AppTest {
    /**
     * The colour of an empty field cell. Checks compare a pixel against it to tell whether a block
     * is drawn at that spot.
     */
    private static final int FLOOR = 0x37474f;

    /**
     * Masks off the alpha byte so comparisons use only the 24-bit RGB value, so 0xff37474f becomes
     * 0x37474f.
     */
    private int pixel(int x, int y) {
        return device.gl.pixel(x, y) & 0xffffff;
    }

    /**
     * Reads a width-by-height rectangle row by row into one array, with index i at column i %
     * width and row i / width. With width 76, index 80 is column 4 of row 1. Alpha is kept,
     * because the result is only compared with another snapshot.
     */
    private int[] region(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = device.gl.pixel(x + i % width, y + i / width);
        }
        return pixels;
    }

    /**
     * The app's own preference file, which holds the high score and the mute flag that the tests
     * read.
     */
    private SharedPreferences information() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("10BlocksInformation", Context.MODE_PRIVATE);
    }

    /** Stores each score in the ranking, as finished games do. */
    private static void storeScores(int... scores) {
        // Each score is played as a separate game: a new manager gets that many down events of 1,
        // each worth one point as ScoreManagerTest shows, then saves and tears down.
        for (int score : scores) {
            ScoreManager manager = new ScoreManager();
            manager.setup(RuntimeEnvironment.getApplication());
            for (int i = 0; i < score; i++) {
                manager.notifyEvent(ScoreManager.ScoreRelatedEvent.eDown, 1);
            }
            manager.saveScore();
            manager.teardown();
        }
    }

    /**
     * Taps start on the title, then the level button at the given height. The two frames let the
     * play screen draw before any pixel is checked.
     */
    private void startGame(int levelButtonY) {
        device.start();
        device.tap(270, 310);
        device.tap(270, levelButtonY);
        device.frames(2);
    }

    @Test
    public void startsFromTheManifestAndDrawsTheTitle() {
        device.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, device.activity.getRequestedOrientation());
        ViewGroup layout = (ViewGroup) device.activity.mGlSufaceView.getParent();
        assertTrue(layout.getChildAt(1) instanceof AdView);
        // A pixel of the title drawing proves the title screen was the first thing rendered.
        assertEquals(0x43a047, pixel(60, 275));
    }

    @Test
    public void titleShowsTheTopThreeAndKeepsTheHighScore() {
        // Storing 3, 5 and 2 before start leaves 5 as the high score. The three rank rows are
        // compared only with each other, since their digits differ.
        storeScores(3, 5, 2);
        device.start();

        assertEquals(5, information().getInt("HighScore", 0));
        int[] first = region(356, 700, 76, 38);
        int[] second = region(356, 790, 76, 38);
        int[] third = region(356, 880, 76, 38);
        assertFalse(Arrays.equals(first, second));
        assertFalse(Arrays.equals(second, third));
    }

    @Test
    public void muteIconTogglesSound() {
        device.start();
        assertEquals(0x4dd0e1, pixel(420, 505));

        // The first tap sets the stored flag and recolours the icon. The level screen opened next
        // then starts its music at zero volume.
        device.tap(450, 535);
        assertTrue(information().getBoolean("SoudMute", false));
        assertEquals(0x757575, pixel(420, 505));
        device.tap(270, 310);
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);

        // Plays a level, pauses and picks title, so the second tap on the icon hits a newly drawn
        // title and must clear the flag.
        device.tap(270, 225);
        device.tap(490, 160);
        device.tap(270, 650);
        device.frames(2);
        device.tap(450, 535);
        assertFalse(information().getBoolean("SoudMute", true));
        assertEquals(0x4dd0e1, pixel(420, 505));
    }

    @Test
    public void endClosesTheApp() {
        device.start();
        device.tap(270, 430);

        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void rankSignsInSubmitsTheHighScoreAndOpensTheLeaderboard() {
        storeScores(3);
        device.start();

        // The first sign-in answer is null, which ends in an error dialog and a printed
        // ApiException. A second try with an account submits the stored score of 3 and opens the
        // leaderboard.
        device.tap(85, 535);
        assertTrue(printed().contains("activity started: action=com.google.android.gms.auth.SIGN_IN"));
        device.answer(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(printed().contains("message=com.google.android.gms.common.api.ApiException"));

        device.tap(85, 535);
        device.answer("player@example.com");
        assertTrue(printed().contains("action=com.google.android.gms.games.SHOW_LEADERBOARD"));
        assertTrue(printed().contains("score=3"));
    }

    @Test
    public void startOpensTheLevelScreenWithItsHelpPages() {
        device.start();
        device.tap(270, 310);

        assertEquals(0x66bb6a, pixel(60, 195));
        assertEquals(R.raw.bit8_sound_bgm_select, shadowOf(music).getSourceResId());
        // The pixel at x 306 changes after one tap on next.
        assertEquals(0x424242, pixel(306, 845));
        int[] firstPage = region(46, 610, 460, 300);
        device.tap(460, 880);
        assertEquals(0xe0e0e0, pixel(306, 845));
        assertFalse(Arrays.equals(firstPage, region(46, 610, 460, 300)));
        // Each pass checks that the marker at x 428 has not changed yet, then taps next. Five
        // passes go from page 2 to page 7, where it finally changes.
        for (int page = 3; page <= 7; page++) {
            assertEquals(0xe0e0e0, pixel(428, 845));
            device.tap(460, 880);
        }
        assertEquals(0x424242, pixel(428, 845));
    }

    @Test
    public void eachLevelButtonStartsItsLevelWithItsMusic() throws Exception {
        // Each row pairs a button's y position with its expected music. freshProcess is called by
        // hand inside the loop because @Before runs once per test method.
        int[][] buttons = {{225, R.raw.bit8_sound_bgm_0}, {320, R.raw.bit8_sound_bgm_1}, {420, R.raw.bit8_sound_bgm_2}};
        for (int[] button : buttons) {
            freshProcess();
            startGame(button[0]);
            assertEquals(0x5c6bc0, pixel(462, 131));
            assertEquals(button[1], shadowOf(music).getSourceResId());
        }
    }

    @Test
    public void tapTurnsFlicksMoveAndDropThePair() {
        startGame(225);
        // The starting pair has a block drawn at x 192 of the top row and none at x 132.
        assertNotEquals(FLOOR, pixel(192, 123));
        assertEquals(FLOOR, pixel(132, 123));

        // A move slides over four frames.
        device.swipe(200, 500, 60, 500);
        // One frame after the swipe, the blocks have left x 192 and one shows at x 132.
        device.frames(1);
        assertEquals(FLOOR, pixel(192, 123));
        assertNotEquals(FLOOR, pixel(132, 123));
        // The tap turns the pair so that both x 132 and x 192 of the top row are drawn.
        device.tap(200, 500);
        assertNotEquals(FLOOR, pixel(132, 123));
        assertNotEquals(FLOOR, pixel(192, 123));

        // Without the flick down the pair would need 61 frames a row: it is two rows down by now.
        device.swipe(200, 400, 200, 700);
        // Twenty frames after the flick, the top two rows are empty at both columns.
        device.frames(20);
        assertEquals(FLOOR, pixel(132, 123));
        assertEquals(FLOOR, pixel(192, 123));
        assertEquals(FLOOR, pixel(132, 183));
        assertEquals(FLOOR, pixel(192, 183));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEraseThatLevelsUpIntoTheNextBandSwitchesTheMusic() throws Exception {
        startGame(320);
        // The level one player is kept so the test can later check that it reached END.
        MediaPlayer levelOneMusic = music;
        Object play = getStatic(Class.forName("com.quasavo.a10blocks.game.A10BlocksSinglePlay"), "mInstance");
        set(play, "mLevel", 19);
        set(play, "mTotalEraseNumber", 100);
        // A 9 of the falling base's colour under it: the pair lands on it and they are erased.
        Block base = ((Pair<Block, Block>) get(play, "mNowPair")).first;
        BlockManager manager = (BlockManager) get(play, "mManager");
        Pair<Integer, Integer> origin = (Pair<Integer, Integer>) get(play, "mFieldFirstPos");
        // The nine comes from the screen's own pool and goes into cell (3,0), the bottom row, in
        // the base's colour. A normal base holds at least 1, so the pair plus the nine reaches
        // ten.
        Block nine = manager.take(Block.Type.eNormal);
        nine.setup(origin.first, origin.second, manager.getBlockWidth(), manager.getBlockHeight());
        nine.set(3, 0);
        nine.color = base.color;
        nine.num = 9;
        ((FieldManager) get(play, "mFieldManager")).setBox(nine);

        device.swipe(200, 400, 200, 700);
        // Eighty frames let the pair land, the erase run and the music change. The old player must
        // then be in END.
        device.frames(80);
        assertEquals(R.raw.bit8_sound_bgm_2, shadowOf(music).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelOneMusic).getState());
    }

    @Test
    public void gameOverSavesTheScoreAndReturnsToTheTitle() {
        startGame(320);
        // Drops pairs until the game-over pixel appears. The cap of 40 drops makes a failure end
        // instead of looping forever.
        for (int drop = 0; drop < 40 && pixel(420, 600) != 0xfafafa; drop++) {
            device.swipe(200, 400, 200, 700);
            device.frames(80);
        }
        assertEquals(0xfafafa, pixel(420, 600));
        // After the frames, the tap and more frames lead back to the title. The ranking's first
        // place must then be positive and equal to the stored high score.
        device.frames(70);
        device.tap(270, 500);
        device.frames(40);

        assertEquals(0x43a047, pixel(60, 275));
        ScoreManager ranking = new ScoreManager();
        ranking.setup(RuntimeEnvironment.getApplication());
        assertTrue(ranking.getScore(1) > 0);
        assertEquals(ranking.getScore(1), information().getInt("HighScore", 0));
    }

    @Test
    public void pauseStopsTheGameUntilContinueAndTitleLeavesIt() {
        startGame(320);
        // Pausing changes the pixel at (462,131). Two hundred paused frames leave the cell at
        // (192,183) empty after continue, and fifty running frames then fill it.
        device.tap(490, 160);
        assertNotEquals(0x5c6bc0, pixel(462, 131));
        device.frames(200);
        device.tap(270, 450);
        assertEquals(FLOOR, pixel(192, 183));
        device.frames(50);
        assertNotEquals(FLOOR, pixel(192, 183));

        device.tap(490, 160);
        device.tap(270, 650);
        device.frames(2);
        assertEquals(0x43a047, pixel(60, 275));
    }

    @Test
    public void rewardedVideoAddsAnExtensionBesideTheClock() {
        startGame(225);
        // A snapshot of the area beside the clock, taken before the reward tap at (490,250). After
        // the rewarded video, the same area must differ.
        int[] noExtension = region(288, 862, 120, 24);

        device.tap(490, 250);
        assertTrue(printed().contains("ad: rewarded video"));
        assertFalse(Arrays.equals(noExtension, region(288, 862, 120, 24)));
    }

    @Test
    public void leavingAndReturningPausesMusicAndReloadsTextures() {
        startGame(225);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());

        // Pause and resume move the music player from STARTED to PAUSED and back. The pixel check
        // shows the screen is drawn again after resume.
        device.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        device.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        assertEquals(0x5c6bc0, pixel(462, 131));
    }

    @Test
    public void bannerAtStartAndInterstitialBackToTitle() {
        device.start();
        View banner = ((ViewGroup) device.activity.mGlSufaceView.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner and interstitial ad unit ids are matched exactly as the app prints them.
        assertTrue(printed().contains("banner YOUR_BANNER_AD_UNIT_ID shown"));

        device.tap(270, 310);
        device.tap(270, 225);
        device.tap(490, 160);
        device.tap(270, 650);
        assertTrue(printed().contains("ad: interstitial YOUR_INTERSTITIAL_AD_UNIT_ID shown"));
    }

    @Test
    public void ratePromptAfterADayAndFiveLaunches() {
        // An install date of 1 ms after the epoch plus five launches meet the rate library's
        // conditions, so its dialog shows at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", 1).putInt("android_rate_launch_times", 5).commit();
        device.start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Running the main looper's queue lets work posted by the click finish before the log is
        // read. The logged which of -3 is AlertDialog.BUTTON_NEUTRAL.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("TetrisAI").stream().anyMatch(log -> log.msg.endsWith("which: -3")));
    }

    @Test
    public void destroyingTheActivitySignsOut() {
        device.start();
        device.tap(85, 535);
        device.answer("player@example.com");
        assertNotNull(GoogleSignIn.getLastSignedInAccount(device.activity));

        // After a sign-in, destroying the activity must leave no last signed-in account.
        device.destroy();
        assertNull(GoogleSignIn.getLastSignedInAccount(device.activity));
    }
}
