/*
 * Keeps the current game score and a 50-entry high-score table, held both in memory and in an
 * SQLite table of rank and score rows. setup must run before the other methods: it zeroes the
 * score, fills the list with 50 zeros, opens the database helper and writes any stored rows into
 * the list by rank. During play the three notifyEvent overloads add points, and each accepts only
 * its own event kind. At game end saveScore inserts the score into the descending list and, if it
 * placed, rewrites the whole table; getRank and getScore(int) read the list, and teardown closes
 * the helper.
 */
package com.quasavo.a10blocks.game.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavo.a10blocks.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * スコア管理
 */
public class ScoreManager {
    private Context mContext;
    private ScoreDbHelper mScoreDbHelper;
    private int mScore;
    /**
     * High scores ordered best first, where index i holds rank i+1; setup fixes the size at 50 and
     * later code only uses set, so the size never changes.
     */
    private List<Integer> mScoreList;

    public ScoreManager() {
        mScoreList = new ArrayList<>();
    }

    public void setup(Context context) {
        mContext = context;
        mScore = 0;
        mScoreList.clear();
        // Pre-filling with zeros lets getScoreList and saveScore write by index, and an unfilled
        // slot reads as score 0.
        mScoreList.addAll(Collections.nCopies(50, 0));
        Logger.d("ScoreList size is " + mScoreList.size());
        mScoreDbHelper = new ScoreDbHelper(context);
        // Runs after the list is filled because stored rows are written into existing slots by
        // position.
        getScoreList();
    }

    public void teardown() {
        mScoreDbHelper.close();
    }

    public int getScore() {
        return mScore;
    }

    /**
     * @brief ランキングを指定し、スコアを取得する。
     *
     * @param rank ランキング (※ 1 から)
     */
    public int getScore(int rank) {
        // Ranks outside 1..50 return 0, the same value an unfilled slot holds.
        if (rank < 1 || rank > mScoreList.size()) return 0;
        return mScoreList.get(rank - 1);
    }

