/*
 * Renders a string into a new ARGB_8888 bitmap sized to fit the text, in the default typeface,
 * either plain or with a colored outline drawn under the fill. Both rendering methods are static,
 * and getInstance lazily creates one shared instance that holds no state.
 */
package com.quasavo.a10blocks.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

public class FactoryUtil {
    static FactoryUtil mInstance = null;

    public static FactoryUtil getInstance() {
        if (mInstance == null) {
            mInstance = new FactoryUtil();
        }
        return mInstance;
    }

    public static Bitmap createStrBitmap(String strText, int textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float imageWidth = paint.measureText(strText);
        // Height runs from the font's top, which is negative above the baseline, to its bottom, so
        // any glyph of the font fits; top -37.1 and bottom 9.8 give 46.9.
        float imageHeight = -fm.top + fm.bottom;

        // Casting truncates, so 46.9 becomes 46. An empty string measures 0 wide, and createBitmap
        // then throws IllegalArgumentException.
        int iw = (int) imageWidth;
        int ih = (int) imageHeight;

        Bitmap bitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(textColor);
        // A baseline at -fm.top puts the font's top on the bitmap's top edge.
        canvas.drawText(strText, 0, -fm.top, paint);

        Logger.d(String.format(Locale.US, "%d, %d, %d", iw, ih, textSize));

        return bitmap;
    }

    public static Bitmap createStrBitmap(String strText, int textSize, int textColor, int strokeColor, int strokeWidth) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float imageWidth = paint.measureText(strText);
        float imageHeight = -fm.top + fm.bottom;

        int iw = (int) imageWidth;
        int ih = (int) imageHeight;

        Bitmap bitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 境界線
        paint.setStrokeWidth(strokeWidth);
        // The stroke is drawn first so that the fill drawn after it covers the inner half of the
        // outline. The bitmap is not enlarged for the stroke, so outline pixels beyond the
        // measured text bounds fall outside it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawText(strText, 0, -fm.top, paint);

        // 中
        paint.setColor(textColor);
        // A width of 0 resets the stroke set above before the FILL pass draws the text body.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(strText, 0, -fm.top, paint);

        Logger.d(String.format(Locale.US, "%d, %d, %d", iw, ih, textSize));

        return bitmap;
    }
}
