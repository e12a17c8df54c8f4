/*
 * Runs the title screen as a singleton, rebuilding its layout from the bundle's display size and
 * offset on every setup. setup creates the full-screen image, label, start/end/ranking/mute
 * buttons and ranking frame, loads scores through ScoreManager and saves the top one to shared
 * preferences as HighScore. draw paints all buttons and then three right-aligned scores in a digit
 * font. Unlike the level screen, touch handles pushes immediately after passing the event on. Mute
 * flips a stored flag and tells MusicLibrary, ranking calls ScoreController, and start or end
 * notify the observer with a selection code. action, pause and resume do nothing.
 */
package com.quasavo.a10blocks.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.game.util.FontFactory;
import com.quasavo.a10blocks.game.util.ScoreManager;
import com.quasavo.a10blocks.util.ButtonBase;
import com.quasavo.a10blocks.util.Constants;
import com.quasavo.a10blocks.util.GameFramework;
import com.quasavo.a10blocks.util.IStateObserver;
import com.quasavo.a10blocks.util.MusicLibrary;
import com.quasavo.a10blocks.util.ScoreController;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
* タイトル画面
*/
public class A10BlocksTitle implements GameFramework {

    /**
     * Eager singleton; unlike the level screen, every setup call rebuilds everything and starts no
     * music.
     */
    private static A10BlocksTitle mInstance = new A10BlocksTitle();
    public static A10BlocksTitle getInstance() {
        return mInstance;
    }
	
    // ディスプレイの幅
    private int mDisplayWidth;
    // ディスプレイの高さ
    private int mDisplayHeight;
    // ディスプレイのＸ軸オフセット
    private int mOffsetX;
    // ディスプレイのＹ軸オフセット
    private int mOffsetY;

	// オブザーバ
    private IStateObserver mObserver;
    
    // Context
    private Context mContext;
    
    // ボタンリスト
    private List<ButtonBase> mButtonList = new ArrayList<ButtonBase>();

	// シングルプレイボタン
    private ButtonBase mSingle;

    // 終了ボタン
    private ButtonBase mEnd;

    // ランキングボタン
    private ButtonBase mRank;
    
    // ミュートボタン
    private ButtonBase mMute;

    // スコア情報
    private ScoreManager mScoreManager = new ScoreManager();
    
    // ハイスコアのフォント
    private FontFactory.Font mNumberFont;
    // ランキング画像の右位置
    private int mRankingTextRight;
    // ランキング画像の上位置
    private List<Integer> mRankingTextTopList = new ArrayList<Integer>();
	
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
	    
		// Kept for the shared-preference reads and writes made later in touch.
		mContext = context;
	    
		// ディスプレイ状態を取得
        int width = bundle.getInt(Constants.Display.WIDTH, 0);
        int height = bundle.getInt(Constants.Display.HEIGHT, 0);
        // Missing keys fall back to 0, which gives zero-sized buttons and font.
        int offsetX  = bundle.getInt(Constants.Display.OFFSET_X, 0);
        int offsetY  = bundle.getInt(Constants.Display.OFFSET_Y, 0);
	    
		// ディスプレイ状態を設定
		setupDisplay(width, height, offsetX, offsetY);
		
	    // ボタンを生成
	    setupButton(context, gl);
	    
	    // スコアマネージャーを生成
	    mScoreManager.setup(mContext);
	    
