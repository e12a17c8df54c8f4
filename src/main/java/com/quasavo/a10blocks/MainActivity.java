/*
 * Hosts the game in a full-screen, portrait, screen-on GLSurfaceView that redraws continuously,
 * with banner, interstitial and rewarded ads handled by AdController in the same layout. A static
 * instance and a main-looper Handler let the game controller, running on the GL thread, ask for
 * ads or for finishing by sending Messages. Touches go first to a gesture detector for flings,
 * then to the renderer. Lifecycle calls are forwarded to the ads, the renderer and the surface
 * view.
 */
package com.quasavo.a10blocks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.quasavo.a10blocks.util.AdController;
import com.quasavo.a10blocks.util.Constants;
import com.quasavo.a10blocks.util.ScoreController;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import hotchemi.android.rate.AppRate;

public class MainActivity extends Activity {

    private GestureDetector mGestureDetector;
    /**
     * Static handles set in onCreate so code without an activity reference can reach the latest
     * activity and its main-thread handler; both stay null until onCreate runs.
     */
    static MainActivity mInstance = null;
    static Handler mHandler = null;
    GLSurfaceView mGlSufaceView;
    GameRenderer mRenderer;
    private AdController mAdController;
    private View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    // The equality test means the callback acts only once no hiding flag is left,
                    // and then hides the bars again after three seconds.
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        Handler handler = new Handler(getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        }, 3000L);
                    }
                }
            };
    private final GestureDetector.SimpleOnGestureListener mOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
                    // Returning the game's answer lets onTouchEvent skip the tap path when the
                    // fling was consumed.
                    return mRenderer.onFlickEvent(motionEvent1, motionEvent2, velocityX, velocityY);
                }
            };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mInstance = this;
        // Bound to the main looper so messages sent from the GL thread, such as FINISH posted when
        // the game ends, run finish and ad calls on the UI thread; unknown what codes fall through
        // the switch and are ignored.
        mHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case Constants.Activity.FINISH:
                        // アプリ終了
                        finish();
                        break;
                    case Constants.Activity.SHOW_INTERSTITIALAD:
                        // インタースティシャル表示
                        mAdController.showInterstitialAd();
                        break;
                    case Constants.Activity.SHOW_BANNER_AD:
                        // バナー表示
                        mAdController.showBannerAd();
                        break;
                    case Constants.Activity.HIDE_BANNER_AD:
                        // バナー非表示
                        mAdController.hideBannerAd();
                        break;
                    case Constants.Activity.SHOW_REWORD:
                        // リワード表示
                        mAdController.showReward();
                        break;
                }
            }
        };

        // immersive : ナビゲーションバー非表示
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(mOnSystemUiVisibilityChangeListener);

        // portrait : 画面を縦にする
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        mGlSufaceView = new GLSurfaceView(this);

        // Only the application context reaches the renderer and, through it, the controller.
        mRenderer = new GameRenderer(getApplicationContext());
        mGlSufaceView.setRenderer(mRenderer);
        mGlSufaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mGlSufaceView);

        // Creates mAdController, which onResume, onPause and onDestroy dereference, and receives
        // the layout before it becomes the content view.
        initialAd(layout);
        setContentView(layout);
        ScoreController.getInstance().signInSilently(this, this);
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    // ライフサイクル：アクティビティ復帰時
    protected void onResume() {
        super.onResume();
        // Ads, then the controller, then the GL view; onPause keeps the same order, so the game is
        // told before the surface view pauses its rendering thread.
        mAdController.resume();
        mRenderer.onResume();
        mGlSufaceView.onResume();
    }

    // ライフサイクル：アクティビティ終了時
    protected void onPause() {
        super.onPause();
        mAdController.pause();
        mRenderer.onPause();
        mGlSufaceView.onPause();
    }

    // ライフサイクル：アクティビティ非表示時
    protected void onStop() {
        super.onStop();
    }

    // ライフサイクル：アクティビティ破棄時
    protected void onDestroy() {
        super.onDestroy();
        mAdController.destroy();
        // Releases ads and signs out of the score service, pairing with the silent sign-in done in
        // onCreate.
        ScoreController.getInstance().signOut();
    }

    // タッチイベント
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event feeds the detector; the renderer's tap handling is skipped only when the
        // detector reports a consumed fling.
        if (mGestureDetector.onTouchEvent(motionEvent)) return true;
        return mRenderer.onTouchEvent(motionEvent);
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    public static void sendMessage(Message message) {
        // Throws NullPointerException if called before any onCreate, because mHandler is assigned
        // there.
        mHandler.sendMessage(message);
    }

    /** 広告初期化 */
    private void initialAd(RelativeLayout layout) {
        mAdController = new AdController(this, "YOUR_APP_ID");
        mAdController
                .setup(this, "YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2")
                .adView("YOUR_BANNER_AD_UNIT_ID", layout, true)
                .interstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID")
                .reward("YOUR_REWARD_AD_UNIT_ID");
        // The banner shows from the start; the handler's HIDE_BANNER_AD and SHOW_BANNER_AD cases
        // toggle it later.
        mAdController.showBannerAd();
    }

    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only the request code and the data reach the score controller; the result code is
        // dropped.
        ScoreController.getInstance().onActivityResult(requestCode, intent);
    }

    public static void registerRewardListener(@NonNull RewardedVideoAdListener listener) {
        // Goes through the static instance, so it needs onCreate to have run; the listener is
        // handed to the ad controller.
        getInstance().mAdController.registerRewardListener(listener);
    }

    public static void unregisterRewardListener(@NonNull RewardedVideoAdListener listener) {
        getInstance().mAdController.unregisterRewardListener(listener);
    }

}
