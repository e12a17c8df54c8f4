/*
 * Contract for one game scene run by an OpenGL render loop. setup, pause and resume receive the
 * context, the GL handle and the saved state, and teardown ends the scene. Each frame calls draw
 * and then action. Touch and flick input come in as separate events, and state goes out to an
 * IStateObserver that the scene has been given.
 */
package com.quasavo.a10blocks.util;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public interface GameFramework {
    /** 開始処理 */
    void setup(Context context, GL10 gl, Bundle savedInstanceState);
    /** 一時停止 */
    void pause(Context context, GL10 gl, Bundle savedInstanceState);
    /** 再開 */
    void resume(Context context, GL10 gl, Bundle savedInstanceState);
    /** 終了処理 */
    void teardown();

    /** 描画処理 */
    void draw(GL10 gl);
    /** 描画処理後の策定処理等を行う. */
    void action();

    /** タッチ時のイベント処理 */
    boolean touch(MotionEvent e);
    /** フリックイベントの処理 */
    boolean onFlickEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** イベントを受け取るオブザーバーの登録 */
    void registerObserve(IStateObserver inObserver);
}
