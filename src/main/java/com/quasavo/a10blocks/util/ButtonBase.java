/*
 * A touchable on-screen button drawn as an OpenGL 2D frame, which tracks whether one pointer is
 * pressing it. touch receives each MotionEvent: a down inside the rectangle records that pointer's
 * id and sets the pushed flag, and a lift of that same pointer, a cancel, or that pointer moving
 * outside clears it. Touch Y is converted with mDisplayHeight and offsetY before hit-testing so
 * that it matches the frame's y coordinate.
 */
package com.quasavo.a10blocks.util;

import android.content.res.Resources;
import android.view.MotionEvent;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ButtonBase extends OpenGL2DFrame {

    private int mDisplayHeight;
    /**
     * Id of the pointer that pressed the button, or -1 when no pointer holds it.
     */
    private int mPointerId;
    private boolean mPush;

    public ButtonBase(GL10 gl, Resources resources, int id, int x, int y, int w, int h, int displayHeight) {
        this(x, y, w, h, displayHeight);
        loadTexture(gl, resources, id);
    }

    private ButtonBase(int x, int y, int w, int h, int displayHeight) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;

        mPointerId = -1;
        mPush = false;

        mDisplayHeight = displayHeight;
    }

    public void addImage(GL10 gl, Resources resources, int id) {
        addTexture(gl, resources, id);
    }

    private boolean checkIn(int in_x, int in_y) {
        // Edges are inclusive, so a touch exactly on x + width or y + height still counts.
        return x <= in_x && (x + width) >= in_x && y <= in_y && (y + height) >= in_y;
    }

    public void reset() {
        mPush = false;
        mPointerId = -1;
    }

    public boolean getPush() {
        return mPush;
    }

    public void setPush(boolean push) {
        mPush = push;
    }

    public boolean touch(MotionEvent event) {
        try {
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Screen Y grows downward, so it is shifted by offsetY and subtracted from
                    // mDisplayHeight: with height 1920 and offsetY 0, a touch at y 1800 is tested
                    // at y 120. A new down outside the button releases it even while another
                    // pointer still holds it.
                    if (checkIn((int) event.getX(pointerIndex), mDisplayHeight - ((int) event.getY(pointerIndex) - offsetY))) {
                        Logger.d(String.format(Locale.US, "Down: %d", pointerId));
                        mPush = true;
                        mPointerId = pointerId;
                    } else {
                        Logger.d(String.format(Locale.US, "Away: %d", pointerId));
                        mPush = false;
                        mPointerId = -1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only the owning pointer's lift releases the button, and lifts of other
                    // fingers are ignored.
                    if (pointerId == mPointerId) {
                        Logger.d(String.format(Locale.US, "UP: %d", pointerId));
                        mPush = false;
                        mPointerId = -1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move carries every pointer, so the one pressing is looked up by its id.
                    pointerIndex = event.findPointerIndex(mPointerId);
                    // findPointerIndex gives -1 when the owning pointer is not in this event,
                    // which includes the case where no pointer owns the button.
                    if (pointerIndex != -1) {
                        Logger.d(String.format(Locale.US, "Move: %d", mPointerId));
                        if (!checkIn((int) event.getX(pointerIndex), mDisplayHeight - ((int) event.getY(pointerIndex) - offsetY))) {
                            mPush = false;
                            mPointerId = -1;
                        }
                    }
                    break;
            }
        } catch(IllegalArgumentException e) {
            // Bad pointer indices surface as IllegalArgumentException; they are logged, and the
            // event is still reported as handled.
            Logger.e(String.valueOf(e));
        }
        // Always reports the event as handled, whether or not it hit the button.
        return true;
    }
}
