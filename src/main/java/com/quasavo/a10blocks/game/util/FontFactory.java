/*
 * Builds Font objects that turn a fixed list of strings into StringTexture objects once, using the
 * factory's GL handle. A Font can draw only strings from its list. The number methods look up each
 * decimal digit as its own string, so a digit missing from the list is skipped and leaves a gap.
 * Each digit is offset by its own texture width, so columns line up only when all digit textures
 * share one width.
 */
package com.quasavo.a10blocks.game.util;

import com.quasavo.a10blocks.util.StringTexture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class FontFactory {

    private GL10 mGl;

    public FontFactory(final GL10 gl) {
        mGl = gl;
    }

    public Font create(final List<String> strList, int width, int height, int size, int color) {
        return new Font(strList, width, height, size, color);
    }

    public Font create(final List<String> strList, int width, int height, int size, int color, int strokeColor, int strokeWidth) {
        return new Font(strList, width, height, size, color, strokeColor, strokeWidth);
    }

    /**
     * An inner class, so every Font uses the GL handle of the factory that created it.
     */
    public class Font {

        private int mWidth;
        private int mHeight;
        private int mSize;
        private int mColor;
        private int mColorAround;
        private int mColorAroundSize;
        private Map<String, StringTexture> mTextureMap = new HashMap<String, StringTexture>();

        /**
         * Only stores the settings. The public constructors then build one texture per string.
         */
        private Font(int width, int height, int size, int color, int colorAround, int colorAroundSize) {
            mWidth = width;
            mHeight = height;
            mSize = size;
            mColor = color;
            mColorAround = colorAround;
            mColorAroundSize = colorAroundSize;
        }

        public Font(final List<String> strList, int width, int height, int size, int color) {
            this(width, height, size, color, -1, -1);
            mTextureMap.clear();
            mWidth = width;

            for (String str : strList) {
                mTextureMap.put(str, new StringTexture(mGl, str, 0, 0, width, height, size, color));
            }
        }

        public Font(final List<String> strList, int width, int height, int size, int color, int colorAround, int colorAroundSize) {
            this(width, height, size, color, colorAround, colorAroundSize);
            mTextureMap.clear();
            mWidth = width;

            for (String str : strList) {
                mTextureMap.put(str, new StringTexture(mGl, str, 0, 0, width, height, size, color, colorAround, colorAroundSize));
            }
        }

        public int getWidth() {
            return mWidth;
        }

        /**
         * Passes resume to every texture in the map.
         */
        public void resume() {

            for (StringTexture str : mTextureMap.values()) {
                str.resume(mGl);
            }

        }

        /**
         * (x,y)を基準に右寄せ。右から順に数字を配置
         *
         * @param value
         * @param x
         * @param y
         */
        public void drawNumberTextureRR(final int value, int x, int y) {
            // Example: with value 42 and digit width 20, '2' is drawn at x-20 and '4' at x-40, so
            // the number ends at x.
            int num = value;
            final int n = String.valueOf(num).length();

            for (int idx = 0; idx < n; ++idx) {

                int m = num % 10;
                num /= 10;
                StringTexture texture = mTextureMap.get(String.valueOf(m));

                if (texture != null) {
                    texture.setX(x - texture.getWidth() * (idx + 1));
                    texture.setY(y);
                    texture.draw(mGl);
                }

            }

        }

        /**
         * (x,y)を基準に右寄せ。一の位をxに配置し、右から順に数字を配置
         *
         * @param value
         * @param x
         * @param y
         */
        public void drawNumberTextureR(final int value, int x, int y) {
            // Example: with value 42 and digit width 20, '2' is drawn at x and '4' at x-20, so the
            // ones digit starts at x.
            int num = value;
            final int n = String.valueOf(num).length();

            for (int idx = 0; idx < n; ++idx) {

                int m = num % 10;
                num /= 10;
                StringTexture texture = mTextureMap.get(String.valueOf(m));

                if (texture != null) {
                    texture.setX(x - texture.getWidth() * (idx));
                    texture.setY(y);
                    texture.draw(mGl);
                }

            }

        }

        /**
         * Left-aligned at x, with the digits right-aligned in the column count. For example, value
         * 7 with n 3 puts '7' at x + 2 * width and leaves two blank columns, since no leading
         * zeros are drawn.
         */
        public void drawNumberTextureL(final int value, int x, int y, final int n) {
            int num = value;
            final int length = String.valueOf(num).length();
            // at least n columns wide, wider when the number has more digits
            final int columns = length > n ? length : n;

            for (int idx = 0; idx < length; ++idx) {

                int m = num % 10;
                num /= 10;
                StringTexture texture = mTextureMap.get(String.valueOf(m));

                if (texture != null) {
                    texture.setX(x + (texture.getWidth() * (columns - (idx + 1))));
                    texture.setY(y);
                    texture.draw(mGl);
                }

            }

        }

        /**
         * Draws nothing if text was not in the list given to the constructor.
         */
        public void drawTexture(final String text, int x, int y) {
            StringTexture texture = mTextureMap.get(text);

            if (texture != null) {
                texture.setX(x);
                texture.setY(y);
                texture.draw(mGl);
            }

        }
    }

}
