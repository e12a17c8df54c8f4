/*
 * Keeps a text string with its size, colour and optional outline, plus a position and size, and
 * builds a GL texture for it through createTextureStr. Each public constructor first stores every
 * parameter through the private constructor, then builds the texture at once. resume(GL10)
 * rebuilds the texture from those stored values.
 */
package com.quasavo.a10blocks.util;

import android.content.res.Resources;
import android.util.Pair;

import javax.microedition.khronos.opengles.GL10;

public class StringTexture extends OpenGL2DFrame{

	private String mStr;
	private int mSize;
	private int mColor;
	private int mColorAround;
	private int mColorAroundSize;
	
	/**
	 * Only records the values so that resume can rebuild the same texture later; it creates no
	 * texture itself.
	 */
	private StringTexture(String str,
			int x, int y, int width, int height,
			int size, int color, int colorAround, int colorAroundSize){
		mStr = str;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		mSize = size;
		mColor = color;
		mColorAround = colorAround;
		mColorAroundSize = colorAroundSize;
	}
	public StringTexture(GL10 gl,String str,int x, int y, int width, int height, int size){
		// Defaults to opaque white, and an outline size of -1 makes resume take the no-outline
		// path.
		this(str,x,y,width,height,size,0xffffffff,0,-1);
		createTextureStr(gl,str,size,0xffffffff);
	}
	public StringTexture(GL10 gl,String str,int x, int y, int width, int height, int size,int color){
		this(str,x,y,width,height,size,color,0,-1);
		createTextureStr(gl,str,size,color);
	}
	//周囲に線を引っ張るヤツ
	public StringTexture(GL10 gl,String str,int x, int y, int width, int height, int size,int color, int colorAround, int colorAroundSize){
		this(str,x,y,width,height,size,color,colorAround,colorAroundSize);
		createTextureStr(gl,str,size,color,colorAround,colorAroundSize);
	}
	/**
	 * Does nothing; rebuilding is done by the single-argument resume.
	 */
	@Override
	public void resume(GL10 gl,Resources res) {
	}
	public void resume(GL10 gl) {
		// a negative outline size means the texture has no outline
		if(mColorAroundSize >= 0)
			createTextureStr(gl,mStr,mSize,mColor,mColorAround,mColorAroundSize);
		else
			createTextureStr(gl,mStr,mSize,mColor);
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void changeCoordinate(int x, int y){
		this.x = x;
		this.y = y;
	}
	/**
	 * Boxes the current x and y into a new Pair, so later moves do not change a returned pair.
	 */
	public Pair<Integer,Integer> getCoordinate() {
		return Pair.create(x,y);
	}

}
