package com.quasavo.a10blocks.util;

import android.content.res.Resources;
import android.util.Pair;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * 2Dのオブジェクトの基本的によく使用する用のクラス.
 * ポーズや再開は特に何もない汎用的なクラス
 */
public class Object2DBase extends OpenGL2DFrame {


    /** 現在CallBackした Index */
    private int mPointerId;

    /**
     * 画像を読み込んで生成する.
     * @param gl
     * @param res
     * @param resId 画像のリソースID
     * @param x x軸
     * @param y y軸
     * @param wid 幅
     * @param hei 高さ
     */
    public Object2DBase(GL10 gl, Resources res, int resId, int x, int y, int wid, int hei){
        // The colour fields start at zero. They matter only if no texture ends up loaded.
        this(x, y, wid, hei, 0, 0, 0, 0);
        loadTexture(gl, res, resId);

        Logger.d(String.format(Locale.US, "x:%d, y:%d, w:%d, h:%d", x, y, wid, hei));
    }

    /**
     * アニメーション用の画像を読み込んで生成する.
     * @param gl
     * @param res
     * @param resId 画像のリソースID
     * @param x x軸
     * @param y y軸
     * @param wid 幅
     * @param hei 高さ
     * @param aniX X軸の分割の数
     * @param aniY Y軸の分割の数
     */
    public Object2DBase(GL10 gl, Resources res, int resId, int x, int y, int wid, int hei,
                        int aniX, int aniY){
        this(x, y, wid, hei, 0, 0, 0, 0);
        loadAnimationTexture(gl, res, resId, aniX, aniY);

        Logger.d(String.format(Locale.US, "x:%d, y:%d, w:%d, h:%d", x, y, wid, hei));
    }

    /**
     * これだけインスタンスとすると画像がない、カラーを指定するパターン.
     * 直接引数で指定してもよい
     * @param x x軸
     * @param y y軸
     * @param wid 幅
     * @param hei 高さ
     * @param r 赤色
     * @param g 緑色
     * @param b 青色
     * @param a 透過度
     */
    public Object2DBase(int x, int y, int wid, int hei, int r, int g, int b, int a){
        // Without a texture, draw fills a flat colour. glColor4x reads r, g, b and a as 16.16
        // fixed point, so 0x10000 (65536) is full intensity.
        this.x=x;
        this.y=y;
        this.width=wid;
        this.height=hei;
        this.a = a;
        this.r=r;
        this.g=g;
        this.b=b;

        Logger.d(String.format(Locale.US, "x:%d, y:%d, w:%d, h:%d", x, y, wid, hei));
    }

    /**
     * 何もしないコンストラクター.
     * この場合は、changeCoordinateなどでパラメーターを変更してあげてね...
     */
    public Object2DBase() {
        // do nothing.
    }

    /**
     * テクスチャの追加.
     * @param resId
     */
    public void addImage(GL10 gl, Resources res, int resId){
        // Loads another texture and makes it current without forgetting earlier ones. changeImage
        // switches among them.
        addTexture(gl, res, resId);
    }

    /**
     * アニメーション用のスプライトの読み込み.
     * @param gl
     * @param res
     * @param id
     * @param aniX X軸の分割の数 1でいいのか
     * @param aniY Y軸の分割の数
     */
    public void addAnimation(GL10 gl, Resources res, int id, int aniX, int aniY){
        addAnimationTexture(gl, res, id, aniX, aniY);
    }

    /**
     * 基本の描画処理
     * @param gl
     */
    @Override
    public void draw(GL10 gl){
        // mTextureId stays -1 until a texture is loaded. From then on the colour fields are
        // ignored.
        if( mTextureId != -1 ) {
            super.draw(gl);
        } else {
            super.drawColor(gl);
        }
    }

    /**
     * 大きさなどを変えて描画する.
     * @param gl
     * @param x1
     * @param y1
     * @param extWidth
     * @param extHeight
     */
    public void draw(GL10 gl, int x1, int y1, int extWidth, int extHeight){
        // Position and size stay changed after drawing, so later plain draw calls reuse them.
        x=x1;
        y=y1;
        width=extWidth;
        height=extHeight;

        draw(gl);
    }

    /**
     * 大きさをそのままに場所を変えて描画する.
     * @param gl
     * @param x1
     * @param y1
     */
    public void draw(GL10 gl, int x1, int y1){
        x=x1;
        y=y1;

        draw(gl);
    }

    /**
     * 座標を変更する.
     * @param x1
     * @param y1
     */
    public void changeCoordinate(int x1, int y1){
        x=x1;
        y=y1;
    }

    /**
     * 座標を返す.
     * @return 自分の座標
     */
    public Pair<Integer, Integer> getCoordinate() {
        // Returns the left and bottom corner.
        return Pair.create(x, y);
    }
}
