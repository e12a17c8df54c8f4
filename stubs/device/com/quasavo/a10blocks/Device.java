// Stand-in for the phone that hosts the app: it builds the real MainActivity under Robolectric,
// plays the GL thread's part on the activity's own renderer, delivers touches and flicks, leaves and
// returns to the app, and prints what a person would notice on the screen.
package com.quasavo.a10blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

public class Device {
    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;
    /** One frame of a 60 Hz screen. */
    private static final Duration FRAME = Duration.ofMillis(16);

    public final GlStandIn gl = new GlStandIn(WIDTH, HEIGHT);
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private final PrintStream mOut;
    private IntentForResult mLastForResult;
    private int mDialogsSeen;
    private int mAdLogsSeen;
    private boolean mFinishSeen;

    public Device(PrintStream out) {
        mOut = out;
    }

    /** Launches the app: the manifest's application, the activity, its GL surface, a frame. */
    public void start() {
        // Robolectric's player needs a length for each sound. The music loops, and a looping
        // shadow player that reaches its end reposts its events, doubling them each pass; a
        // phone's looping player never ends, so give the sounds a length that no run reaches.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        surface();
        frames(1);
    }

    private void surface() {
        gl.newContext();
        activity.mRenderer.onSurfaceCreated(gl.gl, null);
        activity.mRenderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
        idle(Duration.ZERO);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            activity.mRenderer.onDrawFrame(gl.gl);
            idle(FRAME);
        }
        report();
    }

    /** A finger down and up at screen pixels x, y (y downward), a few frames apart. */
    public void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        frames(3);
        touch(down, MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    /** A quick flick from x1, y1 to x2, y2 in 40 ms. */
    public void swipe(int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 4; step++) {
            idle(Duration.ofMillis(10));
            int action = step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            touch(down, action, x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4);
        }
        frames(3);
    }

    private void touch(long downTime, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.onTouchEvent(event);
        event.recycle();
        idle(Duration.ZERO);
    }

    /** The app is left: the activity pauses and stops, and its GL context is lost. */
    public void pause() {
        controller.pause().stop();
        idle(Duration.ZERO);
        report();
    }

    /** The app is returned to, and GLSurfaceView creates and sizes a new surface. */
    public void resume() {
        controller.restart().start().resume();
        surface();
        frames(1);
    }

    /** The screen the app last started for a result answers: with an account, or cancelled. */
    public void answer(String account) {
        Intent data = null;
        if (account != null) {
            data = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
        }
        shadowOf(activity).receiveResult(mLastForResult.intent,
                account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle(Duration.ZERO);
        report();
    }

    public void destroy() {
        controller.pause().stop().destroy();
        idle(Duration.ZERO);
        report();
    }

    public void shot(File file) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, WIDTH, HEIGHT, gl.picture, 0, WIDTH);
        ImageIO.write(image, "png", file);
        mOut.println("shot " + file);
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Prints what appeared since the last report: started screens, dialogs, ads, the end. */
    private void report() {
        IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            mLastForResult = started;
            mOut.println("activity started: " + describe(started.intent));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; mDialogsSeen < dialogs.size(); mDialogsSeen++) {
            mOut.println("dialog shown: " + describe(dialogs.get(mDialogsSeen)));
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag(MobileAds.TAG);
        for (; mAdLogsSeen < ads.size(); mAdLogsSeen++) {
            mOut.println("ad: " + ads.get(mAdLogsSeen).msg);
        }
        if (!mFinishSeen && activity.isFinishing()) {
            mFinishSeen = true;
            mOut.println("app finished");
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + ", data=" + intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(", ").append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return dialog.toString();
        }
        AlertDialog alert = (AlertDialog) dialog;
        StringBuilder text = new StringBuilder("title=" + shadowOf(alert).getTitle()
                + ", message=" + shadowOf(alert).getMessage() + ", buttons=");
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
                text.append('[').append(alert.getButton(which).getText()).append(']');
            }
        }
        return text.toString();
    }
}
