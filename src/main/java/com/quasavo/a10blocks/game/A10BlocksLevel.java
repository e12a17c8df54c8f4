/*
 * Runs the difficulty-selection screen as a singleton driven by GameFramework callbacks. setup
 * builds a full-screen background, two stacked description images and five buttons, all sized from
 * the display size and offset in the bundle; draw paints the background objects first and the
 * buttons over them. touch only passes each event on to every button. action then polls the
 * buttons' pushed flags: a pushed level button sends the chosen level to the registered observer,
 * and the left/right buttons page through seven description pages. registerObserve must be called
 * before a level button is handled, because startGame calls the observer directly.
 */
package com.quasavo.a10blocks.game;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.util.ButtonBase;
import com.quasavo.a10blocks.util.Constants;
import com.quasavo.a10blocks.util.GameFramework;
import com.quasavo.a10blocks.util.IStateObserver;
import com.quasavo.a10blocks.util.MusicLibrary;
import com.quasavo.a10blocks.util.Object2DBase;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
* ゲーム難易度選択画面
*/
public class A10BlocksLevel implements GameFramework {

    /**
     * Eager singleton, so fields survive between screen visits; setup tells a first build from a
     * re-layout by whether mButtonList is empty.
     */
    private static A10BlocksLevel mInstance = new A10BlocksLevel();
    public static A10BlocksLevel getInstance() {
        return mInstance;
    }

    // ディスプレイの幅
    private int mDisplayWidth;
    // ディスプレイの高さ
    private int mDisplayHeight;
    // ディスプレイの幅のX軸オフセット
    private int mOffsetX;
    // ディスプレイの幅のY軸オフセット
    private int mOffsetY;

    // オブザーバ
    private IStateObserver mObserver;

    // ボタンリスト
    private List<ButtonBase> mButtonList = new ArrayList<ButtonBase>();
    // 2Dオブジェクトリスト
    private List<Object2DBase> mObject2DList = new ArrayList<Object2DBase>();

    // ゲームレベルボタン
    private ButtonBase mBeginner; // Beginner ボタン
    private ButtonBase mNormal; // Normal ボタン
    private ButtonBase mHard; // Hard ボタン

    // 操作説明画像/グループ
    private Object2DBase mDescription; // 説明画像
    /**
     * Drawn at the same rectangle as mDescription and switched to the same row of
     * DESCRIPTION_RESOURCE_IDS, so the two layers always show the same page.
     */
    private Object2DBase mDescriptionGrp; // 説明画像グループ
    // 操作説明画像インデックス
    private int mDescriptionIndex;

    // 左ボタン
    private ButtonBase mLeft;
    // 右ボタン
    private ButtonBase mRight;

    // 操作説明リソースID[0:リソース,1:リソースグループ]
    private final int[][] DESCRIPTION_RESOURCE_IDS = new int[][]{
            {R.raw.screen_level_description_1,R.raw.screen_level_description_grp_1},
            {R.raw.screen_level_description_2,R.raw.screen_level_description_grp_2},
            {R.raw.screen_level_description_3,R.raw.screen_level_description_grp_3},
            {R.raw.screen_level_description_4,R.raw.screen_level_description_grp_4},
            {R.raw.screen_level_description_5,R.raw.screen_level_description_grp_5},
            {R.raw.screen_level_description_6,R.raw.screen_level_description_grp_6},
            {R.raw.screen_level_description_7,R.raw.screen_level_description_grp_7}
    };

    // ゲーム Context
    private Context mContext;