    private void getScoreList() {
        SQLiteDatabase scoreDb = mScoreDbHelper.getReadableDatabase();
        Cursor scoreCursor = scoreDb.query(
                ScoreDbHelper.TABLE_NAME, null,
                null,
                null,
                null, null,
                null);
        while (scoreCursor.moveToNext()) {
            int rank = scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow(ScoreDbHelper.COLUMN_RANK));
            int score = scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow(ScoreDbHelper.COLUMN_SCORE));
            // The row's RANK column picks the slot, so rows may arrive in any order; a rank
            // outside 1..50 makes set throw IndexOutOfBoundsException.
            mScoreList.set(rank - 1, score);
        }
        scoreCursor.close();
    }

    private void deleteScore() {
        SQLiteDatabase scoreDb = mScoreDbHelper.getReadableDatabase();
        scoreDb.delete(
                ScoreDbHelper.TABLE_NAME,
                null,
                null);
    }

    /**
     * Inserts mScore at the first slot whose value is strictly lower, shifting every later entry
     * down one slot and dropping the last. Example: list 90, 50, 30, 0… with score 60: slot 2
     * becomes 60 and holds 50 in backup, slot 3 becomes 50 and holds 30, and so on. A score equal
     * to an existing entry lands below it, and a score no higher than every entry leaves the list
     * unchanged.
     */
    public void saveScore() {
        Logger.d(String.format(Locale.US, "%05d: %d", mScore, mScoreList.get(0)));
        // Holds the 1-based position where the score was placed; 0 means it did not place.
        int insert_index = 0;
        // Negative until the insertion slot is found; after that it carries the value displaced
        // from the previous slot into the next.
        int backup = -1;
        for (int i=0; i<mScoreList.size(); i++) {
            if (backup >= 0) {
                int tmp = mScoreList.get(i);
                mScoreList.set(i, backup);
                backup = tmp;
            } else if (mScore > mScoreList.get(i)) {
                backup = mScoreList.get(i);
                mScoreList.set(i, mScore);
                insert_index = i+1;
            }
        }

        // The table is rewritten only when the score placed: all rows are deleted and all 50 are
        // reinserted, so the RANK primary key never sees a duplicate.
        if (insert_index != 0) {
            // データベースをリセットする。
            deleteScore();

            // データベースを更新する。
            SQLiteDatabase scoreDb = mScoreDbHelper.getReadableDatabase();
            // One ContentValues object is reused, and each pass overwrites both columns before its
            // insert.
            ContentValues values = new ContentValues();

            for (int i=0; i<mScoreList.size(); i++) {
                values.put(ScoreDbHelper.COLUMN_RANK, i+1);
                values.put(ScoreDbHelper.COLUMN_SCORE, mScoreList.get(i));
                scoreDb.insert(ScoreDbHelper.TABLE_NAME, null, values);
            }
            Logger.d(String.format(Locale.US, "%2d: %d", mScoreList.size(), mScoreList.get(0)));
        }
    }

    public int getRank() {
        // Returns the 1-based position of the first entry equal to the current score, or 0 if
        // there is none. Because saveScore places a score below equal entries, a tie reports the
        // rank of the earlier equal entry, and a score of 0 matches the first empty slot.
        return mScoreList.contains(mScore) ? (mScoreList.indexOf(mScore)+1) : 0;
    }

    /**
     * @brief スコアイベントに通知する。
     * @param event ScoreRelatedEvent
     * @param preRotate 回転量
     */
    public void notifyEvent(ScoreRelatedEvent event, int preRotate) {
        // A drop adds 1 point only when preRotate is nonzero, and any other event kind throws
        // IllegalArgumentException.
        if (event == ScoreRelatedEvent.eDown) {
            if (preRotate == 0) {
                mScore += 0;
            } else {
                mScore += 1;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @brief スコアイベントに通知する。
     * @param event ScoreRelatedEvent
     * @param eraseLines 一度に消したライン数
     * @param level ゲームレベル
     */
    public void notifyEvent(ScoreRelatedEvent event, int eraseLines, int level) {
        if (event == ScoreRelatedEvent.eErase) {
            // Integer division by 10: 0 to 9 lines score 1 point, 10 to 19 lines score 1 × level,
            // and 25 lines at level 3 score 2 × 3 = 6.
            int scoreValue = eraseLines / 10;
            if (scoreValue == 0) {
                mScore += 1;
            } else {
                mScore += scoreValue * level;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @brief スコアイベントに通知する。
     * @param event ScoreRelatedEvent
     * @param eraseLines 一度に消したライン数
     * @param combo コンボ
     * @param level ゲームレベル
     */
    public void notifyEvent(ScoreRelatedEvent event, int eraseLines, int combo, int level) {
        if (event == ScoreRelatedEvent.eCombo) {
            // コンボは 2 以上
            if (combo > 1) {
                // With no lines erased the bonus is 2 × combo, so combo 3 adds 6.
                if (eraseLines == 0) {
                    mScore += 2 * combo;
                } else {
                    // Under 10 lines the bonus is combo × level; otherwise it is (lines / 10) ×
                    // combo × level, so 20 lines, combo 2 and level 3 add 2 × 2 × 3 = 12.
                    int scoreValue = eraseLines / 10;
                    if (scoreValue == 0) {
                        mScore += combo * level;
                    } else {
                        mScore += scoreValue * combo * level;
                    }
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public enum ScoreRelatedEvent {
        eDown,
        eErase,
        eCombo,
    }

    /**
     * An inner class, so it needs a ScoreManager instance to be created; it defines one table
     * keyed by RANK.
     */
    public class ScoreDbHelper extends SQLiteOpenHelper {
        static final String COLUMN_RANK = "RANK";
        static final String COLUMN_SCORE = "SCORE";
        static final String DATABASE_NAME = "ScoreManager.db";
        /**
         * Opening the database with a version different from the stored one runs onUpgrade or
         * onDowngrade, and both of them empty the score table.
         */
        static final int DATABASE_VERSION = 3;
        static final String TABLE_NAME = "SCORE_MANAGER";

        ScoreDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Logger.d("");
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(
                    "CREATE TABLE " + TABLE_NAME + "(" +
                            COLUMN_RANK + " INTEGER PRIMARY KEY," +
                            COLUMN_SCORE + " INTEGER" +
                            ")");
            Logger.d("");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Stored scores are discarded rather than migrated, and the table is recreated empty.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(sqLiteDatabase);
            Logger.d("");
        }

        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // A downgrade reuses the upgrade path, so the table is recreated empty in either
            // direction.
            onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            Logger.d("");
        }
    }

}
