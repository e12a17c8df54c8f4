/*
 * Holds one 2D sprite drawn with the OpenGL ES draw-texture extension. Images from resources, or a
 * rendered string, are flipped, uploaded as GL textures and remembered by resource ID. draw() then
 * blits the crop rectangle of the current texture at x, y, stretched to width and height. A sprite
 * sheet splits a loaded image into an aniX by aniY grid: setAnimationIndex moves the crop to one
 * cell, and changeTexture switches between loaded images while restoring each sheet's grid. resume
 * decodes every remembered resource again, and finalize deletes the texture names.
 */
package com.quasavo.a10blocks.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * 2Dのオブジェクトに必要なデータを持つクラス.
 * テクスチャの描画と アニメーションの機能がある
 * TODO: 機能のオブジェクト化
 */
public abstract class OpenGL2DFrame {

    // アニメーション用のパラメーター
    class AnimationIndividualParameter{
        /**
         * Cell size in texels and grid of one loaded sheet, kept per resource ID so that
         * changeTexture and resume can restore them without measuring the image again.
         */
        public int mTextureWidth, mTextureHeight;
        public int mAnimationX, mAnimationY;

        AnimationIndividualParameter(int inTextureWidth, int inTextureHeight,
                                     int inAnimationX, int inAnimationY) {
            mTextureWidth = inTextureWidth;
            mTextureHeight = inTextureHeight;
            mAnimationX = inAnimationX;
            mAnimationY = inAnimationY;
        }
    }

    /** 読み込んだリソースIDを保持する. */
    protected SparseIntArray mTextureIdMap = new SparseIntArray();
    /** アニメーションの個別パラメータ */
    protected SparseArray<AnimationIndividualParameter> mAnimationIndividualParameter = new SparseArray<>();
    /** テクスチャのID */
    protected int mTextureId = -1;
    /** テクスチャの幅 */
    protected int mTextureWidth, mTextureHeight;

    /** x座標、左の座標. */
    protected int x;
    /** y座標、下の座標. */
    protected int y;
    protected int offsetY;
    /**
     * On-screen size in pixels handed to glDrawTexfOES; the crop region is stretched to it, so it
     * need not match the texture size.
     */
    protected int width;
    protected int height;
    /** アルファ値 */
    protected int a;
    /** 赤色 */
    protected int r;
    /** 緑色 */
    protected int g;
    /** 青色 */
    protected int b;

    /**
     * Lower-left corner, in texels, of the crop rectangle that draw() shows; setAnimationIndex
     * moves it to the current cell.
     */
    protected int mTextureY = 0, mTextureX = 0;

    /**
     * Columns and rows of the current sheet; once a sheet is loaded, both are at least 1.
     */
    protected int mAnimationY = 0, mAnimationX = 0;
    /**
     * Cell count (columns times rows) and current cell. A count of 0 means no sheet has been
     * loaded, which sends resume down its plain-image path.
     */
    protected int mMaxAnimationIndex = 0, mAnimationIndex = 0;

    /**
     * 画像の描画処理
     * @param gl
     */
    public void draw(GL10 gl){
        // glColor4x takes 16.16 fixed point, so 0x10000 is 1.0, and opaque white leaves the texels
        // unmodulated.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glEnable(GL10.GL_TEXTURE_2D);    //テクスチャ有効
        gl.glEnable(GL10.GL_BLEND);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

        // The crop is x, y, width, height in texels: one cell for a sheet, otherwise the whole
        // image.
        int[] crop = {this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight};
        ((GL11)gl).glTexParameteriv(
                GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

        ((GL11Ext)gl).glDrawTexfOES(x,y,0,width,height);
        // Texture 0 is left bound after each draw; drawColor binds nothing and draws with whatever
        // is bound.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    /**
     * テクスチャがなけたケースの描画処理
     * @param gl
     */
    public void drawColor(GL10 gl){
        // This method binds no texture, so the rectangle takes its colour from r, g, b, a, which
        // glColor4x reads as 16.16 fixed point, with 0x10000 as full intensity.
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);

        gl.glColor4x(r, g, b, a);
        ((GL11Ext)gl).glDrawTexfOES(x,y,0,width,height);
    }


    /**
     * 動画の描画の開始 連続で描画時間の短縮をするために開始、
     * 描画、終了の命令に分ける.
     * @param gl
     */
    public void prepareDraw(GL10 gl) {
        // Binds once and sets the crop at the origin, so the draws issued between this call and
        // finalizeDraw reuse that state instead of repeating the setup that draw() does.
        gl.glEnable(GL10.GL_TEXTURE_2D);    //テクスチャ有効
        gl.glEnable(GL10.GL_BLEND);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

        // After addAnimationTexture, mTextureWidth and mTextureHeight hold one cell, so this crop
        // covers the cell at the texture origin.
        int[] crop = {0, 0, mTextureWidth, mTextureHeight};
        ((GL11) gl).glTexParameteriv(
                GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
    }

    /**
     * prepareFrameDraw、FrameDrawの動画の
     * 一貫処理の終了部分.
     * @param gl
     */
    public void finalizeDraw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    /**
     * OpenGLのテクスチャの終了処理.
     * @param gl
     */
    public void finalize(GL10 gl){
        // Every loaded image and sheet, and the current texture, which a string texture keeps
        // outside the map.
        int[] textures = new int[mTextureIdMap.size() + 1];
        textures[0] = mTextureId;
        for (int i = 0; i < mTextureIdMap.size(); i++) {
            textures[i + 1] = mTextureIdMap.valueAt(i);
        }

        // When mTextureId is also in the map, its name appears twice; GL ignores a second deletion
        // of a name.
        gl.glDeleteTextures(textures.length, textures, 0);
    }

    /**
     * 描画位置を設定する.
     * スクロールレベルの処理なのでこのクラスに配置している
     * 変更箇所は改善すべきか
     * @param _x
     * @param _y
     */
    public void setOffset(int _x, int _y){
        // x accumulates on every call while offsetY is replaced: two calls of setOffset(5, 3)
        // starting from x 10 leave x at 20 and offsetY at 3.
        x+=_x;
        offsetY=_y;
    }

    /**
     * テクスチャを追加して変更する.
     * @param resId
     */
    public void changeImage(int resId){
        changeTexture(resId);
    }

    protected void createTextureStr(GL10 gl, String inStrData, int inTextSize, int inColor) {
        int[] textures = new int[1];

        Bitmap bitmap = FactoryUtil.createStrBitmap(inStrData, inTextSize, inColor);
        // 画像を上下反転しておく
        Matrix mx = new Matrix();
        // Same flip as addTexture, so the string appears upright through the crop.
        mx.preScale(1, -1);
        bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), mx, false);
        // draw() crops by these sizes; the on-screen width and height keep their earlier values.
        mTextureWidth = bitmap.getWidth();
        mTextureHeight = bitmap.getHeight();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Bitmapを破棄
        bitmap.recycle();
        // The string texture becomes current but is not put in mTextureIdMap, so changeImage
        // cannot return to it and resume does not rebuild it.
        mTextureId = textures[0];
    }