    /**
    * セットアップ
    *
    * @param context
    *        コンテキスト
    * @param gl
    *        GL10
    * @param bundle
    *        セットアップバンドル
    */
    @Override
    public void setup(Context context, GL10 gl, Bundle bundle) {

        mContext = context;

        // ディスプレイ状態を取得
        int width = bundle.getInt(Constants.Display.WIDTH, 0);
        // Missing display keys fall back to 0, which makes every object built below zero-sized.
        int height = bundle.getInt(Constants.Display.HEIGHT, 0);
        int offsetX = bundle.getInt(Constants.Display.OFFSET_X, 0);
        int offsetY = bundle.getInt(Constants.Display.OFFSET_Y, 0);

        // An empty button list means a first build, or the first build after teardown (which
        // clears both lists), so only then is the page reset and the select BGM started; a
        // repeated setup with the lists filled only re-lays out.
        if (mButtonList.size() == 0) {

            // ディスプレイ状態を設定
            setupDisplay(width, height, offsetX, offsetY);

            // 詳細説明テキスト位置を初期化
            mDescriptionIndex = 0;

            // オブジェクト生成
            setupBehind(context, gl);
            // setupDisplay must run first because both builders size everything from the display
            // fields.
            setupButton(context, gl);

            // 音楽を再生
            MusicLibrary.getInstanse().playMusic(context, R.raw.bit8_sound_bgm_select);
        }
        else {
            // ディスプレイ状態を更新
            setupDisplay(width, height, offsetX, offsetY);

            // オブジェクトの位置を調整
            setupBehind(context, gl);
            // setupBehind also resets mDescriptionIndex to 0 and setupButton rebuilds the left
            // arrow dark, so a re-layout always returns to page one with consistent arrows.
            setupButton(context, gl);
        }
    }

