/*
 * Runs one single-player falling-block game as a frame-driven state machine. action() turns
 * latched touch and flick input into one-frame events, counts down combo labels, advances block
 * animations, then runs the handler for mStatus; each handler moves the game on and picks the next
 * status, and all of them share mTick as a frame counter or phase number. draw() renders the field
 * layers, combo labels, clock, level and scores, plus the game-over or pause overlay chosen by
 * mStatus. setup() must run before action or draw; it builds everything while mStatus is eIdle and
 * otherwise only reloads textures after a pause, and teardown() puts mStatus back to eIdle.
 * Rewarded-ad callbacks add bonus time that lowers how often and how much disturbance appears.
 */
package com.quasavo.a10blocks.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;

import com.quasavo.a10blocks.MainActivity;
import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.game.util.BlockManager;
import com.quasavo.a10blocks.game.util.BlockManager.Block;
import com.quasavo.a10blocks.game.util.BlockManager.Block.BaseBoxPosition;
import com.quasavo.a10blocks.game.util.BlockManager.Block.Move;
import com.quasavo.a10blocks.game.util.FieldManager;
import com.quasavo.a10blocks.game.util.FontFactory;
import com.quasavo.a10blocks.game.util.FontFactory.Font;
import com.quasavo.a10blocks.game.util.GameTimeManager;
import com.quasavo.a10blocks.game.util.ScoreManager;
import com.quasavo.a10blocks.game.util.ScoreManager.ScoreRelatedEvent;
import com.quasavo.a10blocks.util.ButtonBase;
import com.quasavo.a10blocks.util.Constants.A10BlocksGameController.notifyCategory;
import com.quasavo.a10blocks.util.Constants;
import com.quasavo.a10blocks.util.GameFramework;
import com.quasavo.a10blocks.util.IStateObserver;
import com.quasavo.a10blocks.util.Logger;
import com.quasavo.a10blocks.util.MusicLibrary;
import com.quasavo.a10blocks.util.Object2DBase;
import com.quasavo.a10blocks.util.StringTexture;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class A10BlocksSinglePlay implements GameFramework, RewardedVideoAdListener {
	/**
	 * Single shared instance created at class load; teardown sets mStatus back to eIdle so the
	 * next setup rebuilds the game on it.
	 */
	private static A10BlocksSinglePlay mInstance = new A10BlocksSinglePlay();

	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private int mOffsetX;
	private int mOffsetY;
	private IStateObserver mObserver;
	private List<ButtonBase> mButtonList = new ArrayList<ButtonBase>();
	private List<ButtonBase> mPauseButtonList = new ArrayList<ButtonBase>();
	private ButtonBase mPause;
	private ButtonBase mPauseContinue;
	private ButtonBase mPauseTitle;
	private ButtonBase mAdvertise;
	private List<Object2DBase> mObject2DList = new ArrayList<Object2DBase>();
	private List<Object2DBase> mObject2DGameOverList = new ArrayList<Object2DBase>();
	private List<Object2DBase> mObject2DPauseList = new ArrayList<Object2DBase>();
	/**
	 * Blocks around landed yellow blocks whose smoke animation executeEraseYellow waits on;
	 * cleared once all have finished.
	 */
	private List<Block> mAroundList = new ArrayList<Block>();
	/**
	 * Tap-to-turn latch: 1 after a finger down, 2 after a short release, 0 when the press lasted
	 * over 250 ms or the turn was used.
	 */
	private int mTapTurn;
	/**
	 * True only for the action call that consumes a completed tap.
	 */
	private boolean mEventTurn;
	/**
	 * Fast-drop flag; a downward flick sets it and it stays set until executeStart or executeNext
	 * clears it for the next pair.
	 */
	private boolean mEventDown;
	/**
	 * -1 for no move, 0 left, 1 right; rebuilt on every action call.
	 */
	private int mEventLR;
	/**
	 * Flick flags written from the gesture callback and consumed by changeKeyToEvent at the start
	 * of the next frame.
	 */
	private boolean mFlickDown;
	private boolean mFlickLeft;
	private boolean mFlickRight;
	/**
	 * Set by an ACTION_UP while mStatus is eGameOver; executeGameOver only acts on it at its next
	 * blink.
	 */
	private boolean mIsTap;
	/**
	 * Elapsed play time in seconds from mGameTimeManager, refreshed only on the steps that call
	 * calculateTime.
	 */
	private int mViewTime;
	private int mTimeX;
	private int mTimeY;
	/**
	 * Blinking tap prompt; it is in mObject2DGameOverList only while shown, so resumeViews reloads
	 * it separately.
	 */
	private Object2DBase mPleaseTapView;
	private Pair<Integer, Integer> mLevelPosition;
	private Pair<Integer, Integer> mScorePosition;
	private Pair<Integer, Integer> mHighScorePosition;
	private Font mNumberFont;

	/**
	 * Pool that hands out blocks with take and gets them back with give; it is also drawn as one
	 * layer and animated on every action call.
	 */
	private final BlockManager mManager = new BlockManager();
	private FieldManager mFieldManager;

	private int mGameOverTextRight;
	private List<Integer> mGameOverTextTopList = new ArrayList<Integer>();

	/**
	 * On-screen combo label: position, frames left to show, and chain count; checkComboAlive drops
	 * it when alive reaches 0.
	 */
	private class ComboControl {
		ComboControl(int _x, int _y, int _alive, int _combo) {
			x = _x;
			y = _y;
			alive = _alive;
			combo = _combo;
		}

		int x;
		int y;
		int alive;
		int combo;
	}

	/**
	 * Disturbance blocks still falling; each moves into the field when it lands.
	 */
	private List<Block> mDisturbedList = new ArrayList<Block>();
	/**
	 * Yellow disturbance blocks that have landed and wait for executeEraseYellow.
	 */
	private List<Block> mYellowList = new ArrayList<Block>();
	private List<ComboControl> mComboControlList = new ArrayList<ComboControl>();
	/**
	 * Chain count of erases since the current piece landed; reset before each setBox in
	 * executeOperation.
	 */
	private int mCombo;
	private StringTexture mComboString;
	private Font mComboNumberFont;

	/**
	 * Orientation of the current pair; a new pair starts as eDown with the base block
	 * mNowPair.first one row below the second.
	 */
	private BaseBoxPosition mBaseBoxPosition;

	/**
	 * Falling pair; second becomes null once one half lands and the other keeps falling alone.
	 */
	private Pair<Block, Block> mNowPair;
	private Pair<Block, Block> mNextPair;

	/**
	 * Pixel origin of the field, passed to each block's setup before its field cell is set.
	 */
	private Pair<Integer, Integer> mFieldFirstPos;
	/**
	 * Spawn cells of the base and second block, column 3 rows 11 and 12; executeNext treats a
	 * taken base cell as game over. Field rows count upward, since falling means fieldY - 1.
	 */
	private final Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> mFirstFieldPos = Pair
			.create(Pair.create(3, 11), Pair.create(3, 12));
	private ScoreManager mScoreManager = new ScoreManager();

	/**
	 * Usual flow: eIdle, eStart, eOperation, then eFalling if one half hangs, eCheckToErase, and
	 * eErase with eFallingAfterErase as long as erases chain; then eNext, which leads to
	 * eOperation, to eFallingDisturbed and maybe eEraseYellow, or to eFallingGameOver,
	 * eGameOver_BanTap and eGameOver. ePause is entered from touch.
	 */
	enum PlayStatus {
		eIdle, eStart, eOperation, eCheckToErase, eErase, eEraseYellow, eFalling, eFallingDisturbed, eFallingAfterErase, eNext, eFallingGameOver, eGameOver_BanTap, eGameOver, ePause,
	}

	private PlayStatus mStatus = PlayStatus.eIdle;
	/**
	 * State restored when the pause menu's continue button is pressed.
	 */
	private PlayStatus mStatusPrev = PlayStatus.eIdle;

	/**
	 * Shared frame counter; gravity states step when it passes their threshold, while executeErase
	 * and executeEraseYellow use 0, 1 and 2 as phases, so handlers that hand over to them set it
	 * to 0 first.
	 */
	private int mTick = 0;

	private final GameTimeManager mGameTimeManager = new GameTimeManager();

	static A10BlocksSinglePlay getInstance() {
		return mInstance;
	}

	private void setupDisplay(int dw, int dh, int offX, int offY) {
		mDisplayWidth = dw;
		mDisplayHeight = dh;
		mOffsetX = offX;
		mOffsetY = offY;
	}

	/**
	 * Builds the play-screen layers, the block pool and the first two pairs, the combo textures
	 * and the game-over and pause overlays. Positions come from a 225 by 400 layout scaled to the
	 * display, and list order is draw order.
	 */
	private void setupBehind(Context c, GL10 gl) {
		mObject2DList.clear();
		mObject2DList.add(new Object2DBase(gl, c.getResources(),
				R.raw.screen_single_game_floor, mDisplayWidth * 4 / 225,
				mDisplayHeight - mDisplayHeight * 350 / 400,
				(int) (mDisplayWidth * 0.6666666666666666F),
				(int) (mDisplayHeight * 0.75F)));

		// マネージャ作成
		mManager.setup(gl, c.getResources(), 80, mDisplayWidth * 25 / 225,
				mDisplayHeight * 25 / 400);
		// 初手の箱2個を作り、次に置く組を作る
		mNextPair = Pair.create(mManager.take(Block.Type.eNormal),
				mManager.take(Block.Type.eNormal));
		// Must be set before setNewPair, which places the new pair at this origin.
		mFieldFirstPos = Pair.create(mDisplayWidth * 4 / 225, mDisplayHeight
				- mDisplayHeight * 350 / 400);
		// Makes the pair just taken current and takes a fresh preview pair, so four blocks leave
		// the pool here.
		setNewPair();

		// Added between floor and screen image, so blocks are drawn over the floor and under the
		// screen image.
		mObject2DList.add(mManager);

		mObject2DList.add(new Object2DBase(gl, c.getResources(),
				R.raw.screen_single_behind, 0, 0, mDisplayWidth,
				mDisplayHeight));

		// Comboの文字作成
		int blockWidth = mDisplayWidth * 8 / 225;
		int blockHeight = mDisplayHeight * 16 / 400;
		// Label five blockWidth units wide; draw moves its coordinate for each combo label.
		mComboString = new StringTexture(gl, "Combo", 0, 0, blockWidth * 5,
				blockHeight, 32, Color.argb(255, 255, 255, 255),
				Color.argb(255, 255, 229, 0), 6);

		// Comboの数字作成
		FontFactory fontFactory = new FontFactory(gl);
		List<String> characterList = new ArrayList<String>();
		characterList.clear();

		for (int i = 0; i < 10; i++) {
			characterList.add(String.valueOf(i));
		}
		mComboNumberFont = fontFactory.create(characterList, blockWidth * 2, blockHeight * 2, 32,
				Color.argb(255, 255, 255, 255),
				Color.argb(255, 255, 229, 0), 6);

		// Offsets are applied once here; resumeViews does not apply them again.
		for (Object2DBase object : mObject2DList)
			object.setOffset(mOffsetX, mOffsetY);

		mObject2DGameOverList.clear();
		// Full-screen rectangle added first so it lies under the game-over panel.
		mObject2DGameOverList.add(new Object2DBase(0, 0, mDisplayWidth,
				mDisplayHeight, 32768, 32768, 32768, 57344));
		mObject2DGameOverList.add(new Object2DBase(gl, c.getResources(),
				R.raw.screen_gameover, mDisplayWidth * 37 / 225,
				mDisplayHeight * 87 / 400,
				(int) (mDisplayWidth * 0.6666666666666666F),
				(int) (mDisplayHeight * 0.5625F)));
		mPleaseTapView = new Object2DBase(gl, c.getResources(),
				R.raw.screen_please_tap, mDisplayWidth * 42 / 225,
				mDisplayHeight * 187 / 400,
				(int) (mDisplayWidth * 0.6222222222222222F),
				(int) (mDisplayHeight * 0.05F));
		// Added only so the setOffset loop reaches it, then removed so the prompt starts hidden
		// until executeGameOver toggles it in.
		mObject2DGameOverList.add(mPleaseTapView);

		for (Object2DBase object : mObject2DGameOverList)
			object.setOffset(mOffsetX, mOffsetY);
		mObject2DGameOverList.remove(mPleaseTapView);

		// Game-over numbers are drawn from this x; the five tops hold score, rank and the scores
		// at indexes 1 to 3 of the score manager.
		mGameOverTextRight = mDisplayWidth * 167 / 225 + mOffsetX;
		mGameOverTextTopList.clear();
		mGameOverTextTopList.add(mDisplayHeight - mDisplayHeight * 148 / 400);
		mGameOverTextTopList.add(mDisplayHeight - mDisplayHeight * 176 / 400);
		mGameOverTextTopList.add(mDisplayHeight - mDisplayHeight * 247 / 400);
		mGameOverTextTopList.add(mDisplayHeight - mDisplayHeight * 275 / 400);
		mGameOverTextTopList.add(mDisplayHeight - mDisplayHeight * 303 / 400);

		mObject2DPauseList.clear();
		mObject2DPauseList.add(new Object2DBase(0, 0, mDisplayWidth,
				mDisplayHeight, 32768, 32768, 32768, 57344));

		for (Object2DBase object : mObject2DPauseList)
			object.setOffset(mOffsetX, mOffsetY);
	}

	/**
	 * Places the pause and advertise buttons on the right, and the pause menu's continue and title
	 * buttons across the width with a tenth of it as margin on each side.
	 */
	private void setupButton(Context c, GL10 gl) {
		mButtonList.clear();
		mPause = new ButtonBase(gl, c.getResources(), R.raw.icon_pause,
				mDisplayWidth * 191 / 225,
				mDisplayHeight - mDisplayHeight * 80 / 400,
				(int) (mDisplayWidth * 0.12F),
				(int) (mDisplayHeight * 0.0675F), mDisplayHeight);
		mButtonList.add(mPause);
		mAdvertise = new ButtonBase(gl, c.getResources(), R.raw.icon_advertise,
				mDisplayWidth * 191 / 225,
				mDisplayHeight - mDisplayHeight * 117 / 400,
				(int) (mDisplayWidth * 0.12F),
				(int) (mDisplayHeight * 0.0675F), mDisplayHeight);
		mButtonList.add(mAdvertise);

		for (ButtonBase button : mButtonList)
			button.setOffset(mOffsetX, mOffsetY);

		mPauseButtonList.clear();
		int left = mDisplayWidth / 10;
		int top = mDisplayHeight / 2;
		int height = mDisplayHeight / 14;
		int width = mDisplayWidth - left * 2;
		mPauseContinue = new ButtonBase(gl, c.getResources(),
				R.raw.button_game_pause_continue, left, top, width, height,
				mDisplayHeight);
		mPauseButtonList.add(mPauseContinue);
		// ボタン高さの1.5倍を2回分ずらして配置
		int step = height / 2 + height;
		mPauseTitle = new ButtonBase(gl, c.getResources(),
				R.raw.button_game_pause_title, left, top - step - step, width,
				height, mDisplayHeight);
		mPauseButtonList.add(mPauseTitle);

		for (ButtonBase button : mPauseButtonList)
			button.setOffset(mOffsetX, mOffsetY);
	}

	/**
	 * Reads display size and offsets from the bundle and rebuilds the number font on every call.
	 * When mStatus is eIdle it builds the whole game, reads the chosen level, starts music and
	 * registers for ad rewards; otherwise it is a return from pause and only reloads textures and
	 * resumes the clock.
	 */
	@Override
	public void setup(Context c, GL10 gl, Bundle bundle) {
		mContext = c;

		setupDisplay(bundle.getInt(Constants.Display.WIDTH, 0),
				bundle.getInt(Constants.Display.HEIGHT, 0),
				bundle.getInt(Constants.Display.OFFSET_X, 0), 
				bundle.getInt(Constants.Display.OFFSET_Y, 0));

		int widthF = mDisplayWidth * 10 / 225;
		int heightF = mDisplayHeight * 10 / 400;
		FontFactory fontFactory = new FontFactory(gl);
		List<String> characterList = new ArrayList<String>();
		characterList.clear();

		for (int i = 0; i < 10; ++i) {
			characterList.add(String.valueOf(i) );
		}
		// Extra glyphs used by drawTimeTexture for the clock and the bonus-time brackets.
		characterList.add(":");
		characterList.add("-");
		characterList.add("[");
		characterList.add("]");

		mNumberFont = fontFactory.create(characterList, widthF, heightF, 32, Color.argb(255, 0, 0, 0));

		// ポーズからの復帰でない場合
		if (mStatus == PlayStatus.eIdle) {
			setupBehind(c, gl);
			setupButton(c, gl);
			mFieldManager = new FieldManager();

			mLevelSelected = bundle.getInt(Constants.A10BlocksGameSingle.OBSERVER_GAME_SELECT,
					Constants.A10BlocksGameSingle.LEVEL_NORMAL);
			mTimeX = mDisplayWidth * 60 / 225 + mOffsetX;
			mTimeY = mDisplayHeight - mDisplayHeight * 369 / 400 + 0;
			mLevelPosition = Pair.create(
					(mDisplayWidth * 207 / 225 + mOffsetX),
					(mDisplayHeight - mDisplayHeight * 164 / 400 + 0));
			mScorePosition = Pair.create(
					(mDisplayWidth * 207 / 225 + mOffsetX),
					(mDisplayHeight - mDisplayHeight * 208 / 400 + 0));
			mHighScorePosition = Pair.create(
					(mDisplayWidth * 207 / 225 + mOffsetX),
					(mDisplayHeight - mDisplayHeight * 253 / 400 + 0));

			// Starting level: beginner 0, normal 1, any other value 20; changeLevel caps normal at
			// 20 and hard at 50 later on.
			mTotalEraseNumber = 0;
			switch (mLevelSelected) {
			case Constants.A10BlocksGameSingle.LEVEL_BEGINNER:
				mLevel = 0;
				break;
			case Constants.A10BlocksGameSingle.LEVEL_NORMAL:
				mLevel = 1;
				break;
			default:
				mLevel = 20;
				break;
			}

			mMusicResourceId = getMusicId(mLevel);
			MusicLibrary.getInstanse().playMusic(c, mMusicResourceId);

			mScoreManager.setup(c);

			mViewTime = 0;

			MainActivity.registerRewardListener(this);

			// -1 means no bonus time, so timeOutTime > mViewTime is false from the start.
			mTimeOutTime = -1;
		} else {
			// ポーズ→ゲーム
			resumeViews(gl);
			mGameTimeManager.resume();
		}
	}

	/**
	 * Reloads textures of each drawn object after a pause; mPleaseTapView is done on its own
	 * because it may be out of the game-over list at that moment.
	 */
	private void resumeViews(GL10 gl) {
		for (Object2DBase object : mObject2DList) {
			object.resume(gl, mContext.getResources());
		}
		for (Object2DBase object : mObject2DGameOverList) {
			object.resume(gl, mContext.getResources());
		}
		for (Object2DBase object : mObject2DPauseList) {
			object.resume(gl, mContext.getResources());
		}
		mPleaseTapView.resume(gl, mContext.getResources());

		for (ButtonBase object : mButtonList) {
			object.resume(gl, mContext.getResources());
		}
		for (ButtonBase object : mPauseButtonList) {
			object.resume(gl, mContext.getResources());
		}
		mComboString.resume(gl);
		mComboNumberFont.resume();
		mNumberFont.resume();
	}

	private void setNewPair() {
		mBaseBoxPosition = BaseBoxPosition.eDown;

		// Order is swapped: next.second becomes the base block at spawn row 11 and next.first the
		// block above it at row 12.
		mNowPair = Pair.create(mNextPair.second, mNextPair.first);
		// setup gives pixel origin and block size; set then picks the field cell.
		mNowPair.first.setup(mFieldFirstPos.first + mOffsetX,
				mFieldFirstPos.second + 0, mManager.getBlockWidth(),
				mManager.getBlockHeight());
		mNowPair.second.setup(mFieldFirstPos.first + mOffsetX,
				mFieldFirstPos.second + 0, mManager.getBlockWidth(),
				mManager.getBlockHeight());
		mNowPair.first.set(mFirstFieldPos.first.first,
				mFirstFieldPos.first.second);
		mNowPair.second.set(mFirstFieldPos.second.first,
				mFirstFieldPos.second.second);

		mNextPair = Pair.create(mManager.take(Block.Type.eNormal),
				mManager.take(Block.Type.eNormal));

		// Preview slots for the next pair, 25 layout units apart vertically.
		mNextPair.first.setup(mDisplayWidth * 160 / 225 + mOffsetX,
				mDisplayHeight - mDisplayHeight * 100 / 400 + 0,
				mManager.getBlockWidth(), mManager.getBlockHeight());
		mNextPair.second.setup(mDisplayWidth * 160 / 225 + mOffsetX,
				mDisplayHeight - mDisplayHeight * 125 / 400 + 0,
				mManager.getBlockWidth(), mManager.getBlockHeight());
	}

	@Override
	public void teardown() {
		MusicLibrary.getInstanse().stopMusic();
		mStatus = PlayStatus.eIdle;
		mButtonList.clear();
		mPauseButtonList.clear();
		mObject2DList.clear();
		mDisturbedList.clear();
		mYellowList.clear();
		mScoreManager.teardown();

		MainActivity.unregisterRewardListener(this);
	}

	@Override
	public void draw(GL10 gl) {
		for (Object2DBase object : mObject2DList) {
			object.draw(gl);
		}

		// Each label reuses the single mComboString texture, moved before each draw; the count is
		// drawn at the string's new coordinate.
		for (ComboControl c : mComboControlList) {
			mComboString.changeCoordinate(c.x, c.y);
			mComboString.draw(gl);
			mComboNumberFont.drawNumberTextureRR(c.combo, mComboString.getCoordinate().first, mComboString.getCoordinate().second);
		}

		for (ButtonBase button : mButtonList) {
			button.draw(gl);
		}

		drawTimeTexture(gl, mViewTime, mTimeOutTime, mTimeX, mTimeY);
		mNumberFont.drawNumberTextureR(mLevel, mLevelPosition.first, mLevelPosition.second);
		mNumberFont.drawNumberTextureR(mScoreManager.getScore(),
				mScorePosition.first, mScorePosition.second);
		mNumberFont.drawNumberTextureR(mScoreManager.getScore(1),
				mHighScorePosition.first, mHighScorePosition.second);

		// Overlays are chosen by mStatus and drawn over the play screen, which is still drawn
		// beneath them.
		if (mStatus == PlayStatus.eGameOver
				|| mStatus == PlayStatus.eGameOver_BanTap) {
			for (Object2DBase object : mObject2DGameOverList) {
				object.draw(gl);
			}

			mNumberFont.drawNumberTextureR(mScoreManager.getScore(),
					mGameOverTextRight, mGameOverTextTopList.get(0));
			mNumberFont.drawNumberTextureR(mScoreManager.getRank(),
					mGameOverTextRight, mGameOverTextTopList.get(1));
			mNumberFont.drawNumberTextureR(mScoreManager.getScore(1),
					mGameOverTextRight, mGameOverTextTopList.get(2));
			mNumberFont.drawNumberTextureR(mScoreManager.getScore(2),
					mGameOverTextRight, mGameOverTextTopList.get(3));
			mNumberFont.drawNumberTextureR(mScoreManager.getScore(3),
					mGameOverTextRight, mGameOverTextTopList.get(4));
		} else if (mStatus == PlayStatus.ePause) {
			for (Object2DBase object : mObject2DPauseList) {
				object.draw(gl);
			}
			for (ButtonBase button : mPauseButtonList) {
				button.draw(gl);
			}
		}
	}

	/**
	 * True when the base block can enter (fieldX, fieldY) and, if the pair still has a second
	 * block, the cell that nextPosition puts it in relative to that base. Here a true result from
	 * FieldManager.checkMoving means the cell can be entered.
	 */
	private boolean checkMoving(BaseBoxPosition nextPosition, int fieldX,
			int fieldY) {
		if (!mFieldManager.checkMoving(fieldX, fieldY)) {
			return false;
		} else {
			if (mNowPair.second == null) {
				Logger.d("second is null.");
				return true;
			}

			Pair<Integer, Integer> offset = Block.getTurnedPosition(
					nextPosition, fieldX, fieldY);

			return mFieldManager.checkMoving(offset.first, offset.second);
		}
	}

	/**
	 * Moves the second block around the base block to newPosition; callers set mBaseBoxPosition
	 * first and check the target cells with checkMoving.
	 */
	private void turnBox(BaseBoxPosition newPosition) {
		if (mNowPair.second == null) {
			return;
		}

		mNowPair.second.turn(newPosition, mNowPair.first);
	}

	/**
	 * Called once the pair cannot move down; writes landed blocks into the field and returns true
	 * only when both are placed. In eDown the second block rests on the base and in eUp the base
	 * rests on the second, so both land; side by side each half lands only if its own cell below
	 * is taken. A half left over becomes mNowPair.first with second null and moves one row down at
	 * once, so executeFalling carries it on.
	 */
	private boolean setBox(BaseBoxPosition baseBoxPositition) {
		// A taken cell under the base block means the base lands.
		boolean firstSet = !mFieldManager.checkMoving(mNowPair.first.fieldX, mNowPair.first.fieldY - 1);
		boolean secondSet = false;
		if (firstSet) {
			mFieldManager.setBox(mNowPair.first);
		}

		// A lone block only gets here when its cell below is taken, so this returns true.
		if (mNowPair.second == null) {
			return firstSet;
		}

		switch (baseBoxPositition) {
		case eDown:
			mFieldManager.setBox(mNowPair.second);
			secondSet = true;
			break;
		case eUp:
			mFieldManager.setBox(mNowPair.first);
			mFieldManager.setBox(mNowPair.second);
			firstSet = true;
			secondSet = true;
			break;
		default: {
			Pair<Integer, Integer> offset = Block.getTurnedPosition(
					baseBoxPositition, mNowPair.first.fieldX,
					mNowPair.first.fieldY - 1);
			secondSet = !mFieldManager.checkMoving(offset.first, offset.second);
			if (secondSet) {
				mFieldManager.setBox(mNowPair.second);
			}
		}
			break;
		}

		// If only one half is placed, keep the other as a lone falling block.
		if (!firstSet || !secondSet) {
			if (!firstSet) {
				mNowPair = Pair.create(mNowPair.first, null);
			} else {
				mNowPair = Pair.create(mNowPair.second, null);
			}
			mNowPair.first.move(Block.Move.eDown);
		}

		Logger.d("first: " + firstSet + ", second: " + secondSet);

		return firstSet && secondSet;
	}

	private void calculateTime() {
		mViewTime = mGameTimeManager.calculateTime();
	}

	private void executeIdle() {
		mStatus = PlayStatus.eStart;
	}

	/**
	 * Starts the game clock and clears fast drop before the first pair is controlled.
	 */
	private void executeStart() {
		mStatus = PlayStatus.eOperation;
		mEventDown = false;
		mGameTimeManager.start();
	}

	/**
	 * One frame of player control: rotation, then a one-column sideways move, then gravity.
	 * Gravity steps every downSpeed + 1 frames; when the pair cannot fall it is landed with
	 * setBox, going to eCheckToErase if both halves land or to eFalling if one half still hangs.
	 */
	private void executeOperation() {
		// 操作
		if (mEventTurn) {
			BaseBoxPosition next = BaseBoxPosition
					.getNextBaseBoxPosition(mBaseBoxPosition);
			if (checkMoving(next, mNowPair.first.fieldX, mNowPair.first.fieldY)) {
				mBaseBoxPosition = next;
				turnBox(mBaseBoxPosition);
			} else {
				switch (next) {
				// eLeft: shift the pair one column left, or if that is blocked too, go to eUp and
				// lift the pair one row.
				case eLeft:
					if (checkMoving(next, mNowPair.first.fieldX - 1,
							mNowPair.first.fieldY)) {
						mBaseBoxPosition = next;
						turnBox(mBaseBoxPosition);
						mNowPair.first.move(Move.eLeft);
						mNowPair.second.move(Move.eLeft);
					} else {
						mBaseBoxPosition = BaseBoxPosition.eUp;
						turnBox(mBaseBoxPosition);
						mNowPair.first.move(Move.eUp);
						mNowPair.second.move(Move.eUp);
					}
					break;
				case eUp:
					mBaseBoxPosition = next;
					turnBox(mBaseBoxPosition);
					mNowPair.first.move(Move.eUp);
					mNowPair.second.move(Move.eUp);
					break;
				case eDown:
					// A blocked eDown turn is dropped and the pair keeps its orientation.
					break;
				// Any other target: shift one column right, or fall back to eDown without moving.
				default:
					if (checkMoving(next, mNowPair.first.fieldX + 1,
							mNowPair.first.fieldY)) {
						mBaseBoxPosition = next;
						turnBox(mBaseBoxPosition);
						mNowPair.first.move(Move.eRight);
						mNowPair.second.move(Move.eRight);
					} else {
						mBaseBoxPosition = BaseBoxPosition.eDown;
						turnBox(mBaseBoxPosition);
					}
					break;
				}
			}
		}

		// Sideways moves are checked with the orientation already updated by the turn above.
		if (mEventLR == 0) {
			if (checkMoving(mBaseBoxPosition, mNowPair.first.fieldX - 1,
					mNowPair.first.fieldY)) {
				mNowPair.first.move(Move.eLeft);
				mNowPair.second.move(Move.eLeft);
			}
		} else if (mEventLR == 1) {
			if (checkMoving(mBaseBoxPosition, mNowPair.first.fieldX + 1,
					mNowPair.first.fieldY)) {
				mNowPair.first.move(Move.eRight);
				mNowPair.second.move(Move.eRight);
			}
		}

		++mTick;
		// At level 1 getDownSpeed gives 40, so the pair drops one row every 41 frames.
		int downSpeed = getDownSpeed();
		// Fast drop steps every 5 frames and reports eDown to the score manager on every frame it
		// is set, not only on steps.
		if (mEventDown) {
			downSpeed = 4;
			mScoreManager.notifyEvent(ScoreRelatedEvent.eDown,
					mLevel);
		}
		if (mTick > downSpeed) {
			mTick = 0;
			if (checkMoving(mBaseBoxPosition, mNowPair.first.fieldX,
					mNowPair.first.fieldY - 1)) {
				mNowPair.first.move(Block.Move.eDown);
				mNowPair.second.move(Block.Move.eDown);
			} else {
				// Each landing starts a new chain, so mCombo counts only erases caused by this
				// landing.
				mCombo = 0;
				if (setBox(mBaseBoxPosition)) {
					mStatus = PlayStatus.eCheckToErase;
				} else {
					if (mNowPair.second == null) {
						mStatus = PlayStatus.eFalling;
						MusicLibrary.getInstanse().playSE(
								R.raw.bit8_sound_landing, 0, 1);
					}
				}
			}
			// The shown clock only advances on gravity steps.
			calculateTime();
		}
	}

	/**
	 * Drops the lone remaining half one row every 5 frames until setBox places it, then checks for
	 * erases; with second null only the base cell is tested, whatever mBaseBoxPosition holds.
	 */
	private void executeFalling() {
		++mTick;
		if (mTick > 4) {
			mTick = 0;
			if (checkMoving(mBaseBoxPosition, mNowPair.first.fieldX,
					mNowPair.first.fieldY - 1)) {
				mNowPair.first.move(Block.Move.eDown);
			} else {
				if (setBox(mBaseBoxPosition)) {
					mStatus = PlayStatus.eCheckToErase;
				}
			}
			calculateTime();
		}
	}

	/**
	 * Every 4 frames moves each falling disturbance block down a row or, when the cell below is
	 * taken, places it in the field.
	 */
	private void executeFallingDisturbed() {
		++mTick;
		if (mTick > 3) {
			mTick = 0;

			List<Block> landed = new ArrayList<Block>();
			for (Block block : mDisturbedList) {
				// Blocks whose next row is at or above FieldManager.BLOCK_HEIGHT skip the field
				// check and keep falling.
				if (block.fieldY - 1 >= FieldManager.BLOCK_HEIGHT
						|| mFieldManager.checkMoving(block.fieldX, block.fieldY - 1)) {
					block.move(Move.eDown);
				} else {
					mFieldManager.setBox(block);
					landed.add(block);
				}
			}

			// Removal happens after the loop so mDisturbedList is not changed while being
			// iterated.
			for (Block block : landed) {
				mDisturbedList.remove(block);
				if (block.color == Block.Color.eYellow) {
					mYellowList.add(block);
				}
			}

			if (mDisturbedList.size() == 0) {
				MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_landing, 0,
						1);
				if (mYellowList.size() > 0) {
					mStatus = PlayStatus.eEraseYellow;
					mTick = 0;
				} else {
					mStatus = PlayStatus.eNext;
				}
			}
			calculateTime();
		}
	}

	/**
	 * Every 5 frames asks the field to pack the gaps left by erased blocks; when packEraseArea
	 * returns true the field is checked again, which lets erases chain.
	 */
	private void executeFallingAfterErase() {
		++mTick;
		if (mTick > 4) {
			mTick = 0;
			if (mFieldManager.packEraseArea()) {
				mStatus = PlayStatus.eCheckToErase;
			}
			calculateTime();
		}

	}

	private void executeCheckToErase() {
		if (mFieldManager.checkErase()) {
			mStatus = PlayStatus.eErase;
			mTick = 0;
			mScoreManager.notifyEvent(ScoreRelatedEvent.eErase,
					mLevel, mFieldManager.getEraseNumber());

			mCombo++;

			int se;
			// Sound index follows the chain count, clamped to the last entry: combo 1 plays the
			// first, combo 6 plays the fourth.
			if (mCombo <= mEraseSEList.size()) {
				se = mEraseSEList.get(mCombo - 1);
			} else {
				se = mEraseSEList.get(mEraseSEList.size() - 1);
			}
			MusicLibrary.getInstanse().playSE(se, 0, 1);
			mScoreManager.notifyEvent(ScoreRelatedEvent.eCombo,
					mLevel, mFieldManager.getEraseNumber(), mCombo);
			// The level can rise only here, and music restarts only when the level enters another
			// band of getMusicId.
			changeLevel();
			int musicId = getMusicId(mLevel);
			if(mMusicResourceId != musicId) {
				mMusicResourceId = musicId;
				MusicLibrary.getInstanse().playMusic(mContext, mMusicResourceId);
			}
		} else {
			// No erase: the landing is over and executeNext decides what comes next.
			MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_landing, 0, 1);
			mStatus = PlayStatus.eNext;
		}
	}

	/**
	 * Three phases on mTick: 0 starts a random slash animation on each block to erase, 1 waits
	 * until none is still animating, 2 removes them from the field and hands them back to
	 * mManager.
	 */
	private void executeErase() {
		if (mTick == 0) {
			List<Block> eraseList = mFieldManager.getBlockListOfEraseStatus();
			int[] slashIds = { R.raw.anime_slash_1, R.raw.anime_slash_2,
					R.raw.anime_slash_3, R.raw.anime_slash_4,
					R.raw.anime_slash_5, R.raw.anime_slash_6 };
			for (Block block : eraseList) {
				// Each block gets one of the six slash animations at random.
				block.startAnimation(slashIds[new Random().nextInt(slashIds.length)]);
			}
			mTick = 1;

			// Label shown only from the second erase of a chain, at the first erased block, for 60
			// frames. If it would start left of 0, x is moved right by the overflow: x 10 with
			// width 30 gives left -20, so x becomes 30.
			if (mCombo > 1) {
				int strWidth = mComboNumberFont.getWidth() * String.valueOf(mCombo).length();
				int left = eraseList.get(0).x - strWidth;
				int x = eraseList.get(0).x;
				if (left < 0) {
					x += left * -1;
				}
				mComboControlList.add(new ComboControl(x, eraseList.get(0).y, 60, mCombo));
			}
		} else if (mTick == 1) {
			// 上の処理でアニメーション開始になっているので、終わったか調べる
			mTick = 2;
			List<Block> eraseList = mFieldManager.getBlockListOfEraseStatus();
			for (Block block : eraseList) {
				if (block.isAnimation()) {
					mTick = 1;
					break;
				}
			}
		} else {
			// Phase 2 takes the blocks out of the field and returns them to the pool before the
			// gaps are packed.
			List<Block> eraseList = mFieldManager.eraseStatusOfEraseArea();
			for (Block block : eraseList) {
				mManager.give(block);
			}
			mStatus = PlayStatus.eFallingAfterErase;
		}
	}

	/**
	 * Three phases on mTick: start smoke on the cells around each landed yellow block, wait for
	 * the animations, then erase the yellow blocks and hand them back to mManager. It goes to
	 * eNext without an erase check.
	 */
	private void executeEraseYellow() {
		if (mTick == 0) {
			List<Block> tempList = new ArrayList<Block>();
			for (Block block : mYellowList) {
				// reduceAround returns the blocks affected around each yellow block; the HashSet
				// drops blocks that two yellows both reached.
				tempList.addAll(mFieldManager.reduceAround(block.fieldX, block.fieldY,
						block.num));
			}
			mAroundList = new ArrayList<Block>(
					new HashSet<Block>(tempList));

			// Black and yellow neighbours get no smoke.
			for (Block block : mAroundList)
				if (block.color != Block.Color.eBlack && block.color != Block.Color.eYellow)
					block.startAnimation(R.raw.effect_smoke);
			mTick = 1;

			MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_disturb, 0, 1);

		} else if (mTick == 1) {
			boolean finished = true;
			for (Block block : mAroundList) {
				if (block.isAnimation()) {
					finished = false;
					break;
				}
			}
			if (finished) {
				mTick = 2;
				mAroundList.clear();
			}
		} else {

			// Each yellow block goes back to the pool and its cell is cleared.
			for (Block block : mYellowList) {
				mManager.give(block);
				mFieldManager.erase(block.fieldX, block.fieldY);
			}
			mYellowList.clear();
			mStatus = PlayStatus.eNext;
		}
	}

	/**
	 * Erased blocks counted toward the next level; changeLevel removes 100 each time the total
	 * passes 100.
	 */
	private int mTotalEraseNumber;
	private int mLevel;
	/**
	 * Difficulty constant read from the setup bundle; it decides the starting level and the level
	 * cap.
	 */
	private int mLevelSelected;

	/**
	 * Percent chance per finished landing that disturbance falls instead of the next pair, rising
	 * with level from 5 at level 0 to 30 from level 50. While bonus time is left it is halved by
	 * integer division, so level 12 goes from 12 to 6 percent.
	 */
	private boolean checkToAppearDisturbed() {
		int prob = 0;
		if (mLevel == 0) {
			prob = 5;
		} else if (mLevel < 5) {
			prob = 8;
		} else if (mLevel < 10) {
			prob = 10;
		} else if (mLevel < 15) {
			prob = 12;
		} else if (mLevel < 20) {
			prob = 15;
		} else if (mLevel < 25) {
			prob = 18;
		} else if (mLevel < 35) {
			prob = 21;
		} else if (mLevel < 50) {
			prob = 24;
		} else {
			prob = 30;
		}

		if(mTimeOutTime > mViewTime) {
			prob /= 2;
		}

		return new Random().nextInt(100) < prob;
	}

	/**
	 * Height of one black column: 1 below level 10, else 1 to 2 below level 30 and 1 to 3 from
	 * level 30. Bonus time lowers the top by one, so from level 10 to 29 it is then always 1.
	 */
	private int getDisturbedLine() {
		if (mLevel < 10) {
			return 1;
		}

		int n = 3;
		if (mLevel < 30) {
			n = 2;
		}

		if(mTimeOutTime > mViewTime) {
			n -= 1;
		}
		
		return new Random().nextInt(n) + 1;
	}

	/**
	 * How many free columns get disturbance: 1 up to a level-based maximum of 1, 2, 3 or every
	 * free column from level 20, never more than width.
	 */
	private int getDisturbedNumber(int width) {
		if(width == 1) {
			return 1;
		}

		int maxColumns = 1;
		if (mLevel == 0) {
			maxColumns = 1;
		} else if (mLevel < 5) {
			maxColumns = 2;
		} else if (mLevel < 20) {
			maxColumns = 3;
		} else {
			maxColumns = width;
		}

		if(maxColumns > width) {
			maxColumns = width;
		}
		
		return new Random().nextInt(maxColumns) + 1;
	}

	/**
	 * Decides what follows a finished landing. A taken spawn cell ends the game; otherwise a
	 * random roll either drops disturbance into shuffled free columns or brings in the next pair.
	 */
	private void executeNext() {
		if (mFieldManager.checkMoving(mFirstFieldPos.first.first,
				mFirstFieldPos.first.second)) {
			if (checkToAppearDisturbed()) {
				List<Integer> freeColumns = new ArrayList<Integer>();
				for (int xIndex = 0; xIndex < FieldManager.BLOCK_WIDTH; ++xIndex) {
					// A column counts as free when row 12 is open there.
					if (mFieldManager.checkMoving(xIndex, 12)) {
						freeColumns.add(xIndex);
					}
				}

				// Shuffled so the first disturbedNumber entries are a random set of distinct
				// columns.
				Collections.shuffle(freeColumns);

				int disturbedNumber = getDisturbedNumber(freeColumns.size());

				int probYellow = 35;

				// 35 percent of disturbances are yellow blocks, one per chosen column at row 12;
				// the rest are black stacks.
				if (new Random().nextInt(100) < probYellow) {
					for (int i = 0; i < disturbedNumber; ++i) {
						Block block = mManager.take(Block.Type.eYellow);
						block.setup(mFieldFirstPos.first + 0, mFieldFirstPos.second
								+ 0, mManager.getBlockWidth(),
								mManager.getBlockHeight());
						block.set(freeColumns.get(i), 12);
						mDisturbedList.add(block);
					}
				} else {
					for (int i = 0; i < disturbedNumber; ++i) {
						int xIndex = freeColumns.get(i);
						int line = getDisturbedLine();
						// Black blocks stack upward at row 12 + l, and a column stops early once
						// cell (xIndex, 12 - l) is taken; l = 0 always places since the column was
						// free at row 12.
						for (int l = 0; l < line; ++l) {
							if (!mFieldManager.checkMoving(xIndex, 12 - l)) {
								break;
							}

							Block block = mManager.take(Block.Type.eBlack);
							block.setup(mFieldFirstPos.first + 0,
									mFieldFirstPos.second + 0,
									mManager.getBlockWidth(),
									mManager.getBlockHeight());
							block.set(xIndex, 12 + l);
							mDisturbedList.add(block);
						}
					}
				}

				mStatus = PlayStatus.eFallingDisturbed;
				// Cleared here so only yellows from this drop are erased afterwards.
				mYellowList.clear();
			} else {
				setNewPair();
				mStatus = PlayStatus.eOperation;
				mEventDown = false;
			}

		} else {
			// Spawn cell taken: music stops and the field is cleared out before the game-over
			// screen.
			mStatus = PlayStatus.eFallingGameOver;
			MusicLibrary.getInstanse().stopMusic();
			MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_gameover, 0, 1);
		}
	}

	/**
	 * Every 4 frames erases the blocks eraseUnderLine returns and gives them back to the pool; an
	 * empty result ends the clear-out, saves the score and opens the game-over screen.
	 */
	private void executeFallingGameOver() {
		++mTick;
		if (mTick > 3) {
			mTick = 0;
			List<Block> erased = mFieldManager.eraseUnderLine();
			if (erased.size() == 0) {
				mStatus = PlayStatus.eGameOver_BanTap;
				mScoreManager.saveScore();
			} else {
				for (Block block : erased) {
					mManager.give(block);
				}
			}
		}
	}

	/**
	 * Holds the game-over screen for 61 frames before taps count; mIsTap is cleared on leaving.
	 */
	private void executeGameOver_BanTap() {
		++mTick;
		if (mTick > 60) {
			mTick = 0;
			mIsTap = false;
			mStatus = PlayStatus.eGameOver;
		}
	}

	/**
	 * Blinks the tap prompt every 31 frames; a tap is only acted on at a blink, where the
	 * controller is told the game is over.
	 */
	private void executeGameOver() {
		++mTick;
		if (mTick > 30) {
			mTick = 0;
			if (mObject2DGameOverList.contains(mPleaseTapView)) {
				mObject2DGameOverList.remove(mPleaseTapView);
			} else {
				mObject2DGameOverList.add(mPleaseTapView);
			}

			if (mIsTap) {
				notifyStateChangeToController(notifyCategory.eGameOver);
			}
		}
	}

	/**
	 * Sends the category ordinal to the observer, so registerObserve must have been called before
	 * any notification.
	 */
	private void notifyStateChangeToController(notifyCategory category) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.A10BlocksGameController.NOTIFY_FROM_SINGLE,
				category.ordinal());
		mObserver.observ(bundle);
	}

	/**
	 * Keeps the clock paused on every frame spent in ePause.
	 */
	private void executePause() {
		mGameTimeManager.pause();
	}

	/**
	 * Order matters: input flags become events before the state handler reads them, and combo
	 * labels and block animations advance every frame, so erase phases waiting on isAnimation can
	 * finish.
	 */
	@Override
	public void action() {
		changeKeyToEvent();
		checkComboAlive();
		mManager.action();

		switch (mStatus) {
		case eIdle:
			executeIdle();
			break;
		case eStart:
			executeStart();
			break;
		case eOperation:
			executeOperation();
			break;
		case eFalling:
			executeFalling();
			break;
		case eFallingAfterErase:
			executeFallingAfterErase();
			break;
		case eFallingDisturbed:
			executeFallingDisturbed();
			break;
		case eCheckToErase:
			executeCheckToErase();
			break;
		case eErase:
			executeErase();
			break;
		case eEraseYellow:
			executeEraseYellow();
			break;
		case eNext:
			executeNext();
			break;
		case eFallingGameOver:
			executeFallingGameOver();
			break;
		case eGameOver_BanTap:
			executeGameOver_BanTap();
			break;
		case eGameOver:
			executeGameOver();
			break;
		case ePause:
			executePause();
			break;
		default:
			break;
		}

	}

	/**
	 * Adds this erase's count; each time the total passes 100, 100 is removed and the level rises
	 * by one, up to 20 for normal and 50 for hard, never for beginner. One call raises at most one
	 * level: 95 plus 10 gives 105, so the total becomes 5 and the level rises once.
	 */
	private void changeLevel() {
		mTotalEraseNumber += mFieldManager.getEraseNumber();
		if (mTotalEraseNumber > 100) {
			mTotalEraseNumber -= 100;
			switch (mLevelSelected) {
			case Constants.A10BlocksGameSingle.LEVEL_BEGINNER:
				break;
			case Constants.A10BlocksGameSingle.LEVEL_NORMAL:
				if(mLevel < 20) {
					mLevel++;
				}
				break;
			case Constants.A10BlocksGameSingle.LEVEL_HARD:
				if(mLevel < 50) {
					mLevel++;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Frames between gravity steps, taken from speedL by level band, with levels divisible by 8
	 * one entry faster; level 0 always gives 60. Level 16 is band 1 plus 1 and gives 20, while
	 * level 17 gives 30.
	 */
	private int getDownSpeed() {
		if (mLevel == 0) {
			return 60;
		}
		int p = 0;
		if (mLevel < 10) {
			p = 0;
		} else if (mLevel < 20) {
			p = 1;
		} else if (mLevel < 40) {
			p = 2;
		} else if (mLevel < 45) {
			p = 3;
		} else if (mLevel < 50) {
			p = 4;
		} else {
			p = 5;
		}

		if(mLevel % 8 == 0) {
			p += 1;
		}
		
		final int[] speedL = { 40, 30, 20, 12, 8, 4 };
		return speedL[p > speedL.length ? speedL.length - 1 : p];
	}

	@Override
	public void pause(Context context, GL10 gl, Bundle bundle) {
		MusicLibrary.getInstanse().pauseMusic();
		mGameTimeManager.pause();
	}

	@Override
	public void resume(Context context, GL10 gl, Bundle bundle) {
		MusicLibrary.getInstanse().playMusic();
		setup(context, gl, bundle);
	}

	@Override
	public boolean touch(MotionEvent e) {
		// Only events whose action index is 0 are handled.
		if (e.getActionIndex() != 0) {
			return false;
		}

		if (mStatus != PlayStatus.ePause) {
			for (ButtonBase b : mButtonList) {
				// Buttons see every event so they can follow press and release on their own.
				b.touch(e);
			}
			if (mStatus == PlayStatus.eGameOver) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					mIsTap = true;
					return true;
				}
			} else {
				if (mPause.getPush()) {
					mPause.reset();
					mStatusPrev = mStatus;
					mStatus = PlayStatus.ePause;
					notifyStateChangeToController(notifyCategory.ePause);
				}
				// An advertise press asks the activity to show the rewarded video; otherwise the
				// event feeds tap-to-turn.
				if (mAdvertise.getPush()) {
					mAdvertise.reset();
					Message msg = Message.obtain();
					msg.what = Constants.Activity.SHOW_REWORD;
					MainActivity.sendMessage(msg);
				} else {
					// A press arms a turn, a release completes it and a press longer than 250 ms
					// cancels it; changeKeyToEvent consumes mTapTurn 2.
					if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
						mTapTurn = 1;
					} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
						if (mTapTurn == 1) {
							mTapTurn = 2;
						}
						Logger.d("sub"
								+ (e.getEventTime() - e.getDownTime()));
						if (e.getEventTime() - e.getDownTime() > 250) {
							mTapTurn = 0;
						}
					}
				}
			}
		} else {
			for (ButtonBase b : mPauseButtonList) {
				b.touch(e);
			}
			if (mPauseContinue.getPush()) {
				mPauseContinue.reset();
				// Returns to the state saved when pausing, resumes the clock and drops any
				// half-made tap.
				mStatus = mStatusPrev;
				mGameTimeManager.resume();
				mTapTurn = 0;
			}
			if (mPauseTitle.getPush()) {
				mPauseTitle.reset();
				notifyStateChangeToController(notifyCategory.eBackTitle);
			}
		}

		return true;
	}

	@Override
	public boolean onFlickEvent(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Logger.d("x:" + velocityX + ", y:" + velocityY);
		if (Math.abs(velocityY) > Math.abs(velocityX)) {
			if (Math.abs(velocityY) > 1000) {
				mFlickDown = velocityY > 0;
				return true;
			}
		} else if (Math.abs(velocityX) > 200 || Math.abs(velocityY) > 200) {
			if (Math.abs(velocityX) > 1000) {
				if (velocityX > 0) {
					mFlickRight = true;
				} else {
					mFlickLeft = true;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Turns latched flags into this frame's events. Turn and sideways events last one frame,
	 * mEventDown stays set until the next pair, and when left and right are both latched right
	 * wins.
	 */
	private void changeKeyToEvent() {
		if (mFlickDown) {
			mFlickDown = false;
			mEventDown = true;
		}

		mEventLR = -1;
		if (mFlickLeft) {
			mFlickLeft = false;
			mEventLR = 0;
		}
		if (mFlickRight) {
			mFlickRight = false;
			mEventLR = 1;
		}

		mEventTurn = false;

		if (mTapTurn == 2) {
			mTapTurn = 0;
			mEventTurn = true;
		}

	}

	/**
	 * Counts each combo label down once per frame outside pause and drops it at 0, so a label made
	 * with 60 lasts 60 frames.
	 */
	private void checkComboAlive() {
		if (mStatus != PlayStatus.ePause) {
			List<ComboControl> remove = new ArrayList<A10BlocksSinglePlay.ComboControl>();
			for (ComboControl c : mComboControlList) {
				c.alive--;
				if (c.alive <= 0)
					remove.add(c);
			}
			// Removal after the loop keeps mComboControlList unchanged while it is being iterated.
			mComboControlList.removeAll(remove);
		}
	}

	/**
	 * Clock value until which bonus time lasts; the bonus counts as active while it is greater
	 * than mViewTime.
	 */
	private int mTimeOutTime = -1;

	/**
	 * Draws minutes capped at 999 in three cells, a colon and two cells of seconds; with bonus
	 * time left it adds the remaining seconds in brackets from cell 6 to cell 10. Time 125 with
	 * timeOutTime 150 shows 2 minutes, 5 seconds and 25 in brackets.
	 */
	private void drawTimeTexture(GL10 gl, int time, int timeOutTime, int x, int y) {
		int minute = time / 60;
		if (minute > 999) {
			minute = 999;
		}
		int second = time % 60;
		mNumberFont.drawNumberTextureL(minute, x, y, 3);
		mNumberFont.drawTexture(":", x + mNumberFont.getWidth() * 3, y);
		mNumberFont.drawNumberTextureL(second, x + mNumberFont.getWidth() * 4,
				y, 2);

		if (timeOutTime > time) {
			mNumberFont.drawTexture("[", x + mNumberFont.getWidth() * 6, y);
			mNumberFont.drawNumberTextureL(timeOutTime - time, x
					+ mNumberFont.getWidth() * 7, y, 3);
			mNumberFont.drawTexture("]", x + mNumberFont.getWidth() * 10, y);
		}
	}

	@Override
	public void registerObserve(IStateObserver observer) {
		mObserver = observer;
	}

	@Override
	public void onRewarded(RewardItem item) {
		Logger.v("");
		if (mTimeOutTime > mViewTime) {
			mTimeOutTime += 60;
		} else {
			mTimeOutTime = mViewTime + 60;
		}
		if (mTimeOutTime - mViewTime > 999) {
			mTimeOutTime = mViewTime + 999;
		}
		mTapTurn = 0;
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Logger.v("");
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	private int mMusicResourceId;
	
	/**
	 * Music band by level: 0, 1 to 19, 20 to 39, 40 to 44, and 45 or more.
	 */
	private int getMusicId(int currentLevel) {
		if(currentLevel == 0) {
			return R.raw.bit8_sound_bgm_0;
		} else if(currentLevel < 20) {
			return R.raw.bit8_sound_bgm_1;
		} else if(currentLevel < 40) {
			return R.raw.bit8_sound_bgm_2;
		} else if(currentLevel < 45) {
			return R.raw.bit8_sound_bgm_3;
		} else {
			return R.raw.bit8_sound_bgm_4;
		}
	}

	/**
	 * Sound per chain count: the first erase of a landing plays the first.
	 */
	private List<Integer> mEraseSEList = Arrays.asList(R.raw.bit8_sound_erase_1, R.raw.bit8_sound_erase_2, R.raw.bit8_sound_erase_3, R.raw.bit8_sound_erase_4);
}