    protected void createTextureStr(GL10 gl, String inStrData, int inTextSize, int inColor,
                                    int inMaxW, int inMaxH) {
        int[] textures = new int[1];

        // Same steps as the overload above, with inMaxW and inMaxH passed through to FactoryUtil.
        Bitmap bitmap = FactoryUtil.createStrBitmap(inStrData, inTextSize, inColor, inMaxW, inMaxH);
        // 画像を上下反転しておく
        Matrix mx = new Matrix();
        mx.preScale(1, -1);
        bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), mx, false);
        mTextureWidth = bitmap.getWidth();
        mTextureHeight = bitmap.getHeight();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Bitmapを破棄
        bitmap.recycle();
        mTextureId = textures[0];
    }

    /**
     * 画像の読み込みを行う.
     * 再開時に画像が読み込めないから作った関数ですわよ.
     * @param gl
     * @param res
     * @param resId
     */
    protected void loadTexture(GL10 gl, Resources res, int resId) {
        // Clearing first makes this image the only one that changeImage and resume know of;
        // texture names made earlier stay in GL.
        mTextureIdMap.clear();
        addTexture(gl, res, resId);
    }

    /**
     * テクスチャの再読み込み
     * 再起動の時に使う.
     * @param inGl
     * @param inResouces
     */
    public void resume(GL10 inGl, Resources inResouces) {
        // Keys are copied first because addTexture refills mTextureIdMap during the reload.
        // SparseIntArray yields keys in ascending order, so tmpReload maps 0, 1, 2 and so on to
        // resource IDs from lowest to highest.
        SparseIntArray tmpReload = new SparseIntArray();
        for (int i = 0; i < mTextureIdMap.size(); i++) {
            tmpReload.put(i, mTextureIdMap.keyAt(i));
        }

        mTextureIdMap.clear();     // テクスチャの読み込み結果をクリア
        // A nonzero cell count marks the object as animated, so each remembered image is reloaded
        // as a sheet with its saved grid.
        if (mMaxAnimationIndex == 0) {
            // 通常の画像描画の場合
            for (int i = 0; i < tmpReload.size(); i++) {
                addTexture(inGl, inResouces, tmpReload.get(i));
            }
        } else {
            // アニメーション
            int initalId = tmpReload.get(0);
            AnimationIndividualParameter ani = mAnimationIndividualParameter.get(initalId);
            loadAnimationTexture(inGl, inResouces, initalId, ani.mAnimationX, ani.mAnimationY);
            for (int i = 1; i < tmpReload.size(); i++) {
                int aniId = tmpReload.get(i);
                ani = mAnimationIndividualParameter.get(aniId);
                // mAnimationX, mAnimationY は 変動ので、都度評価し直す
                addAnimationTexture(inGl, inResouces, aniId, ani.mAnimationX, ani.mAnimationY);
            }
        }
    }

    /**
     * 画像の読み込みを行う.
     * アニメーション用の描画を呼び出す場合
     * @param gl
     * @param res
     * @param id
     */
    protected void loadAnimationTexture(GL10 gl, Resources res, int id, int aniX, int aniY) {
        mTextureIdMap.clear();
        addAnimationTexture(gl, res, id, aniX, aniY);
    }

    /**
     * アニメーション用のスプライトの読み込み.
     * @param gl
     * @param res
     * @param id
     * @param aniX X軸の分割の数 1でいいのか
     * @param aniY Y軸の分割の数 1の場合
     */
    protected void addAnimationTexture(GL10 gl, Resources res, int id,
                                       int aniX, int aniY){
        addTexture(gl, res, id);
        // Counts of zero or less become 1, so the divisions below never divide by zero.
        if( aniX <= 0 ) {
            aniX = 1;
        }
        if( aniY <= 0 ) {
            aniY = 1;
        }

        // Integer division drops the remainder: a 100-texel-wide image split into 3 gives cells 33
        // wide, and texel column 99 falls outside every cell.
        mTextureWidth = mTextureWidth / aniX;
        mTextureHeight = mTextureHeight / aniY;
        mAnimationX = aniX;
        mAnimationY = aniY;

        mAnimationIndividualParameter.put(id,
                new AnimationIndividualParameter(
                        mTextureWidth, mTextureHeight, mAnimationX, mAnimationY)
        );
        // Each new sheet resets the cell count and restarts at cell 0, but the crop origin moves
        // only on the next setAnimationIndex.
        mMaxAnimationIndex = aniX * aniY;
        mAnimationIndex = 0;
    }


    /**
     * アニメーションのインデックスを入れる.
     * 終わり認定できない場合は 最後に認定する.
     * @param inIndex インデククス
     * @param inLoop ループとするかどうか
     * @return True 問題なく更新できている / False 範囲外
     */
    public boolean setAnimationIndex(int inIndex, boolean inLoop) {
        boolean rtn = true;
        mAnimationIndex = inIndex;

        // Example: a 256x128 sheet split 4 by 2 has 8 cells of 64x64. Index 5 gives row 5/4 = 1
        // and column 5%4 = 1, so the crop starts at (64, 64).
        if (mAnimationIndex < mMaxAnimationIndex) {
            // Rows count up from texel row 0, which after the flip in addTexture holds the bottom
            // of the source image.
            mTextureY = (mAnimationIndex / mAnimationX) * mTextureHeight;
            mTextureX = (mAnimationIndex % mAnimationX) * mTextureWidth;
        } else {
            // Out of range leaves the crop on the last cell shown, and looping only resets the
            // index, so cell 0 is shown only once a later call sets it. With no sheet loaded,
            // every call ends here.
            if (inLoop) {
                mAnimationIndex = 0;
            }
            rtn = false;
        }

        return rtn;
    }

    /**
     * アニメーションが停止しているかを返す.
     * ループしたか、動画が存在しないかを判定する.
     * @return True 終端まで来てループ待ち / False 更新中
     */
    protected boolean isStoppedAnimation() {
        boolean rtn = false;
        // With no sheet loaded the count is 0, so this reports stopped for any index of 0 or more.
        if (mAnimationIndex >= mMaxAnimationIndex) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * テクスチャを読み込んでくる.
     * @param gl
     * @param res
     * @param resId
     */
    protected void addTexture(GL10 gl, Resources res, int resId) {
        Bitmap bitmap;
        int[] textures = new int[1];

        InputStream is=null;

        // リソースId(R.drawable.***)からbitmapを読み込む
        try {
            is = res.openRawResource(resId);
            // A missing resource throws from openRawResource before any GL state changes; the
            // finally block closes the stream either way.
            bitmap = BitmapFactory.decodeStream(is);
        }
        finally {
            try {
                if (is != null) {
                    is.close()  ;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 画像を上下反転しておく
        Matrix mx = new Matrix();
        // glTexImage2D puts the bitmap's first row at texture row 0, which GL treats as the
        // bottom, so flipping first makes the image appear upright through the crop.
        mx.preScale(1, -1);
        bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), mx, false);
        mTextureWidth = bitmap.getWidth();
        mTextureHeight = bitmap.getHeight();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Bitmapを破棄
        bitmap.recycle();
        // The newest image becomes current and is remembered under its resource ID; loading the
        // same ID again overwrites the entry with the new name.
        mTextureId = textures[0];
        mTextureIdMap.put(resId, mTextureId);
    }

    /**
     * テクスチャを変更する.
     * @param resId
     */
    protected void changeTexture(int resId){
        // Switches to an image that is already loaded. For a sheet it also restores cell size and
        // grid, but it keeps mAnimationIndex and the crop origin, which move only on the next
        // setAnimationIndex.
        mTextureId = mTextureIdMap.get(resId);
        AnimationIndividualParameter ap = mAnimationIndividualParameter.get(resId);
        if (ap != null) {
            mTextureWidth = ap.mTextureWidth;
            mTextureHeight = ap.mTextureHeight;
            mAnimationX = ap.mAnimationX;
            mAnimationY = ap.mAnimationY;
            mMaxAnimationIndex = mAnimationX * mAnimationY;
        }
    }

}