    /**
     * Display の情報を設定
     * @param width ディスプレイの横幅
     * @param height ディスプレイの縦幅
     * @param offsetX ディスプレイの横幅オフセット
     * @param offsetY ディスプレイの縦幅オフセット
     */
    private void setupDisplay(int width, int height, int offsetX, int offsetY) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }


    /**
    * 背景の生成
    *
    * @param context
    *        コンテキスト
    * @param gl
    *        GL10
    */
    private void setupBehind(Context context, GL10 gl) {

        // 2D オブジェクトリストをクリア
        mObject2DList.clear();

        // 背景生成
        mObject2DList.add(
            new Object2DBase(gl, context.getResources()
                , R.raw.screen_level_behind
                , 0
                , 0
                , mDisplayWidth
                , mDisplayHeight));

        // 説明文/説明文グループ生成
        for (int i = 0; i < DESCRIPTION_RESOURCE_IDS.length; i++) {
            // The first row creates both objects at a fixed rectangle, and later rows only add
            // images to them; at 450x800 the rectangle is x=38, y=800-770=30, width 384, height
            // 308, with integer division truncating.
            if (i == 0) {
                mDescription
                    = new Object2DBase(gl, context.getResources()
                                        , DESCRIPTION_RESOURCE_IDS[i][0]
                                        , mDisplayWidth*19/225
                                        ,mDisplayHeight - mDisplayHeight*385/400
                                        , mDisplayWidth*192/225
                                        , mDisplayHeight*154/400);
                mDescriptionGrp
                        = new Object2DBase(gl, context.getResources()
                                        , DESCRIPTION_RESOURCE_IDS[i][1]
                                        , mDisplayWidth*19/225
                                        ,mDisplayHeight - mDisplayHeight*385/400
                                        , mDisplayWidth*192/225
                                        , mDisplayHeight*154/400);
            }
            else {
                mDescription
                        .addImage(gl, context.getResources(), DESCRIPTION_RESOURCE_IDS[i][0]);
                mDescriptionGrp
                        .addImage(gl, context.getResources(), DESCRIPTION_RESOURCE_IDS[i][1]);
            }
        }

        // After all seven images are added, page one is selected and the index reset, so the arrow
        // logic in changeDescription starts from the first page.
        mDescription.changeImage(DESCRIPTION_RESOURCE_IDS[0][0]);
        mDescriptionGrp.changeImage(DESCRIPTION_RESOURCE_IDS[0][1]);
        mDescriptionIndex = 0;
        mObject2DList.add(mDescription);
        mObject2DList.add(mDescriptionGrp);

        
        // Offsets are applied after every object exists, because the list was rebuilt from scratch
        // above.
        for (Object2DBase object : mObject2DList) {
            object.setOffset(mOffsetX, mOffsetY);
        }
    }

    /**
    * ボタンの生成
    *
    * @param context
    *        コンテキスト
    * @param gl
    *        GL10
    */
    private void setupButton(Context context, GL10 gl) {

        // ボタンリストをクリア
        mButtonList.clear();

        //
        // ゲームレベルボタン生成
        //
        int btnWidth = (int)(mDisplayWidth*0.81333333f);
        // Float fractions of the display, truncated by the int cast.
        int btnHeight = (int)(mDisplayHeight*0.08f);

        // Beginner ボタン生成
        mBeginner = new ButtonBase(gl, context.getResources()
                        ,R.raw.button_level_beginner
                        , mDisplayWidth*23/225
                        , mDisplayHeight - mDisplayHeight*110/400
                        , btnWidth
                        , btnHeight
                        , mDisplayHeight);
        // At 450x800 the three level buttons share x=46 and sit at y=580, 500 and 420, 80 pixels
        // apart.
        mButtonList.add(mBeginner);
        // Normal ボタン生成
        mNormal = new ButtonBase(gl, context.getResources()
                        , R.raw.button_level_normal
                        , mDisplayWidth*23/225
                        , mDisplayHeight - mDisplayHeight*150/400
                        , btnWidth
                        , btnHeight
                        , mDisplayHeight);
        mButtonList.add(mNormal);
        // Hard　ボタン生成
        mHard = new ButtonBase(gl, context.getResources()
                        ,R.raw.button_level_hard
                        , mDisplayWidth*23/225
                        , mDisplayHeight - mDisplayHeight*190/400
                        , btnWidth
                        , btnHeight
                        , mDisplayHeight);
        mButtonList.add(mHard);

        //
        // 操作説明選択ボタン生成
        //
        int splitBtnWidth = (int)(mDisplayWidth*0.14222223f);
        int splitBtnHeight = (int)(mDisplayHeight*0.08f);

        // 左ボタン生成
        mLeft = new ButtonBase(gl, context.getResources()
                        , R.raw.button_level_left_dark
                        , mDisplayWidth * 126/225
                        , mDisplayHeight - mDisplayHeight*382/400
                        , splitBtnWidth
                        , splitBtnHeight
                        , mDisplayHeight);
        // The left arrow holds a dark and a light image and starts dark, since page one has no
        // previous page.
        mLeft.addImage(gl, context.getResources(), R.raw.button_level_left_light);
        mLeft.changeImage(R.raw.button_level_left_dark);
        mButtonList.add(mLeft);
        // 右ボタン生成
        mRight = new ButtonBase(gl, context.getResources()
                        , R.raw.button_level_right_dark
                        , mDisplayWidth * 177/225
                        , mDisplayHeight - mDisplayHeight*382/400
                        , splitBtnWidth
                        , splitBtnHeight
                        , mDisplayHeight);
        // The right arrow gets its light image added but no changeImage call, so its starting
        // image is whatever ButtonBase shows after construction plus addImage.
        mRight.addImage(gl, context.getResources(), R.raw.button_level_right_light);
        mButtonList.add(mRight);

        // Buttons get the same display offset as the background objects.
        for (ButtonBase button : mButtonList) {
            button.setOffset(mOffsetX, mOffsetY);
        }
    }

    /**
    * ゲーム難易度を決定
    *
    */
    private void startGame() {

        // ボタンが押されているかチェック
        int level = Constants.A10BlocksGameLevel.LEVEL_NONE;
        // Only one level is taken per call, in the order Beginner, Normal, Hard; a later button
        // that is also pushed keeps its flag and is handled on the next action call.
        if (mBeginner.getPush()) {
            mBeginner.reset();
            level = Constants.A10BlocksGameLevel.LEVEL_BEGINNER;
        }
        else if (mNormal.getPush()){
            mNormal.reset();
            level = Constants.A10BlocksGameLevel.LEVEL_NORMAL;
        }
        else if (mHard.getPush()){
            mHard.reset();
            level = Constants.A10BlocksGameLevel.LEVEL_HARD;
        }

        // ゲームを開始
        if (level != Constants.A10BlocksGameLevel.LEVEL_NONE) {
           // 効果音再生
           MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);

           // 遷移先に値を渡す
           Bundle bundle = new Bundle();
           // The next screen reads the chosen level under OBSERVER_LEVEL.
           bundle.putInt(Constants.A10BlocksGameLevel.OBSERVER_LEVEL,level);

           // 遷移を通知
           mObserver.observ(bundle);
        }
    }

    /**
    * 説明画像表示変更
    *
    */
    private void changeDescription() {

        // 表示している説明画像の選択肢が変更されたかチェック
        int lateDescriptionIndex = mDescriptionIndex;

        // reset clears the pushed flag so one tap moves one page; the left arrow wins if both are
        // pushed, and a left push on page one is consumed with no change.
        if (mLeft.getPush()){
            mLeft.reset();
            // 左ボタンが押された場合
            if (mDescriptionIndex > 0) {
                mDescriptionIndex--;
                // 1枚目へたどり着いた場合
                if (mDescriptionIndex == 0) {
                    // ボタンを暗灰色表示に変更
                    mLeft.changeImage(R.raw.button_level_left_dark);
                }
                // 右ボタンを明灰色表示に変更
                mRight.changeImage(R.raw.button_level_right_light);
            }
        }
        else if (mRight.getPush()) {
            mRight.reset();
            // 右ボタンが押された場合
            if (mDescriptionIndex < DESCRIPTION_RESOURCE_IDS.length - 1){
                // Example: at index 5 a right push gives 6, which equals length-1, so the right
                // arrow turns dark and the left turns light.
                mDescriptionIndex++;
                // 7枚目へたどり着いた場合
                if (mDescriptionIndex == DESCRIPTION_RESOURCE_IDS.length - 1) {
                    // 右ボタンを暗灰色表示に変更
                    mRight.changeImage(R.raw.button_level_right_dark);
                }
                // 左ボタンを明灰色表示に変更
                mLeft.changeImage(R.raw.button_level_left_light);
            }
        }

        // 2D画像表示が変更された場合
        if (lateDescriptionIndex != mDescriptionIndex) {
            // 効果音再生
            MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);
            // 表示変更
            mDescription.changeImage(DESCRIPTION_RESOURCE_IDS[mDescriptionIndex][0]);
            // Sound and image change only when the index actually moved, so tapping a dark arrow
            // at either end stays silent.
            mDescriptionGrp.changeImage(DESCRIPTION_RESOURCE_IDS[mDescriptionIndex][1]);
        }

    }

    /**
    * 破棄
    *
    */
    @Override
    public void teardown() {

        // BGMを停止
        MusicLibrary.getInstanse().stopMusic();

        // リソースをすべて削除
        mButtonList.clear();
        // Emptying the lists makes the next setup treat the screen as new, which resets the page
        // and restarts the BGM.
        mObject2DList.clear();
    }

    /**
    * 描画
    *
    * @param gl
    *        GL10
    */
    @Override
    public void draw(GL10 gl) {
        // Background and description layers first, so buttons paint over them.
        for (Object2DBase object : mObject2DList) {
            object.draw(gl);
        }

        for (ButtonBase button : mButtonList) {
            button.draw(gl);
        }
    }

    /**
    * ゲームロジックを作動
    *
    */
    @Override
    public void action() {
        // ゲーム開始
        startGame();

        // 操作説明画像の表示処理
        changeDescription();
    }

    /**
    * ポーズ
    *
    */
    @Override
    public void pause(Context context, GL10 gl, Bundle bundle) {
        // BGMを一時停止
        MusicLibrary.getInstanse().pauseMusic();
    }

    /**
    * 再開
    *
    */
    @Override
    public void resume(Context context, GL10 gl, Bundle bundle) {
        // BGMを再生
        MusicLibrary.getInstanse().playMusic();
    }

    /**
    * ボタンタッチ
    * @param event
    *        TouchEvent
    *
    * @return 常に true
    */
    @Override
    public boolean touch(MotionEvent event) {
        // Only records touches on the buttons; what a push does is decided later in action.
        for (ButtonBase button : mButtonList) {
            button.touch(event);
        }
        return true;
    }

    /**
    * オブザーバ登録
    *
    * @param observer
    *        オブザーバ
    */
    @Override
    public void registerObserve(IStateObserver observer) {
    	// Used by startGame to announce the chosen level.
    	mObserver = observer;
    }

	/**
	 * Flick gestures are not handled on this screen.
	 */
	@Override
	public boolean onFlickEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
