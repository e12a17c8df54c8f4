/*
 * Drives the game as a state machine over screens (title, level select, single play), each a
 * GameFramework looked up by state. Screens report through observ, which only records the next
 * state. The switch happens at the start of the next draw on the GL thread, where the old screen
 * is torn down and the new one set up with the 9:16 display area. Input is dropped while a switch
 * is pending, and the end state asks MainActivity to finish.
 */
package com.quasavo.a10blocks.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.quasavo.a10blocks.MainActivity;
import com.quasavo.a10blocks.R;
import com.quasavo.a10blocks.util.Constants;
import com.quasavo.a10blocks.util.GameFramework;
import com.quasavo.a10blocks.util.IStateObserver;
import com.quasavo.a10blocks.util.Logger;
import com.quasavo.a10blocks.util.MusicLibrary;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class A10BlocksController implements IStateObserver {
    private static A10BlocksController mInstance = null;
    private GameState mState;
    private GameState mNextState;
    private Context mContext;
    private GL10 mGl;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mOffsetX;
    private int mOffsetY;

    /**
     * The level chosen on the level screen, handed to single play in its setup bundle.
     */
    private int mLevel;

    /**
     * eIdle and eEnd have no entry, so lookups for them yield null and nothing is drawn, paused or
     * given input.
     */
    private Map<GameState, GameFramework> mFrameworkMap = new HashMap<GameState, GameFramework>() {{
        put(GameState.eTitle, A10BlocksTitle.getInstance());
        put(GameState.eLevel, A10BlocksLevel.getInstance());
        put(GameState.eSingle, A10BlocksSinglePlay.getInstance());
    }};

    public A10BlocksController() {
        // 初期状態
        mState = GameState.eIdle;
        mNextState = mState;
        mLevel = 0;
    }

    @Override
    public void observ(Bundle bundle) {
        // The bundle is read according to mState, so a report is interpreted by the screen still
        // running.
        int state;
        switch (mState){
            case eTitle:
                state = bundle.getInt(Constants.A10BlocksGameTitle.OBSERVER_GAME_SELECT);
                switch (state) {
                    case Constants.A10BlocksGameTitle.OBSERVER_GAME_SINGLE:
                        mNextState = GameState.eLevel;
                        break;
                    // Ranking and any unknown selection both lead to eEnd, which finishes the
                    // activity on the next frame.
                    case Constants.A10BlocksGameTitle.OBSERVER_GAME_RANK:
                    default:
                        mNextState = GameState.eEnd;
                        break;
                }
                break;
            case eLevel:
                mLevel = bundle.getInt(Constants.A10BlocksGameLevel.OBSERVER_LEVEL);
                mNextState = GameState.eSingle;
                break;
            case eSingle:
                // The bundle carries the category's ordinal; an index outside the enum throws
                // ArrayIndexOutOfBoundsException.
                Constants.A10BlocksGameController.notifyCategory category =
                        Constants.A10BlocksGameController.notifyCategory.values()
                                [bundle.getInt(Constants.A10BlocksGameController.NOTIFY_FROM_SINGLE)];
                switch (category) {
                    case ePause:
                        // ポーズ画面
                        sendMessageShowInterstitialAD(50);
                        break;
                    case eBackTitle:
                        // タイトル画面へ戻る
                        sendMessageShowInterstitialAD(100);
                        mNextState = GameState.eTitle;
                        break;
                    case eGameOver:
                        // ゲームオーバー
                        sendMessageShowInterstitialAD(100);
                        mNextState = GameState.eTitle;
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    private void switchViewBannerAd(GameState nextState){
        Message message = Message.obtain();
        message.what = Constants.Activity.SHOW_BANNER_AD;
        MainActivity.sendMessage(message);
    }

    private void sendMessageShowInterstitialAD(int probability) {
        // random lies in [0,100), so its int part is 0..99; with probability 50 the test passes
        // for 0..50, about 51% of calls, and with 100 it always passes.
        double random = Math.random() * 100;
        if (((int)random) <= probability) {
            Message message = Message.obtain();
            message.what = Constants.Activity.SHOW_INTERSTITIALAD;
            MainActivity.sendMessage(message);
        }
    }

    public void onPause() {
        pause(mState);
    }
    /**
     * Called from the activity's UI thread rather than the GL thread; the screen gets an empty
     * bundle plus the stored context and GL, and with no screen for the state nothing happens.
     */
    private synchronized void pause(GameState state){
        GameFramework framework = mFrameworkMap.get(state);
        if (framework != null) {
            Bundle bundle = new Bundle();
            framework.pause(mContext, mGl, bundle);
        }
    }

    public void onResume() {
        resume(mState);
    }
    public synchronized void resume(GameState state){
        GameFramework framework = mFrameworkMap.get(state);
        if (framework != null) {
            Bundle bundle = new Bundle();
            framework.resume(mContext, mGl, bundle);
        }
    }

    public static A10BlocksController getInstance() {
        if (mInstance == null) {
            mInstance = new A10BlocksController();
        }
        return mInstance;
    }

    public void setDisplay(Context context, GL10 gl, int width, int height) {

        // Fits a 9:16 area. For 1080x2400, 2400/16*9=1350 exceeds 1080, so the second branch gives
        // 1080x1920 with offsets 0 and 480. For 1440x2400 the first branch gives 1350x2400 and
        // offsetX 90.
        if(height / 16f * 9f <= width){
            mDisplayHeight = height;
            mDisplayWidth = (int) (height / 16f * 9f);
        }else if(width / 9f * 16f <= height){
            mDisplayWidth = width;
            mDisplayHeight = (int) (width / 9f * 16f);
        }else{
            mDisplayWidth = width;
            mDisplayHeight = height;
            Logger.w("no change ratio.");
        }
        // The offsets are the full leftover width and height, not half of it.
        mOffsetX = width - mDisplayWidth;
        mOffsetY = height - mDisplayHeight;

        mContext = context;
        mGl = gl;

        // While eIdle (the first surface, or after the game ended), queue the title for the next
        // draw and load the sound effects.
        if (mState == GameState.eIdle){
            mNextState = GameState.eTitle;
            MusicLibrary.getInstanse().setup(context,
                    new int[]{
                            R.raw.bit8_sound_disturb,
                            R.raw.bit8_sound_erase_1,
                            R.raw.bit8_sound_erase_2,
                            R.raw.bit8_sound_erase_3,
                            R.raw.bit8_sound_erase_4,
                            R.raw.bit8_sound_landing,
                            R.raw.bit8_sound_select,
                            R.raw.bit8_sound_gameover,
                    });
        }
        // Rebuilds the current screen with the new GL handle and size after a surface change;
        // while still eIdle there is no framework, so the title is set up later by draw.
        executeSetup(mState);
    }

    private void executeSetup(GameState state) {
        Bundle bundle = new Bundle();
        switch (state) {
            case eSingle:
                bundle.putInt(Constants.A10BlocksGameSingle.OBSERVER_GAME_SELECT, mLevel);
                break;
            // Ending sends FINISH to the activity and resets both states to eIdle, so
            // checkNextState then stores eIdle and a later setDisplay starts again from the title.
            case eEnd:
                Message message = Message.obtain();
                message.what = Constants.Activity.FINISH;
                MainActivity.sendMessage(message);
                mState = GameState.eIdle;
                mNextState = mState;
                break;
        }
        GameFramework framework = mFrameworkMap.get(state);
        if (framework != null) {
            bundle.putInt(Constants.Display.WIDTH, mDisplayWidth);
            bundle.putInt(Constants.Display.HEIGHT, mDisplayHeight);
            bundle.putInt(Constants.Display.OFFSET_X, mOffsetX);
            bundle.putInt(Constants.Display.OFFSET_Y, mOffsetY);
            framework.registerObserve(this);
            framework.setup(mContext, mGl, bundle);
        }
    }

    private void executeFinalize(GameState state) {
        GameFramework framework = mFrameworkMap.get(state);
        if (framework != null) {
            framework.teardown();
        }
    }

    public void draw(GL10 gl) {
        // Applies any pending switch first, so a new screen is set up and drawn in the same frame.
        checkNextState();
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Depth testing, enabled when the surface was created, is turned off every frame, and
        // texture 0 is bound so each screen starts with no texture.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
        GameFramework framework = mFrameworkMap.get(mState);
        if (framework != null) {
            framework.action();
            framework.draw(gl);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While a switch is pending, input is refused so the outgoing screen receives no more
        // events.
        if (mState != mNextState) return false;
        GameFramework framework = mFrameworkMap.get(mState);
        if (framework != null) {
            return framework.touch(motionEvent);
        }
        return false;
    }
    public boolean onFlickEvent(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (mState != mNextState) return false;
        GameFramework framework = mFrameworkMap.get(mState);
        if (framework != null) {
            return framework.onFlickEvent(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    private void checkNextState() {
        if (mState != mNextState) {
            // finalize
            executeFinalize(mState);
            // setup
            executeSetup(mNextState);
            // state変更
            mState = mNextState;
        }
    }

    enum GameState {
        eIdle,
        eTitle,
        eLevel,
        eSingle,
        eEnd
    }
}
