// Stand-in for the phone's OpenGL ES renderer: a GL10/GL11/GL11Ext proxy that answers only the
// calls this app makes and draws them into a picture the size of the screen.
package com.quasavo.a10blocks;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GlStandIn {
    /** The context the GL thread has current; GLUtils.texImage2D uploads into it. */
    static GlStandIn current;

    /** A texture: its texels, first uploaded row first, and its crop rectangle. */
    private static class Texture {
        int width;
        int height;
        int[] texels;
        int[] crop = new int[4];
    }

    public final int width;
    public final int height;
    /** The screen, ARGB, top row first. */
    public final int[] picture;
    public final GL10 gl;

    private Map<Integer, Texture> mTextures = new HashMap<>();
    private int mNextId = 1;
    private int mBound;
    private int mColor = 0xffffffff;
    private int mClearColor = 0xff000000;

    public GlStandIn(int width, int height) {
        this.width = width;
        this.height = height;
        picture = new int[width * height];
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL11.class, GL11Ext.class},
                (proxy, method, args) -> {
                    call(method.getName(), args);
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
                });
    }

    /** A new GL context, as on each surface creation: every texture of the old one is gone. */
    public void newContext() {
        current = this;
        mTextures = new HashMap<>();
        mBound = 0;
    }

    /** The pixel at x, y of the screen, y downward as a finger touches. */
    public int pixel(int x, int y) {
        return picture[y * width + x];
    }

    void upload(Bitmap bitmap) {
        Texture texture = mTextures.get(mBound);
        if (texture == null) {
            return;
        }
        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();
        texture.texels = new int[texture.width * texture.height];
        bitmap.getPixels(texture.texels, 0, texture.width, 0, 0, texture.width, texture.height);
    }

    private void call(String name, Object[] args) {
        switch (name) {
            case "glGenTextures": {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    ids[(int) args[2] + i] = mNextId;
                    mTextures.put(mNextId++, new Texture());
                }
                break;
            }
            case "glDeleteTextures": {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    mTextures.remove(ids[(int) args[2] + i]);
                }
                break;
            }
            case "glBindTexture":
                mBound = (int) args[1];
                break;
            case "glTexParameteriv":
                if ((int) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES && mTextures.containsKey(mBound)) {
                    System.arraycopy((int[]) args[2], (int) args[3], mTextures.get(mBound).crop, 0, 4);
                }
                break;
            case "glColor4x":
                mColor = argb(args, 0x10000);
                break;
            case "glClearColor":
                mClearColor = argb(args, 1f);
                break;
            case "glClear":
                java.util.Arrays.fill(picture, mClearColor);
                break;
            case "glDrawTexfOES":
                drawTex((float) args[0], (float) args[1], (float) args[3], (float) args[4]);
                break;
            default:
                break;
        }
    }

    /** Packs r, g, b, a arguments (fixed or float, one being full) into ARGB. */
    private static int argb(Object[] args, Number one) {
        int color = 0;
        for (int i : new int[]{3, 0, 1, 2}) {
            double c = ((Number) args[i]).doubleValue() / one.doubleValue();
            color = color << 8 | (int) Math.round(255 * Math.max(0, Math.min(1, c)));
        }
        return color;
    }

    /** Draws the bound texture's crop, or the colour when none is bound, into a window rectangle. */
    private void drawTex(float x, float y, float w, float h) {
        Texture texture = mTextures.get(mBound);
        if (texture != null && texture.texels == null) {
            return;
        }
        int left = Math.max(0, Math.round(x));
        int right = Math.min(width, Math.round(x + w));
        int bottom = Math.max(0, Math.round(y));
        int top = Math.min(height, Math.round(y + h));
        for (int wy = bottom; wy < top; wy++) {
            for (int wx = left; wx < right; wx++) {
                int src = mColor;
                if (texture != null) {
                    int[] crop = texture.crop;
                    int u = crop[0] + (int) ((wx - x + 0.5f) * crop[2] / w);
                    int v = crop[1] + (int) ((wy - y + 0.5f) * crop[3] / h);
                    if (u < 0 || v < 0 || u >= texture.width || v >= texture.height) {
                        continue;
                    }
                    src = modulate(texture.texels[v * texture.width + u], mColor);
                }
                int index = (height - 1 - wy) * width + wx;
                picture[index] = blend(src, picture[index]);
            }
        }
    }

    private static int modulate(int a, int b) {
        int color = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            color |= ((a >>> shift & 0xff) * (b >>> shift & 0xff) / 255) << shift;
        }
        return color;
    }

    private static int blend(int src, int dst) {
        int alpha = src >>> 24;
        int color = 0xff000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int c = ((src >>> shift & 0xff) * alpha + (dst >>> shift & 0xff) * (255 - alpha)) / 255;
            color |= c << shift;
        }
        return color;
    }
}
