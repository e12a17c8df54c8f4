/*
 * Bridges the GLSurfaceView rendering thread to the game. It sets fixed GL state once per surface.
 * On each resize it sets a pixel-unit projection and hands the surface size to the controller
 * singleton. Every frame, lifecycle call and touch or fling event goes to that same singleton,
 * which does all drawing and input handling.
 */
package com.quasavo.a10blocks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.quasavo.a10blocks.game.A10BlocksController;
import com.quasavo.a10blocks.util.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Kept so onSurfaceChanged can pass it on to the controller; MainActivity supplies the
     * application context here.
     */
    Context mContext;

    public GameRenderer(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.d("SRT");
        gl.glClearColor(0, 0, 0, 1.0f);

        // スクリーンのクリア値
        gl.glClearColor(0f , 0f , 0f , 1f);

        // 以下、一般的な設定
        // ポイントのスムージングは速度優先
        gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);

        // ディザリングを無効にする
        gl.glDisable(GL10.GL_DITHER);

        // Zバッファを有効にする
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // テクスチャを有効にする
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // アルファテストを有効にする
        gl.glEnable(GL10.GL_ALPHA_TEST);

        // ブレンディングを有効にする
        gl.glEnable(GL10.GL_BLEND);
        // Standard alpha blending: a source alpha of 0.25 mixes 25% of the new color with 75% of
        // what the buffer already holds.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        Logger.d("END");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.d("SRT");
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The origin is the bottom-left pixel and y grows upward, so a 1080x1920 surface maps x
        // 0..1080 and y 0..1920, one unit per pixel.
        GLU.gluOrtho2D(gl, 0, width, 0, height);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        A10BlocksController.getInstance().setDisplay(mContext, gl, width, height);
        Logger.d("END");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        A10BlocksController.getInstance().draw(gl);
    }


    public void onPause() {
        A10BlocksController.getInstance().onPause();
    }

    public void onResume() {
        A10BlocksController.getInstance().onResume();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return A10BlocksController.getInstance().onTouchEvent(motionEvent);
    }
    public boolean onFlickEvent(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return A10BlocksController.getInstance().onFlickEvent(e1, e2, velocityX, velocityY);
    }
}