	    // ScoreManager is set up first; draw shows index 1 as the top ranking row, and that value
	    // is saved as the high score.
	    setHighScore(mScoreManager.getScore(1));
	}
	
	/**
	* ハイスコアを保存
	*
	* @param score
	*        ハイスコア
	*/
	private void setHighScore(int score) {
	    // Same preference file as the mute flag; apply commits the edit asynchronously.
	    SharedPreferences preferences
	        = mContext.getSharedPreferences("10BlocksInformation", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt("HighScore", score);
	    editor.apply();
	}
	
	/**
	 * Display の情報を設定
	 * 
	 * @param width
	 *            ディスプレイの横幅
	 * @param height
	 *            ディスプレイの縦幅
	 * @param offsetX
	 *            ディスプレイのＸ軸オフセット
     * @param offsetY
     *            ディスプレイのＹ軸オフセット
	 */
	private void setupDisplay(int width, int height, int offsetX, int offsetY) {
	    mDisplayWidth = width;
	    mDisplayHeight = height;
	    mOffsetX = offsetX;
	    mOffsetY = offsetY;
	}
	
	// ボタンとランキング表示の生成
	private void setupButton(Context context, GL10 gl) {
	    
	    // Cleared so that a repeated setup does not stack a second set of buttons.
	    mButtonList.clear();
	    
	    // 全体画像を生成
	    mButtonList.add(new ButtonBase(gl, context.getResources()
                                , R.raw.screen_title
                                , 0
                                , 0
                                , mDisplayWidth
                                , mDisplayHeight
                                , mDisplayHeight));
	    
	    // ラベル画像を生成
	    mButtonList.add(new ButtonBase(gl, context.getResources()
                                , R.raw.screen_title_label
                                , mDisplayWidth*20/450
                                , mDisplayHeight - mDisplayHeight*200/800
                                , mDisplayWidth*410/450
                                , mDisplayHeight*120/800
                                , mDisplayHeight));
	    
	    // シングルプレイボタンを生成
	    mSingle = new ButtonBase(gl, context.getResources()
                                , R.raw.button_title_start
                                , mDisplayWidth*40/450
                                , mDisplayHeight - mDisplayHeight*300/800
                                , mDisplayWidth*370/450
                                , mDisplayHeight*80/800
                                , mDisplayHeight);
	    // At 450x800 the start button is at x=40, y=500, size 370x80, and the end button sits 100
	    // pixels lower at y=400.
	    mButtonList.add(mSingle);
	    
	    // 終了ボタンを生成
	    mEnd = new ButtonBase(gl, context.getResources()
                                , R.raw.button_title_end
                                , mDisplayWidth*40/450
                                , mDisplayHeight - mDisplayHeight*400/800
                                , mDisplayWidth*370/450
                                , mDisplayHeight*80/800
                                , mDisplayHeight);
        mButtonList.add(mEnd);
        
        // ランキングボタンを生成
        mRank = new ButtonBase(gl, context.getResources()
        								, R.raw.icon_rank
        								,mDisplayWidth*40/450
        								, mDisplayHeight - mDisplayHeight*480/800
        								, mDisplayWidth*64/450
        								, mDisplayHeight*64/800
        								, mDisplayHeight);
        // At 450x800 the ranking icon is 64x64 at x=40, y=320, and the mute icon shares that row
        // at x=346.
        mButtonList.add(mRank);
        
        // ミュートボタンを生成
        mMute = new ButtonBase(gl, context.getResources(), R.raw.icon_mute
        								, mDisplayWidth*346/450
        								, mDisplayHeight - mDisplayHeight*480/800
        								, mDisplayWidth*64/450
        								, mDisplayHeight*64/800
        								, mDisplayHeight);
        // The mute button holds both icons and shows the one matching the stored flag, icon_mute
        // when muted.
        mMute.addImage(gl, context.getResources(), R.raw.icon_unmute);
        mButtonList.add(mMute);
        mMute.changeImage(getSoundMute(mContext) ? R.raw.icon_mute : R.raw.icon_unmute);
        
        // ランキング枠を生成
	    mButtonList.add(new ButtonBase(gl, context.getResources()
                                , R.raw.screen_title_ranking
                                , mDisplayWidth*72/450
                                , mDisplayHeight - mDisplayHeight*780/800
                                , mDisplayWidth*306/450
                                , mDisplayHeight*280/800
                                , mDisplayHeight));
	    
	    // At 450x800 each digit cell is 32x32.
	    int fontWidth = mDisplayWidth*32/450;
	    int fontHeight = mDisplayHeight*32/800;
	    List<String> numberTextureList = new ArrayList<String>();
	    numberTextureList.clear();
        // One texture per digit character 0 to 9, from which drawNumberTextureR builds the score
        // numbers.
        for (int i=0; i < 10; i++) {
            numberTextureList.add(String.valueOf(i));
        }
        mNumberFont = new FontFactory(gl).create(
                                                numberTextureList
                                                , fontWidth
                                                , fontHeight
                                                , 32
                                                ,Color.BLACK);
        
        // The right edge is 360 at width 450, less one glyph width, plus the X offset, which is
        // added by hand because the font is not in mButtonList and so misses the setOffset loop.
        mRankingTextRight = mDisplayWidth*360/450;
        mRankingTextRight -= mNumberFont.getWidth();
        mRankingTextRight += mOffsetX;
        
        mRankingTextTopList.clear();
        // At height 800 the three rows sit at y=185, 110 and 35, 75 pixels apart, top row first.
        mRankingTextTopList.add(mDisplayHeight - mDisplayHeight*615/800);
        mRankingTextTopList.add(mDisplayHeight - mDisplayHeight*690/800);
        mRankingTextTopList.add(mDisplayHeight - mDisplayHeight*765/800);
	    
        // Every button, including the static images, gets the display offset.
        for (ButtonBase button : mButtonList) {
            button.setOffset(mOffsetX, mOffsetY);
        }
	}
	
    /**
    * 音消し条件を SharedPreference から取得
    * @param context コンテキスト
    * @return 音消し条件
    */
    private boolean getSoundMute(Context context) {
        // Unset key reads as not muted.
        SharedPreferences preferences
            = context.getSharedPreferences("10BlocksInformation", Context.MODE_PRIVATE);
        return preferences.getBoolean("SoudMute", false);
    }

    /**
    * 音消し条件を SharePreference へ保存
    * @param context コンテキスト
    * @param isSoundMute 音消し条件
    */
    private void setSoundMute(Context context, boolean isSoundMute) {
        SharedPreferences preferences
            = context.getSharedPreferences("10BlocksInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply commits asynchronously, as in setHighScore.
        editor.putBoolean("SoudMute", isSoundMute);
        editor.apply();
    }
	
	
	/**
	* 破棄
	*
	*/
	@Override
	public void teardown() {
	    
		// リソースをすべて削除
	    mButtonList.clear();
	    
		// Buttons are dropped and ScoreManager is torn down; no music is stopped here.
		mScoreManager.teardown();
	}
	
	/**
	* 描画
	*
	* @param gl
	*        GL10
	*/
	@Override
	public void draw(GL10 gl) {
		
		// Buttons and frame first, so the score digits paint on top.
		for (ButtonBase button : mButtonList) {
			button.draw(gl);
		}
		
		// Row i shows score index i+1, so the three rows show indices 1, 2 and 3 top to bottom.
		for (int i=0; i < mRankingTextTopList.size(); i++) {
		    mNumberFont.drawNumberTextureR(mScoreManager.getScore(i+1)
                                                , mRankingTextRight
                                                , mRankingTextTopList.get(i));
        }
	}
	
	/* （非 Javadoc）
	* @see com.quasavo.a10blocks.util.GameFramework#action()
	*/
	@Override
	public void action() {
		// 処理なし
	}
	
	/* （非 Javadoc）
	* @see com.quasavo.a10blocks.util.GameFramework#pause(android.content.Context, javax.microedition.khronos.opengles.GL10, android.os.Bundle)
	*/
	@Override
	public void pause(Context context, GL10 gl, Bundle bundle) {
		// 処理なし
	}
	
	/* （非 Javadoc）
	* @see com.quasavo.a10blocks.util.GameFramework#resume(android.content.Context, javax.microedition.khronos.opengles.GL10, android.os.Bundle)
	*/
	@Override
	public void resume(Context context, GL10 gl, Bundle bundle) {
		// 処理なし
	}
	
	/**
	* タッチイベント
	*
	* @param event
	*        MotionEvent
	*
	* @return 常に true
	*/
	@Override
	public boolean touch(MotionEvent event) {
		// Every button sees the event first; the pushes are then checked within the same call.
		for (ButtonBase button : mButtonList) {
			button.touch(event);
		}
		
		// ミュートボタンが押されているかチェック
		if (mMute.getPush()) {
		    // reset consumes the push so one tap toggles once.
		    mMute.reset();
		    
		    // ミュート設定状態を反映と画像更新
		    boolean isSoundMute = getSoundMute(mContext);
		    mMute.changeImage(isSoundMute ? R.raw.icon_unmute : R.raw.icon_mute);
		    setSoundMute(mContext, !isSoundMute);
		    MusicLibrary.getInstanse().setMuteState(mContext);
	    
            // 効果音再生
            MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);
		}
		
		// Reset here, before the start/rank/end chain below checks the pushed flags.
		if (mRank.getPush()){
			mRank.reset();
			ScoreController.getInstance().startSignInIntent();
		}

		
		// 遷移を通知
		if (mSingle.getPush()) {
		    // ボタンをリセット
		    mSingle.reset();
		    
		    // 選択音再生
		    MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);
		    
            // Start, rank and end are exclusive per call, in that order, each sending its own code
            // under OBSERVER_GAME_SELECT.
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.A10BlocksGameTitle.OBSERVER_GAME_SELECT,
                    Constants.A10BlocksGameTitle.OBSERVER_GAME_SINGLE);
            
            // 遷移終了を通知
            mObserver.observ(bundle);
        } else if (mRank.getPush()) {
                // ボタンをリセット
                mRank.reset();
                
                // 選択音再生
                MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);
                
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.A10BlocksGameTitle.OBSERVER_GAME_SELECT,
                        Constants.A10BlocksGameTitle.OBSERVER_GAME_RANK);
                
                // 遷移終了を通知
                mObserver.observ(bundle);
		 } else if (mEnd.getPush()) {
		      // ボタンをリセット
		  	mEnd.reset();
		      
		      // 選択音再生
		      MusicLibrary.getInstanse().playSE(R.raw.bit8_sound_select, 0, 1.0f);
		      
              Bundle bundle = new Bundle();
              bundle.putInt(Constants.A10BlocksGameTitle.OBSERVER_GAME_SELECT,
                      Constants.A10BlocksGameTitle.OBSERVER_GAME_END);
              
              // 遷移終了を通知
              mObserver.observ(bundle);           
              
        }
		// Always reports the event as consumed.
		return true;
	}
	
	/**
	 * The observer receives the start and end selections.
	 */
	@Override
	public void registerObserve(IStateObserver observer) {
	    mObserver = observer;
	}

    /**
     * Flick gestures are ignored on the title screen.
     */
    @Override
    public boolean onFlickEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
